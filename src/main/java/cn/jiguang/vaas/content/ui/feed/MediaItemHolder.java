/*
 * Renders one media entry as a themed, rounded feed card with a 16:9 cover area, provider header,
 * follow button and like, comment and share counters. initViews runs once per holder: it looks up
 * the child views, applies theme colours and decides visibility and click registration from the
 * global feed, player and UI config singletons. The two-argument bindData fills every field for a
 * newly bound item. The payload overload refreshes only the follow, comment or like parts when the
 * same item changes. updateLikeState and updateFollowState are shared by both bind paths, so the
 * full and partial refreshes draw identical states.
 */
package cn.jiguang.vaas.content.ui.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.common.util.AnimUtil;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.ui.album.view.AlbumViewBottom;
import cn.jiguang.vaas.content.ui.configs.CommentConfig;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.PlayerConfig;
import cn.jiguang.vaas.content.ui.stream.StreamItem;
import cn.jiguang.vaas.content.ui.view.DrawableBuilder;

import java.util.List;

@SuppressWarnings("unchecked")
public class MediaItemHolder extends BaseViewHolder<MediaInfo> implements StreamItem<MediaInfo> {
    private TextView cpNameView, titleView;
    private AlbumViewBottom albumBottomView;
    public ImageView coverView;
    private ImageView cpAvatarView;
    public ImageView playIcon;
    private ImageView likeIcon;
    private TextView likeCountView,commentCountView;
    protected TextView followButton;
    protected ImageView backView;
    public ViewGroup itemContainer;

    public MediaItemHolder(Context context, ViewGroup group) {
        super(context, group, R.layout.jg_feed_media_item);
    }

