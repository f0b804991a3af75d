package cn.jiguang.vaas.content.ui.configs;

/** Lets the host app follow comment actions and show its own comments (onCommentShow true). */
public interface CommentCallback {
    void onCommentClick(String videoId);

    boolean onCommentShow(String videoId);

    void onCommentSend(String videoId);
}
