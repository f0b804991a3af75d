package cn.jiguang.vaas.content.ui.littlevideo;

import android.support.v7.widget.RecyclerView;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** Staggered cells: each cover keeps its video's aspect ratio (1.46 when the size is unknown). */
public class StaggeredSizeHelper extends SizeHelper {

    public StaggeredSizeHelper(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    protected int coverHeight(int width, MediaInfo media) {
        if (media == null || media.getVideo_w() <= 0 || media.getVideo_h() <= 0) {
            return (int) (width * 1.46);
        }
        return width * media.getVideo_h() / media.getVideo_w();
    }
}
