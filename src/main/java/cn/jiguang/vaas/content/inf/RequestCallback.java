package cn.jiguang.vaas.content.inf;

/** Answer of the control-config check. */
public interface RequestCallback {

    void onSuccess();

    void onError(int code, String msg);
}
