/*
 * Shows a short Android toast, either from a string resource resolved through the context or from
 * plain text, with the resource form delegating to the text form.
 */
package cn.jiguang.vaas.content.common.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public final class ToastUtil {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
