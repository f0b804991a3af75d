package cn.jiguang.vaas.content.ui.configs;

/** Told when a provider's avatar is clicked. */
public interface OnAvatarClickListener {
    void onAvatarClick();
}
