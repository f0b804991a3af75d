/*
 * Keeps one shared set of short-video settings and host callbacks. The comment type stays
 * SHOW_COMMENT_LIST because it has no setter. The style and offset getters return 0 and the guide
 * and refresh flags return true. Only videoLoop and the six callbacks can be set. Each callback is
 * null until the host sets it, and the getters return it as is, so readers must null-check it.
 */
package cn.jiguang.vaas.content.ui.configs;

/** Settings and host callbacks of the short-video screens. */
public class LittleVideoConfig {

    private static final LittleVideoConfig INSTANCE = new LittleVideoConfig();

    /**
     * No setter exists, so getCommentType always returns SHOW_COMMENT_LIST.
     */
    private CommentConfig.CommentType commentType = CommentConfig.CommentType.SHOW_COMMENT_LIST;
    private LittleVideoCallBack littleVideoCallBack;
    private CommentCallback commentCallback;
    private OnAvatarClickListener onAvatarClickListener;
    private ShareCallback shareCallback;
    private FollowCallback followCallback;
    private LikeCallback likeCallback;
    /**
     * False until the host calls setVideoLoop(true).
     */
    private boolean videoLoop;

    public static LittleVideoConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Fixed at 0, like the three style and offset getters that follow; none has a setter.
     */
    public int getLittleStyle() {
        return 0;
    }

    public int getDpTitleBottom() {
        return 0;
    }

    public int getDpHotBarBottom() {
        return 0;
    }

    public int getKsStyle() {
        return 0;
    }

    public boolean isVideoLoop() {
        return videoLoop;
    }

    public void setVideoLoop(boolean videoLoop) {
        this.videoLoop = videoLoop;
    }

    /**
     * Fixed at true, with no setter.
     */
    public boolean isShowGuide() {
        return true;
    }

    public boolean isSwipeRefreshEnable() {
        return true;
    }

    public CommentConfig.CommentType getCommentType() {
        return commentType;
    }

    /**
     * Null until setLittleVideoCallBack is called, so position changes reach no one before then.
     */
    public LittleVideoCallBack getLittleVideoCallBack() {
        return littleVideoCallBack;
    }

    public void setLittleVideoCallBack(LittleVideoCallBack littleVideoCallBack) {
        this.littleVideoCallBack = littleVideoCallBack;
    }

    public CommentCallback getCommentCallback() {
        return commentCallback;
    }

    public void setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    public OnAvatarClickListener getOnAvatarClickListener() {
        return onAvatarClickListener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public FollowCallback getFollowCallback() {
        return followCallback;
    }

    public void setFollowCallback(FollowCallback followCallback) {
        this.followCallback = followCallback;
    }

    public LikeCallback getLikeCallback() {
        return likeCallback;
    }

    public void setLikeCallback(LikeCallback likeCallback) {
        this.likeCallback = likeCallback;
    }

    /** Told which item of the short-video list is now shown. */
    public interface LittleVideoCallBack {
        /**
         * Receives the index of the item now shown in the short-video list.
         */
        void onPositionChange(int position);
    }
}
