package cn.jiguang.vaas.content.ui.littlevideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** Sizes a grid cell's cover from the width of the list its layout manager lays out. */
public abstract class SizeHelper {

    protected final RecyclerView.LayoutManager layoutManager;

    public SizeHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** The width of one of the two columns, less its half of the 4dp gap. */
    protected int columnWidth() {
        int width = layoutManager.getWidth() > 0 ? layoutManager.getWidth() : DensityUtil.getScreenWidth();
        return (width - DensityUtil.dp2px(4)) / KSLittleVideoFragment.spanCount;
    }

    protected abstract int coverHeight(int width, MediaInfo media);

    public void resize(View cover, MediaInfo media) {
        ViewGroup.LayoutParams params = cover.getLayoutParams();
        params.width = columnWidth();
        params.height = coverHeight(params.width, media);
        cover.setLayoutParams(params);
    }
}
