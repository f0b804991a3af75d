/*
 * Keeps one shared set of detail-screen settings. The comment type is fixed at SHOW_COMMENT_LIST
 * because it has no setter. Only the share callback can be set, and it stays null until the host
 * sets it.
 */
package cn.jiguang.vaas.content.ui.configs;

/** Settings of the video detail screen. */
public class PlayerConfig {

    private static final PlayerConfig INSTANCE = new PlayerConfig();

    private CommentConfig.CommentType commentType = CommentConfig.CommentType.SHOW_COMMENT_LIST;
    private ShareCallback shareCallback;

    public static PlayerConfig getInstance() {
        return INSTANCE;
    }

    public CommentConfig.CommentType getCommentType() {
        return commentType;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }
}
