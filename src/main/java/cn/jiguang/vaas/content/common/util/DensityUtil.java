/*
 * Reads the app's display metrics once AppContext is set, and the system's before that.
 */
package cn.jiguang.vaas.content.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** dp to pixel conversion and the screen size, from the display's metrics. */
public final class DensityUtil {

    private DensityUtil() {
    }

    private static DisplayMetrics metrics() {
        return AppContext.getContext() != null ? AppContext.getContext().getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 3dp at density 1.5 is 4.5, which
        // becomes 5 instead of being truncated to 4.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
