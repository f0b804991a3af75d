/*
 * Builds refresh and load-more on JellyLayout's hooks. canPullDown and canPullUp block new pulls
 * while busy. onRelease compares the released offset with a 60dp threshold: it either holds the
 * content open at that threshold, sets busy and calls the listener, or springs back. complete()
 * clears busy and returns the content to rest. dispatchDraw paints the state text into the strip
 * the pull uncovers, and an empty-list message over a RecyclerView child that has no items.
 */
package cn.jiguang.vaas.content.common.ui.widget.jelly;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.jiguang.vaas.content.R;

/**
 * Jelly pull-to-refresh and pull-to-load-more around a list. Pulled past the threshold and
 * released, it holds open and tells the RefreshListener; complete() closes it. The state text is
 * drawn in the uncovered strip; the empty text shows over an empty list.
 */
public class RefreshLayout extends JellyLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int threshold;
    private RefreshListener refreshListener;
    private boolean refreshEnable = true, loadMoreEnable = true, busy;
    private String noMoreText, emptyText;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 3 the threshold is 180 px. The same value is both the trigger distance and
        // the held-open offset.
        threshold = (int) (60 * density);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        noMoreText = context.getString(R.string.jg_load_more_no_data);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        this.refreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setNoMoreText(String text) {
        this.noMoreText = text;
    }

    public void setEmptyText(String text) {
        this.emptyText = text;
    }

    /** With side padding on, the list is inset 12dp left and right. */
    public void setSidePaddingEnabled(boolean enabled) {
        int pad = enabled ? (int) (12 * getResources().getDisplayMetrics().density) : 0;
        setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
    }

    /** Ends a refresh or a load and closes the layout. */
    public void complete() {
        busy = false;
        scrollTo(0, 0);
        invalidate();
    }

    @Override
    protected boolean canPullDown() {
        return refreshEnable && !busy;
    }

    @Override
    protected boolean canPullUp() {
        // Pull-up stays allowed when load-more is disabled, so the user still sees noMoreText
        // before the content springs back.
        return !busy;
    }

    @Override
    protected void onRelease(int scrollY) {
        // Example with threshold 180: released at -200 with refresh on, a refresh starts and the
        // content is held at -180; released at -150, it springs back to 0.
        if (scrollY <= -threshold && refreshEnable) {
            busy = true;
            scrollTo(0, -threshold);
            if (refreshListener != null) refreshListener.onRefresh();
        } else if (scrollY >= threshold && loadMoreEnable) {
            busy = true;
            scrollTo(0, threshold);
            if (refreshListener != null) refreshListener.onLoadMore();
        } else {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int scrollY = getScrollY();
        float x = getWidth() / 2f;
        if (scrollY < 0) {
            int res = busy ? R.string.jg_refreshing : scrollY <= -threshold ? R.string.jg_refresh_release : R.string.jg_refresh_pull;
            // Coordinates here move with the scroll, so the visible strip above the content runs
            // from scrollY to 0 and scrollY/2 is its middle; at -180 the text sits at -90.
            canvas.drawText(getContext().getString(res), x, scrollY / 2f, paint);
        } else if (scrollY > 0) {
            String text = !loadMoreEnable ? noMoreText : getContext().getString(busy ? R.string.jg_load_more_loading : R.string.jg_load_more);
            // In the same way, the strip below runs from getHeight() to getHeight()+scrollY, and
            // the text is drawn in its middle.
            canvas.drawText(text, x, getHeight() + scrollY / 2f, paint);
        }
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // Needs both an empty text and an adapter; a RecyclerView with no adapter shows no empty
        // text.
        if (emptyText != null && child instanceof RecyclerView && ((RecyclerView) child).getAdapter() != null
                && ((RecyclerView) child).getAdapter().getItemCount() == 0) {
            canvas.drawText(emptyText, x, getHeight() / 2f, paint);
        }
    }
}
