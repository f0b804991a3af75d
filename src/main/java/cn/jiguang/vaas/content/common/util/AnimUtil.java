/*
 * Stateless helpers: each animation call builds and starts its own ObjectAnimator, and
 * findActivity follows the ContextWrapper chain.
 */
package cn.jiguang.vaas.content.common.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

/** Small view animations and the Activity behind a context. */
public final class AnimUtil {

    private AnimUtil() {
    }

    /** Unwraps the context to its Activity; null when there is none. */
    public static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is tested inside the loop. A chain that ends
        // in a base which is not a wrapper, as for an application context, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void animateAlpha(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        // The property name resolves to the view's setAlpha, so the view jumps to from when the
        // animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** A press: scales to the given size and back. */
    public static void scale(View view, float from, float to, long duration) {
        // The three keyframes from, to, from make the view reach to at mid-duration and then
        // return. Each axis has its own animator with the same duration, so both move together.
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", from, to, from);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", from, to, from);
        x.setDuration(duration);
        y.setDuration(duration);
        x.start();
        y.start();
    }

    public static void tint(ImageView view, int color) {
        // SRC_IN keeps the image's alpha shape and replaces each visible pixel with the colour.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
