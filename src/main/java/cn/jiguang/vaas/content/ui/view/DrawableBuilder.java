/*
 * Each builder wraps one GradientDrawable made when the builder is created. Every setter changes
 * it in place and returns the builder, and build hands back that same instance.
 */
package cn.jiguang.vaas.content.ui.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Builds a shape drawable: DrawableBuilder.builder().cornerRadius(px).solidColor(c).build(). */
public final class DrawableBuilder {

    private final GradientDrawable drawable = new GradientDrawable();

    public static DrawableBuilder builder() {
        return new DrawableBuilder();
    }

    /** A GradientDrawable shape: 0 rectangle, 1 oval. */
    public DrawableBuilder shape(int shape) {
        drawable.setShape(shape);
        return this;
    }

    /**
     * The int pixel radius widens to a float and rounds all four corners alike.
     */
    public DrawableBuilder cornerRadius(int radius) {
        drawable.setCornerRadius(radius);
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        drawable.setColor(color);
        return this;
    }

    /**
     * Calls made after build still change the drawable already returned, so one builder serves one
     * drawable.
     */
    public Drawable build() {
        return drawable;
    }
}
