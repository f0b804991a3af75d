package cn.jiguang.vaas.content.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

/** Colour values that may be given as a colour or as a colour resource id. */
public final class ColorUtil {

    public static int getColor(Context context, int colorOrRes) {
        try {
            return ContextCompat.getColor(context, colorOrRes);
        } catch (Resources.NotFoundException e) {
            return colorOrRes;
        }
    }
}
