/*
 * Keeps one control config string and the time it was saved in a private SharedPreferences file.
 * init must run first: until then the readers return the caller's default, and saveControlData
 * throws a NullPointerException on the null prefs.
 */
package cn.jiguang.vaas.content.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored control config and the time it was saved, in the app's preferences. */
public final class ConfigStore {

    private static final String FILE = "cn.jiguang.vaas.content_control";
    private static final String KEY_DATA = "control_data";
    private static final String KEY_TIME = "control_update_time";

    private static SharedPreferences prefs;

    private ConfigStore() {
    }

    /**
     * Synchronized with the null check, so repeated or racing calls keep the first instance; the
     * application context is used rather than the caller's.
     */
    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
    }

    public static String getControlData(String def) {
        return prefs == null ? def : prefs.getString(KEY_DATA, def);
    }

    public static long getLastUpdateTime(long def) {
        return prefs == null ? def : prefs.getLong(KEY_TIME, def);
    }

    public static void saveControlData(String data) {
        // Writes the data and the current time in one edit so the two always match; apply commits
        // asynchronously.
        prefs.edit().putString(KEY_DATA, data).putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }
}
