/*
 * Clips everything its children draw to a rounded rectangle the size of the view. The path is
 * rebuilt on each draw, so it follows size changes without extra work.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to rounded corners of the given radius in pixels.
 */
public class RoundFrameLayout extends FrameLayout {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Corner radius in pixels; 0 or less turns clipping off.
     */
    private int radius;

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRadius(int radius) {
        // Redraws only when the radius really changes.
        if (this.radius != radius) {
            this.radius = radius;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Saving before the clip and restoring to that count after keeps the clip from touching
        // whatever draws after the children.
        int save = canvas.save();
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
