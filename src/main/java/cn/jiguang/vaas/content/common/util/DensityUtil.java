package cn.jiguang.vaas.content.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** dp to pixel conversion and the screen size, from the display's metrics. */
public final class DensityUtil {

    private DensityUtil() {
    }

    private static DisplayMetrics metrics() {
        return AppContext.get() != null ? AppContext.get().getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
