package cn.jiguang.vaas.content.data.user;

/** Placeholder for the signed-in user until the core's JGUser lands: nobody is signed in. */
public class JGUser {

    private static final JGUser INSTANCE = new JGUser();

    private String userHash;

    public static JGUser getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return userHash != null;
    }

    public String getUserHash() {
        return userHash;
    }
}
