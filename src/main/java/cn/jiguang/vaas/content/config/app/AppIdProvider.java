package cn.jiguang.vaas.content.config.app;

/** The host app's id (prid), as the library's init stores it. */
public final class AppIdProvider {

    private static String appId;

    private AppIdProvider() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
