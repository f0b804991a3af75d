package cn.jiguang.vaas.content.util;

import android.content.Context;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.core.HttpClient;
import cn.jiguang.vaas.content.remote.ApiPaths;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.thread.TaskRunner.MainThreadRunner;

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
        try {
            json.put("type", type);
        } catch (JSONException e) {
            Logger.warn("DeviceInfo", "wrap " + e);
        }
        return json;
    }

    /** Uploads one report to the report host, on the I/O pool when async; a failure is only logged. */
    public static void post(Context ctx, final JSONObject json, boolean async) {
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                String url = HostProvider.getReportHost() + ApiPaths.REPORT.getPath();
                Pair<Integer, String> response = new HttpClient(url).request(json.toString(), appKey, true, null);
                if (response.first != 200) {
                    Logger.warn("DeviceInfo", "report upload to " + url + " failed: " + response.first + " " + response.second);
                }
            }
        };
        if (async) {
            MainThreadRunner.execute(Dispatcher.IO, upload);
        } else {
            upload.run();
        }
    }
}