    @Override
    protected void initViews() {
        // The card background is built in code, not taken from the layout, so its 8dp corner
        // radius and fill colour follow the current theme's item colour.
        itemView.setBackgroundDrawable(DrawableBuilder.builder().cornerRadius(DensityUtil.dp2px(8)).solidColor(JGUIConfig.getInstance().getTheme().getItemColor()).build());
        backView = itemView.findViewById(R.id.iv_media_back);
        ViewGroup cpinfoView = itemView.findViewById(R.id.layout_cp_header);
        cpNameView = itemView.findViewById(R.id.tv_cp_name);
        cpNameView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        titleView = itemView.findViewById(R.id.tv_media_title);
        titleView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        registerClick(titleView);
        coverView = itemView.findViewById(R.id.iv_media_cover);
        cpAvatarView = itemView.findViewById(R.id.iv_cp_head);
        View howToLogoImage = itemView.findViewById(R.id.iv_howto_logo);
        TextView textFrom = itemView.findViewById(R.id.text_from);
        // When the configured video source equals 2, the "from" text is hidden and the logo view
        // is shown instead; for any other value the layout's default visibility stays.
        if(JGUIConfig.getInstance().getVideoSource() == 2){
            textFrom.setVisibility(View.GONE);
            howToLogoImage.setVisibility(View.VISIBLE);
        }
        followButton = itemView.findViewById(R.id.jg_feed_follow);
        if(!FeedConfig.getInstance().getFollowShow()){
            followButton.setVisibility(View.GONE);
        }
        // Follow clicks are registered like the other child views.
        registerClick(followButton);
        likeIcon = itemView.findViewById(R.id.ic_like);
        ImageView comment = itemView.findViewById(R.id.ic_comment);
        AnimUtil.tint(comment, JGUIConfig.getInstance().getTheme().getTitleColor());
        ImageView share = itemView.findViewById(R.id.ic_share);
        AnimUtil.tint(share, JGUIConfig.getInstance().getTheme().getTitleColor());
        likeCountView = itemView.findViewById(R.id.tv_like);
        likeCountView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        commentCountView = itemView.findViewById(R.id.tv_comment);
        commentCountView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        TextView shareCountView = itemView.findViewById(R.id.tv_share);
        shareCountView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        ViewGroup likeView = itemView.findViewById(R.id.rl_like);

        albumBottomView = itemView.findViewById(R.id.album_bottom_view);
        playIcon = itemView.findViewById(R.id.iv_media_play);
        itemContainer = itemView.findViewById(R.id.layout_item_container);
        View commentView = itemView.findViewById(R.id.rl_comment);
        // The container is sized to the screen width minus 24dp with a 16:9 height, so every
        // card's cover area has the same shape whatever the image size.
        ViewGroup.LayoutParams coverLp = itemContainer.getLayoutParams();
        int screenWidth = DensityUtil.getScreenWidth();
        coverLp.width = screenWidth - DensityUtil.dp2px(24);
        // The multiplication runs before the integer division, which keeps precision. For example,
        // a 1080px screen at density 3 gives a width of 1080 - 72 = 1008 and a height of 1008 * 9
        // / 16 = 567.
        coverLp.height = coverLp.width * 9/16;
        itemContainer.setLayoutParams(coverLp);
        cpAvatarView.setVisibility(FeedConfig.getInstance().showPlayerAvatar()?View.VISIBLE:View.GONE);
        // If the avatar is not clickable, the header is still made clickable so it consumes taps
        // itself, and a tap there does not fall through to the card behind it.
        if( FeedConfig.getInstance().getAvatarClickable()) {
            registerClick(cpinfoView);
        }else{
            cpinfoView.setClickable(true);
        }
        View shareView = itemView.findViewById(R.id.rl_share);
        if (FeedConfig.getInstance().isLikeShow()) {
            registerClick(likeView);
            likeView.setVisibility(View.VISIBLE);
        }else{
            likeView.setVisibility(View.GONE);
        }
        if(FeedConfig.getInstance().isShareShow()) {
            registerClick(shareView);
            shareView.setVisibility(View.VISIBLE);
        }else{
            shareView.setVisibility(View.GONE);
        }
        // The comment entry appears only when the configured comment type's value is at least that
        // of SHOW_COMMENT_LIST. Lower levels hide it and leave it unregistered.
        if(PlayerConfig.getInstance().getCommentType().getValue() >= CommentConfig.CommentType.SHOW_COMMENT_LIST.getValue()) {
            commentView.setVisibility(View.VISIBLE);
            registerClick(commentView);
        }else{
            commentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData(MediaInfo mediaInfo, List<MediaInfo> items) {
        titleView.setText(mediaInfo.getTitle());
        ImageLoader.load(coverView, mediaInfo.getImage(), R.drawable.jg_ui_bg_video_place_holder);
        // The provider name is shown only when the provider exists and has both a non-empty id and
        // a non-empty name. Otherwise the name is hidden and the avatar is loaded with null, so a
        // recycled holder does not keep the previous item's picture.
        if (mediaInfo.getProvider() != null && !TextUtils.isEmpty(mediaInfo.getProvider().getId()) && !TextUtils.isEmpty(mediaInfo.getProvider().getName())) {
            cpNameView.setVisibility(View.VISIBLE);
            cpNameView.setText(mediaInfo.getProvider().getName());
            ImageLoader.loadAvatar(cpAvatarView, mediaInfo.getProvider().getAvatar());
        } else {
            cpNameView.setVisibility(View.GONE);
            ImageLoader.loadAvatar(cpAvatarView, null);
        }

        updateLikeState(mediaInfo);
        // A zero or negative count shows the plain comment label in place of a number; positive
        // counts are passed through NumberFormatUtil.
        if (mediaInfo.getComment_num() <= 0) {
            commentCountView.setText("评论");
        }else{
            commentCountView.setText(NumberFormatUtil.format(mediaInfo.getComment_num()));
        }

        if(mediaInfo.getAlbumInfo() != null){
            albumBottomView.setVisibility(View.VISIBLE);
            albumBottomView.setAlbumTitle(mediaInfo.getAlbumInfo().getDisplay());
            albumBottomView.setAlbumIcon(mediaInfo.getAlbumInfo().getIcon());
            // The album exposure event is reported on every full bind of an item with album info,
            // so rebinding the same item reports it again.
            ReportManager.getInstance().reportAlbumEvent(UserEvent.ALBUM_SHOW, mediaInfo.getReferpage(), mediaInfo.getAlbumInfo().getAlbum_id(), mediaInfo.getVideo_id());
        }else{
            albumBottomView.setVisibility(View.GONE);
        }
        updateFollowState(mediaInfo.getProvider());
    }



    /**
     * Sets the like icon and the like count together, so the two always reflect the same isLike
     * and like_num values.
     */
    void updateLikeState(MediaInfo data) {
        // Only the unliked art takes the theme's tint; the liked art keeps its own colour.
        if (data.isLike()) {
            likeIcon.setImageResource(R.drawable.jg_ui_ic_video_praised);
            likeIcon.clearColorFilter();
        } else {
            likeIcon.setImageResource(R.drawable.jg_ui_ic_video_praise);
            AnimUtil.tint(likeIcon, JGUIConfig.getInstance().getTheme().getTitleColor());
        }
        likeCountView.setText(NumberFormatUtil.format(data.getLike_num()));

    }

    @Override
    public void bindData(MediaInfo data, List<MediaInfo> items, List<Object> payloads) {
        // Partial updates apply only when data is the same object instance as the holder's current
        // item, so a stale payload meant for a different item is ignored.
        if(currentItem != data)return;

        // A null or empty payload list leaves the views untouched in this method. Entries that are
        // not Integer ids, or that match no known id, are skipped.
        if (payloads == null || payloads.size() <= 0) {
            return;
        }
        for (Object pay : payloads) {
            if (pay instanceof Integer) {
                int prId = (int) pay;
                // Both follow ids refresh the button text and style. The animated id first starts
                // a 100ms scale from 1.0 to 0.95 on the button.
                if(prId == R.id.jg_payload_follow || prId == R.id.jg_payload_follow_an){//更新关注按钮状态
                    if(prId == R.id.jg_payload_follow_an){//播放动画
                        AnimUtil.scale(followButton, 1.0f, 0.95f, 100);
                    }
                    updateFollowState(data.getProvider());
                }else if(prId == R.id.jg_payload_comment){
                    if (data.getComment_num() <= 0) {
                        commentCountView.setText("评论");
                    }else{
                        commentCountView.setText(NumberFormatUtil.format(data.getComment_num()));
                    }
                }else if(prId == R.id.jg_payload_like){
                    updateLikeState(data);
                }else if(prId == R.id.jg_payload_like_an){
                    // The icon is swapped before the animation starts, so the scale plays on the
                    // new art: 1.0 to 0.1 when the item is now liked, 1.0 to 0.8 when it was
                    // unliked.
                    updateLikeState(data);
                    if (data.isLike()) {
                        AnimUtil.scale(likeIcon, 1.0f, 0.1f, 100);
                    }else{
                        AnimUtil.scale(likeIcon, 1.0f, 0.8f, 100);
                    }
                }
            }

        }
    }


    /**
     * A null provider is drawn as not followed. The followed state drops the button background
     * entirely, while the unfollowed state restores the drawable, so each call fully overwrites
     * the other state's styling.
     */
    void updateFollowState(Provider provider) {
        if (provider != null && provider.isFollowd()) {
            followButton.setText("已关注");
            followButton.setBackgroundDrawable(null);
            followButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.jg_pgc_followed_text));
        } else {
            followButton.setText("+关注");
            followButton.setBackgroundResource(R.drawable.jg_bg_eb5842_corner_2);
            followButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.jg_pgc_follow_text));
        }
    }

    @Override
    public View getItemView() {
        return itemView;
    }
}
