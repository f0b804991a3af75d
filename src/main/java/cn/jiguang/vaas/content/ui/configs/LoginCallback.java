package cn.jiguang.vaas.content.ui.configs;

/** Asks the host app to sign a user in. */
public interface LoginCallback {
    void onNeedLogin();
}
