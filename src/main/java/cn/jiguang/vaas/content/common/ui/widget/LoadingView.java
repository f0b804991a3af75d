/*
 * Draws a 270-degree arc that moves 10 degrees per frame and schedules its own redraw while the
 * view is shown. The colour index changes every 36 frames, which is one full turn, so each turn
 * uses the next colour in the array.
 */
package cn.jiguang.vaas.content.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinner: an arc that turns while the view is shown, drawn in each of its colours in turn.
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = {0xFFFFFFFF};
    private int frame;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side but at least 2 px; a 100×60 view gives 6 px.
        // The oval is inset by the stroke so the line stays inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        paint.setColor(colors[(frame / 36) % colors.length]);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, frame * 10 % 360, 270, false, paint);
        // Once the view is not shown, the loop stops and frame no longer advances. It starts again
        // only when something else invalidates the view.
        if (isShown()) {
            frame++;
            postInvalidateDelayed(16);
        }
    }
}
