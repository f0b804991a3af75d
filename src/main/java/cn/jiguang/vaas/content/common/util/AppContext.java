package cn.jiguang.vaas.content.common.util;

import android.content.Context;

/** The host application's context, stored by the library's init. */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static void set(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
