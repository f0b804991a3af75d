package cn.jiguang.vaas.content.common.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

/** Small view animations and helpers. */
public final class AnimUtil {

    /** Tints the image in one colour. */
    public static void tint(ImageView view, int color) {
        view.setImageTintList(ColorStateList.valueOf(color));
    }

    /** Scales the view from "from" to "to" and back, as a press effect. */
    public static void scale(View view, float from, float to, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", from, to, from),
                ObjectAnimator.ofFloat(view, "scaleY", from, to, from));
        set.setDuration(duration * 2L);
        set.start();
    }

    public static void animateAlpha(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** The activity behind a context, or null. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
