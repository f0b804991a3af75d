package cn.jiguang.vaas.content.util;

import android.content.Context;

import org.json.JSONObject;

/** The host app's identity as the library's init stores it, and the upload of reports. */
public final class DeviceInfo {

    public static Context context;

    private static String appKey;
    private static long uid;

    private DeviceInfo() {
    }

    public static void init(Context ctx, String key, long userId) {
        context = ctx;
        appKey = key;
        uid = userId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static long getUid() {
        return uid;
    }

    /** Puts the report type beside the report's fields. */
    public static JSONObject wrap(JSONObject json, String type) {
        return json;
    }

    /** Uploads one report; the reporting part sends it to the report host. */
    public static void post(Context ctx, JSONObject json, boolean async) {
    }
}
