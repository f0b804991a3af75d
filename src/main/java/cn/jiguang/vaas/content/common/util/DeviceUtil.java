/*
 * Keeps a 32-character hex id for this install. The first call after AppContext is set reads the
 * id from the preference file, or creates and stores one. Later calls return the copy held in
 * memory.
 */
package cn.jiguang.vaas.content.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device id (udid): made once and kept in the app's preferences. */
public final class DeviceUtil {

    private static final DeviceUtil INSTANCE = new DeviceUtil();

    private String udid;

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so that two first calls cannot each create a different id. Without a context it
     * returns an empty string and caches nothing, so a later call can still load the real id.
     */
    public synchronized String getUdid() {
        if (udid == null) {
            Context ctx = AppContext.getContext();
            if (ctx == null) {
                return "";
            }
            SharedPreferences sp = ctx.getSharedPreferences("cn.jiguang.vaas.content_device", Context.MODE_PRIVATE);
            udid = sp.getString("udid", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background, but the id is already cached in udid, so this
                // call returns it at once.
                sp.edit().putString("udid", udid).apply();
            }
        }
        return udid;
    }
}
