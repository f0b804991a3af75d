package cn.jiguang.vaas.content.uibase.ui.tabindicator.navigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.jiguang.vaas.content.navigator.PagerIndicator;

/**
 * A line under the selected tab, in the first of its colours. Mode 0 spans the view's width,
 * mode 1 (wrap content) is 20dp wide, centred.
 */
public class LinePagerIndicator extends View implements PagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float lineHeight = 3 * density;
        float width = mode == 1 ? Math.min(getWidth(), 20 * density) : getWidth();
        float left = (getWidth() - width) / 2f;
        canvas.drawRoundRect(left, getHeight() - lineHeight, left + width, getHeight(), lineHeight / 2, lineHeight / 2, paint);
    }
}
