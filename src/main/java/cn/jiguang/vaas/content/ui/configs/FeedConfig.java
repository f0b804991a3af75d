/*
 * Holds one shared set of feed settings and host callbacks that the feed screens read through
 * getters and the host app sets through setters. Only playerStyle, feedPlayAuto and the six
 * callback fields can be changed. The other getters return fixed values. Sharing goes through
 * onShare, which forwards to the host's ShareCallback when one is set. The two jump overloads both
 * end in VideoActivity.start.
 */
package cn.jiguang.vaas.content.ui.configs;

import android.content.Context;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.ui.video.VideoActivity;

/** Settings and host callbacks of the channel feed and its tabs. */
public class FeedConfig {

    /**
     * Built when the class loads, so every caller of getInstance reads and writes this one object.
     */
    private static final FeedConfig INSTANCE = new FeedConfig();

    private int playerStyle = 0;
    /**
     * True until the host calls setFeedPlayAuto(false).
     */
    private boolean feedPlayAuto = true;
    /**
     * There is no getter for this field, so sharing can only reach the host through onShare.
     */
    private ShareCallback shareCallback;
    private FollowCallback followCallback;
    private LikeCallback likeCallback;
    private CommentCallback commentCallback;
    private OnAvatarClickListener onAvatarClickListener;
    private OnFeedScrollListener onFeedScrollListener;

    public static FeedConfig getInstance() {
        return INSTANCE;
    }

    /** Opens the video's detail screen. */
    public static void jump(Context context, MediaInfo mediaInfo) {
        // Passes showComment as false, so the detail screen opens with its comment list closed.
        jump(context, mediaInfo, false);
    }

    /** Opens the video's detail screen, with its comment list open when showComment is true. */
    public static void jump(Context context, MediaInfo mediaInfo, boolean showComment) {
        // Passes the arguments straight through, so neither context nor mediaInfo is checked here.
        VideoActivity.start(context, mediaInfo, showComment);
    }

    /** 1 plays videos inline in the list; any other style opens the detail screen. */
    public int getPlayerStyle() {
        return playerStyle;
    }

    public void setPlayerStyle(int playerStyle) {
        this.playerStyle = playerStyle;
    }

    public boolean getFeedPlayAuto() {
        return feedPlayAuto;
    }

    public void setFeedPlayAuto(boolean feedPlayAuto) {
        this.feedPlayAuto = feedPlayAuto;
    }

    /**
     * Fixed at true, with no setter, so hosts cannot turn swipe refresh off through this class.
     */
    public boolean isSwipeRefreshEnable() {
        return true;
    }

    /**
     * Fixed at true, like the other show and clickable flags below.
     */
    public boolean getFollowShow() {
        return true;
    }

    public boolean showPlayerAvatar() {
        return true;
    }

    public boolean getAvatarClickable() {
        return true;
    }

    public boolean isLikeShow() {
        return true;
    }

    public boolean isShareShow() {
        return true;
    }

    /**
     * Fixed at 16; no setter changes it.
     */
    public float getTitleTextSize() {
        return 16f;
    }

    /** A colour, or a colour resource id (see ColorUtil.getColor). */
    public int getTitleUnSelectColor() {
        return R.color.jg_feed_tab_normal;
    }

    /**
     * Returns a colour resource id, like the unselected colour, which the reader must resolve.
     */
    public int getTitleSelectColor() {
        return R.color.jg_feed_tab_selected;
    }

    public boolean isUseIndicator() {
        return true;
    }

    /**
     * A null callback makes this a no-op, so a share click with no host callback does nothing.
     */
    public void onShare(Context context, MediaInfo mediaInfo) {
        if (shareCallback != null) {
            shareCallback.onShare(context, mediaInfo);
        }
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Null until the host sets one, so callers must check before use; the same holds for each
     * callback getter below.
     */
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

    public OnFeedScrollListener getOnFeedScrollListener() {
        return onFeedScrollListener;
    }

    public void setOnFeedScrollListener(OnFeedScrollListener onFeedScrollListener) {
        this.onFeedScrollListener = onFeedScrollListener;
    }
}
