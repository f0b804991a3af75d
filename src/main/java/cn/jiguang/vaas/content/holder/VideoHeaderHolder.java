/*
 * Renders the header above a video's list: title, provider name, avatar, fan and video counts, a
 * follow button, and like, comment and share actions. initViews applies theme colours and reads
 * feed, comment and UI config to decide which parts show and which register for clicks. Every
 * registered click goes to onClick, which passes the view and position to one listener. Content
 * arrives through bindMedia, which calls bindProvider, rather than through bindData, which does
 * nothing; bindProvider can also be called on its own to refresh follow state and counts.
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
import cn.jiguang.vaas.content.comment.CommentViewHelper;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.ui.configs.CommentConfig;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;

import java.util.List;

public class VideoHeaderHolder extends BaseViewHolder<Object> {
    private TextView titleView;


    private TextView cpNameView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ImageView avatarView;
    private View followButton;
    private TextView commentCountView;
    /**
     * Receives every registered click; the view passed along is the only thing that tells follow,
     * avatar, comment, like and share apart.
     */
    private OnItemClickListener listener;
    private ImageView howtoLogo;
    private TextView fansView;

    public VideoHeaderHolder(Context context, ViewGroup parent) {
        // getLayoutId is static because it runs as an argument to super, before the instance
        // exists.
        super(context, parent, getLayoutId());
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private static int getLayoutId() {
        return R.layout.jg_activity_video_header;
    }

    @Override
    protected void initViews() {
        itemView.setBackgroundColor(JGUIConfig.getInstance().getTheme().getBackgroundColor());
        titleView = itemView.findViewById(R.id.ui_video_title);
        titleView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        cpNameView = itemView.findViewById(R.id.ui_video_cp_name);
        cpNameView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());

        TextView ui_videos = itemView.findViewById(R.id.tv_videos);
        ui_videos.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());

        avatarView = itemView.findViewById(R.id.ui_video_cp_h);
        followButton = itemView.findViewById(R.id.bt_video_follow);
        likeCountView = itemView.findViewById(R.id.tv_like);
        likeCountView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        likeIcon = itemView.findViewById(R.id.ic_like);


        TextView v_share = itemView.findViewById(R.id.tv_share);
        v_share.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        howtoLogo = itemView.findViewById(R.id.iv_howto_logo);
        fansView = itemView.findViewById(R.id.tv_fans_video);

        registerClick(followButton);
        // Avatar visibility and avatar clickability come from separate config switches, so an
        // avatar can show without reacting to taps.
        avatarView.setVisibility(FeedConfig.getInstance().showPlayerAvatar() ? View.VISIBLE : View.GONE);
        if (FeedConfig.getInstance().getAvatarClickable()) {
            registerClick(avatarView);
        }
        // With video source 2, the "from" text is replaced by the logo image; for other values
        // both views keep their layout defaults.
        if (JGUIConfig.getInstance().getVideoSource() == 2) {
            View view = itemView.findViewById(R.id.text_from);
            view.setVisibility(View.GONE);
            howtoLogo.setVisibility(View.VISIBLE);
        }

        View commentBt = itemView.findViewById(R.id.rl_comment);
        // Tags the comment area with the SHOW_COMMENT_LIST type through CommentViewHelper before
        // it is made clickable.
        CommentViewHelper.setCommentType(commentBt, CommentConfig.CommentType.SHOW_COMMENT_LIST.getValue());
        registerClick(commentBt);
        commentCountView = itemView.findViewById(R.id.tv_comment);
        commentCountView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());


        View likeViewLayout = itemView.findViewById(R.id.rl_like);
        // The like and share areas register for clicks only when shown, so hidden ones never reach
        // the listener.
        if (FeedConfig.getInstance().isLikeShow()) {
            likeViewLayout.setVisibility(View.VISIBLE);
            registerClick(likeViewLayout);
        } else {
            likeViewLayout.setVisibility(View.GONE);
        }

        View shareViewLayout = itemView.findViewById(R.id.rl_share);
        if (FeedConfig.getInstance().isShareShow()) {
            shareViewLayout.setVisibility(View.VISIBLE);
            registerClick(shareViewLayout);
        } else {
            shareViewLayout.setVisibility(View.GONE);
        }


    }


    /**
     * 显示媒体信息
     *
     * @param mediaInfo such as {@link MediaInfo}
     */
    public void bindMedia(MediaInfo mediaInfo) {
        if (mediaInfo == null)
            return;
        titleView.setText(TextUtils.isEmpty(mediaInfo.getTitle()) ? "" : mediaInfo.getTitle());
        if (mediaInfo.getProvider() != null) {
            bindProvider(mediaInfo.getProvider());

            // Shows the fan count and the published-video count, labelled in Chinese and separated
            // by a run of spaces; bindProvider has just written the same text.
            fansView.setText("粉丝数量 " + NumberFormatUtil.format(mediaInfo.getProvider().getFans()) + "         " + "发布视频 " + NumberFormatUtil.format(mediaInfo.getProvider().getVideos()));
            cpNameView.setVisibility(View.VISIBLE);
            cpNameView.setText(TextUtils.isEmpty(mediaInfo.getProvider().getName()) ? "" : mediaInfo.getProvider().getName());
            // The avatar is loaded, but its visibility is left as set earlier, either by initViews
            // from config or by a previous bind without a provider that hid it.
            ImageLoader.loadAvatar(avatarView, mediaInfo.getProvider().getAvatar());
        } else {
            // Without a provider the name and avatar are hidden, while the follow button and fan
            // text keep their previous state.
            cpNameView.setText("");
            cpNameView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
        }

        likeCountView.setText(NumberFormatUtil.format(mediaInfo.getLike_num()));
        // Shows the praised icon when isLike is true, otherwise the plain one.
        if (mediaInfo.isLike()) {
            likeIcon.setImageResource(R.drawable.jg_ui_ic_video_praised);
        } else {
            likeIcon.setImageResource(R.drawable.jg_ui_ic_video_praise);
        }

        // A zero or negative comment count shows the word "comments" instead of a number.
        if (mediaInfo.getComment_num() <= 0) {
            commentCountView.setText("评论");
        } else {
            commentCountView.setText(NumberFormatUtil.format(mediaInfo.getComment_num()));
        }

    }

    /**
     * 显示用户信息
     *
     * @param provider such as {@link Provider}
     */
    public void bindProvider(Provider provider) {
        // The follow button shows only when follow is enabled in FeedConfig, a provider is given
        // and isFollowd is false; every other case hides it.
        if (FeedConfig.getInstance().getFollowShow() && provider != null) {
            if (!provider.isFollowd()) {
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
            }
        } else {
            followButton.setVisibility(View.GONE);
        }
        // A null provider leaves the fan text as it was.
        if (provider != null) {
            fansView.setText("粉丝数量 " + NumberFormatUtil.format(provider.getFans()) + "         " + "发布视频 " + NumberFormatUtil.format(provider.getVideos()));
        }
    }

    @Override
    public void bindData(Object mediaInfo, List items) {

    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onItemClick(v, this.position);
    }

}
