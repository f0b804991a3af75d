package cn.jiguang.vaas.content.ui.configs;

/** Lets the host app take over a follow click by returning true. */
public interface FollowCallback {
    boolean onFollowClick(String cpId);
}
