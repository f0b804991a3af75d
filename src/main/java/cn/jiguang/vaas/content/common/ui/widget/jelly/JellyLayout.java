/*
 * onInterceptTouchEvent watches the first child and claims the gesture once a vertical move past
 * the touch slop is one the child cannot scroll. onTouchEvent then moves this layout's own scroll,
 * not the child's, and passes the final offset to onRelease on up or cancel. Subclasses shape the
 * behaviour through canPullDown, canPullUp and onRelease. A listener set with
 * setOnScrollChangeListener sees each offset change through onScrollChanged.
 */
package cn.jiguang.vaas.content.common.ui.widget.jelly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child. When the child is at its top (or bottom) a further drag moves the
 * whole content with resistance: scrollY goes negative when pulled down, positive when pulled up.
 * On release onRelease decides where the content settles.
 */
public class JellyLayout extends FrameLayout {

    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldX, int oldY);
    }

    private OnScrollChangeListener scrollChangeListener;
    private final int touchSlop;
    private float downY, lastY;
    private boolean dragging;

    public JellyLayout(Context context) {
        this(context, null);
    }

    public JellyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    protected boolean canPullDown() {
        return true;
    }

    protected boolean canPullUp() {
        return true;
    }

    /** Called when the finger leaves after a pull; the default springs back. */
    protected void onRelease(int scrollY) {
        scrollTo(0, 0);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastY is reset together with downY, so the first drag step is measured from the
                // touch point.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View child = content();
                // Direction comes from the total movement since down. canScrollVertically(-1)
                // being false means the child is already at its top, so a downward pull may move
                // the layout.
                if (Math.abs(dy) > touchSlop && child != null) {
                    if ((dy > 0 && canPullDown() && !child.canScrollVertically(-1))
                            || (dy < 0 && canPullUp() && !child.canScrollVertically(1))) {
                        dragging = true;
                        // lastY restarts where dragging begins, so the slop distance already
                        // travelled is not applied as an offset.
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Half the finger movement becomes scroll, which gives the resistance: at scrollY
                // -10, a 30 px drag down gives -25.
                int next = (int) (getScrollY() - dy / 2);
                // A move back past rest stops at 0 instead of flipping direction. At -10, a 30 px
                // drag up would give 5, so it becomes 0.
                if ((getScrollY() < 0 && next > 0) || (getScrollY() > 0 && next < 0)) {
                    next = 0;
                }
                scrollTo(0, next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onRelease runs only for gestures this layout claimed. dragging is cleared first
                // so the next gesture starts fresh.
                if (dragging) {
                    dragging = false;
                    onRelease(getScrollY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
