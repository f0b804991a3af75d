/*
 * Grid cell for a provider's videos, showing the cover and like count. The cover size is fixed
 * once at construction from the screen width and span count. The orientation value only chooses
 * how the cover is loaded at bind time.
 */
package cn.jiguang.vaas.content.ui.cp.detail;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.image.ImageLoader;

import java.util.List;

public class CpVideoItemHolder extends BaseViewHolder<MediaInfo> {
    private final int spanCount;
    private ImageView coverView;
    private TextView likeCountView;
    /**
     * With 1, the cover loads without a placeholder. Any other value, including the default 0,
     * uses the vertical placeholder. It must be set before bindData to take effect.
     */
    private int orientation;

    public CpVideoItemHolder(Context context, ViewGroup group, int spanCount) {
        super(context, group, R.layout.jg_cpdetail_holder);
        this.spanCount = spanCount;
        // Views are set up here because initViews is empty. spanCount must be assigned first and
        // must not be zero.
        setupViews();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void initViews() {

    }

    private void setupViews() {
        coverView = itemView.findViewById(R.id.cover);
        likeCountView = itemView.findViewById(R.id.tv_like_count);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        // Each cell takes 1/spanCount of the screen width, with a height 1.46 times that width.
        // For example, 1080 px and 3 spans give 360 × 525, since 525.6 is truncated.
        params.width = DensityUtil.getScreenWidth() / spanCount;
        params.height = (int) (params.width * 1.46);
        coverView.setLayoutParams(params);
    }

    @Override
    public void bindData(MediaInfo data, List<MediaInfo> items) {
        // A null item leaves the cell showing its previous content.
        if (data == null) return;
        likeCountView.setText(NumberFormatUtil.format(data.getLike_num()));
        if (orientation == 1) {
            ImageLoader.load(coverView, data.getImage());
        } else {
            ImageLoader.load(coverView, data.getImage(), R.drawable.jg_ui_bg_video_place_holder_vertical);
        }
    }
}
