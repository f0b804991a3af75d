/*
 * Shows or hides the soft keyboard for a view, and makes a view able to take focus.
 */
package cn.jiguang.vaas.content.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard helpers. */
public final class KeyboardUtil {

    public static void showKeyboard(View view, boolean show) {
        // The input method manager comes from the view's context; hiding goes by the view's window
        // token.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void requestFocus(View view) {
        // The view is also made focusable in touch mode, because in touch mode requestFocus fails
        // on views that are focusable only outside it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    public static void hideKeyboard(View view) {
        showKeyboard(view, false);
    }
}
