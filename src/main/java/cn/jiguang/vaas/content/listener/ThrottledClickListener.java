package cn.jiguang.vaas.content.listener;

import android.os.SystemClock;
import android.view.View;

/** A click listener that drops clicks coming within the given time of the last one it took. */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClick = -1;

    public ThrottledClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick >= 0 && now - lastClick < interval) {
            return;
        }
        lastClick = now;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}
