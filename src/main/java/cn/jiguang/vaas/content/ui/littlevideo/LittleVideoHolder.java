/*
 * initViews looks up the cover, title, avatar, name and like-count views and registers the avatar
 * view for clicks. bindData then resizes the cover through the SizeHelper, if one is set, and
 * fills every field from the media. setSizeHelper has to be called before a bind for that bind to
 * resize the cover.
 */
package cn.jiguang.vaas.content.ui.littlevideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.image.ImageLoader;

import java.util.List;

/**
 * Cell of the two-column grid: cover, title, CP avatar and name, like count. A click on the avatar
 * (ic_head) and a click anywhere else both reach the adapter's click listener with their view.
 */
public class LittleVideoHolder extends BaseViewHolder<MediaInfo> {

    private ImageView coverView;
    private TextView titleView;
    private ImageView headView;
    private TextView cpNameView;
    private TextView likeCountView;
    private SizeHelper sizeHelper;

    public LittleVideoHolder(Context context, int layoutRes) {
        super(context, null, layoutRes);
    }

    @Override
    protected void initViews() {
        coverView = itemView.findViewById(R.id.cover);
        titleView = itemView.findViewById(R.id.title);
        headView = itemView.findViewById(R.id.ic_head);
        cpNameView = itemView.findViewById(R.id.cpname);
        likeCountView = itemView.findViewById(R.id.tv_like_count);
        registerClick(headView);
    }

    public void setSizeHelper(SizeHelper sizeHelper) {
        this.sizeHelper = sizeHelper;
    }

    @Override
    public void bindData(MediaInfo media, List<MediaInfo> items) {
        // A null media leaves every view as it was last bound.
        if (media == null) {
            return;
        }
        // Without a size helper the cover keeps the size its layout gives it.
        if (sizeHelper != null) {
            sizeHelper.resize(coverView, media);
        }
        ImageLoader.load(coverView, media.getImage(), R.drawable.jg_ks_cover_place_holder);
        titleView.setText(media.getTitle());
        if (media.getProvider() != null) {
            cpNameView.setVisibility(View.VISIBLE);
            cpNameView.setText(media.getProvider().getName());
            ImageLoader.loadAvatar(headView, media.getProvider().getAvatar());
        } else {
            cpNameView.setVisibility(View.GONE);
        }
        likeCountView.setText(NumberFormatUtil.format(media.getLike_num()));
        // The count's selected state follows isLike. It is set on every bind, so a reused cell
        // does not stay marked for media that isn't liked.
        likeCountView.setSelected(media.isLike());
    }
}
