package cn.jiguang.vaas.content.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.vaas.content.common.util.AppContext;

/**
 * Keeps the first short video (its JSON, play URL included) and when it was saved, across starts,
 * so the short-video screen can open on it at once.
 */
public final class PlayCache {

    private static final String PREFS = "jg_play_cache";
    private static final String KEY_JSON = "media_json";
    private static final String KEY_TIME = "save_time";

    private PlayCache() {
    }

    private static SharedPreferences prefs() {
        Context ctx = AppContext.getContext();
        return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(String json) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_JSON, json).putLong(KEY_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static String getCacheJson() {
        SharedPreferences sp = prefs();
        return sp == null ? "" : sp.getString(KEY_JSON, "");
    }

    public static long getCacheTime() {
        SharedPreferences sp = prefs();
        return sp == null ? 0 : sp.getLong(KEY_TIME, 0);
    }
}
