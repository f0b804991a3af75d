/*
 * Binds one media entry into a list row with a cover image, title, provider name and duration. The
 * constructor sizes the cover from the screen width after initViews has looked up the child views.
 * bindData then fills those views from a MediaInfo and hides the provider name when the provider
 * data is incomplete.
 */
package cn.jiguang.vaas.content.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.DurationUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;

import java.util.List;

public class MediaItemHolder extends BaseViewHolder<MediaInfo> {

    public ImageView coverView;

    public TextView timeView;

    public TextView titleView;

    public TextView cpNameView;

    public ImageView cpHeadView;


    public MediaItemHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.jg_item_media_detail);
        // A null parent counts as zero padding.
        int paddingLeft = parent == null ? 0 : parent.getPaddingLeft();
        int paddingRight = parent == null ? 0 : parent.getPaddingRight();
        int screenWidth = DensityUtil.getScreenWidth();
        // The cover takes 35% of the width left after the parent's horizontal padding, and its
        // height keeps a 16:9 ratio. For example, a 1080 px screen with no padding gives 378 px
        // wide and 378*9/16 = 212 px high, because integer division drops the fraction.
        int itemWidth = (int) ((screenWidth - paddingLeft - paddingRight) * 0.35);
        int itemHeight = itemWidth * 9 / 16;
        // coverView is assigned only in initViews, so that method must have run by the time super
        // returns, or this line fails.
        ViewGroup.LayoutParams coverParams = coverView.getLayoutParams();
        coverParams.width = itemWidth;
        coverParams.height = itemHeight;
        coverView.setLayoutParams(coverParams);
    }



    @Override
    protected void initViews() {
        cpNameView = itemView.findViewById(R.id.tv_cp_name);
        titleView = itemView.findViewById(R.id.tv_media_title);
        titleView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        coverView = itemView.findViewById(R.id.iv_media_cover);
        cpHeadView = itemView.findViewById(R.id.iv_cp_head);
        timeView = itemView.findViewById(R.id.tv_video_time);
    }

    /**
     * 展示媒体信息
     *
     * @param mediaInfo such as {@link MediaInfo}
     */
    @Override
    public void bindData(MediaInfo mediaInfo, List<MediaInfo> items) {
        // A null entry leaves the views showing whatever was bound before.
        if (mediaInfo == null) {
            return;
        }
        titleView.setText(mediaInfo.getTitle());

        int radius = DensityUtil.dp2px(5);
        ImageLoader.loadRoundedImage(coverView, mediaInfo.getImage(), radius, R.drawable.jg_ui_bg_video_place_holder);
        Provider provider = mediaInfo.getProvider();
        // The provider name shows only when the provider exists and has both a non-empty id and a
        // non-empty name; otherwise the view is GONE and takes no space.
        boolean isCpVisible = provider != null && !TextUtils.isEmpty(provider.getId()) && !TextUtils.isEmpty(provider.getName());

        if (isCpVisible) {
            cpNameView.setVisibility(View.VISIBLE);
            cpNameView.setText(provider.getName());
        } else {
            cpNameView.setVisibility(View.GONE);
        }
        //时长
        timeView.setText(DurationUtil.formatDuration(mediaInfo.getDuration()));
    }
}
