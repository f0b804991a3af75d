/*
 * Wraps android.util.Log: verbose, debug and log print only while the public DEBUG flag is true,
 * whereas info, warn and error always print. DEBUG starts true and any caller may change it.
 */
package cn.jiguang.vaas.content.common.util;

import android.util.Log;

/** The library's log helper. */
public final class Logger {

    public static boolean DEBUG = true;

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (DEBUG) Log.d(tag, msg, t);
    }

    public static void log(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
