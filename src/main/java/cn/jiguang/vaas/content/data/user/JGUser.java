package cn.jiguang.vaas.content.data.user;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jiguang.vaas.content.api2.ContentApiClient;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.user.UserWrapper;

/**
 * The signed-in user. Sign-in is the host app's: once its user has signed in, the host hands the
 * user's token to {@link #login(String)}, which exchanges it with the content service for the
 * user hash that the community and comment calls carry; the host's sign-out is {@link #logout()}.
 */
public class JGUser {

    private static final JGUser INSTANCE = new JGUser();

    private final CopyOnWriteArrayList<OnLoginCallBack> listeners = new CopyOnWriteArrayList<>();
    private volatile String userHash;

    private JGUser() {
    }

    public static JGUser getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return userHash != null;
    }

    public String getUserHash() {
        return userHash;
    }

    public void addListener(OnLoginCallBack listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(OnLoginCallBack listener) {
        listeners.remove(listener);
    }

    /** Signs the host's user in with its token; listeners hear the outcome on the main thread. */
    public void login(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ContentApiClient.fetchUserInfo(params, new ResponseCallback<UserWrapper>() {
            @Override
            public void onSuccess(UserWrapper data) {
                if (data == null || data.getData() == null || data.getData().getUser_hash() == null) {
                    onError(0, "0", "login failed");
                    return;
                }
                userHash = data.getData().getUser_hash();
                for (OnLoginCallBack listener : listeners) {
                    listener.onLoginSuccess();
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                for (OnLoginCallBack listener : listeners) {
                    listener.onLoginError(detail);
                }
            }
        });
    }

    /** Signs the host's user out: forgets the user and tells each listener. */
    public void logout() {
        userHash = null;
        for (OnLoginCallBack listener : listeners) {
            listener.onLoginOut();
        }
    }

    public interface OnLoginCallBack {
        void onLoginSuccess();

        void onLoginError(String message);

        /** The host signed its user out ({@link JGUser#logout()}). */
        default void onLoginOut() {
        }
    }
}
