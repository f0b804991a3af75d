/*
 * Draws one rectangle that grows up from the bottom as progress rises; SunView reuses it with its
 * own colour.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The volume level shown while the volume gesture runs: a bar filled to progress / max.
 */
public class SoundView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxProgress = 100;
    private float progress;

    public SoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4FC3F7);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fraction of the height to fill, capped at 1; a max of 0 or less draws nothing. With
        // max 100 and progress 40, the bar covers the lower 40% of the view.
        float level = maxProgress <= 0 ? 0 : Math.min(1f, progress / maxProgress);
        canvas.drawRect(0, getHeight() * (1 - level), getWidth(), getHeight(), paint);
    }
}
