package cn.jiguang.vaas.content.ui.configs;

/** Lets the host app take over a like click by returning true. */
public interface LikeCallback {
    boolean onLike(String videoId, boolean like);
}
