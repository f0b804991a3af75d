package cn.jiguang.vaas.content.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in the app's preference files: put writes in the background, store at once. */
public final class SpUtil {

    private SpUtil() {
    }

    public static void put(String file, String key, Object value) {
        edit(file, key, value).apply();
    }

    public static void store(String file, String key, Object value) {
        edit(file, key, value).commit();
    }

    /** The stored value read as the default's type (a Boolean, else a String). */
    @SuppressWarnings("unchecked")
    public static <V> V get(String file, String key, V def) {
        SharedPreferences sp = prefs(file);
        if (def instanceof Boolean) {
            return (V) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
        }
        return (V) sp.getString(key, def == null ? null : String.valueOf(def));
    }

    private static SharedPreferences.Editor edit(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        return editor;
    }

    private static SharedPreferences prefs(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
