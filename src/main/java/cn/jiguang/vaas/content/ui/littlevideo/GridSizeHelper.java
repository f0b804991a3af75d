package cn.jiguang.vaas.content.ui.littlevideo;

import android.support.v7.widget.RecyclerView;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** Grid cells: every cover is as high as 1.46 times its width, so the rows line up. */
public class GridSizeHelper extends SizeHelper {

    public GridSizeHelper(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    protected int coverHeight(int width, MediaInfo media) {
        return (int) (width * 1.46);
    }
}
