/*
 * Lets a screen take drags away from this layout's children: while setIntercepted(true) is in
 * effect, onInterceptTouchEvent claims matching touches, and the rest of the gesture then arrives
 * in onTouchEvent and goes to the listener. lastX and lastY are shared by both methods and hold
 * the previous point, so each move reports its change.
 */
package cn.jiguang.vaas.content.uibase.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * While intercepted, takes the touches that start inside the event rect (anywhere when none is
 * set) away from its children and reports them, moves with their offset since the last event.
 */
public class EventRelativeLayout extends RelativeLayout {

    public interface OnActionListener {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y, float offX, float offY);

        void onTouchUp(float x, float y);

        void onTouchCancel(float x, float y);
    }

    private boolean intercepted;
    private Rect eventRect;
    private OnActionListener listener;
    private float lastX, lastY;

    public EventRelativeLayout(Context context) {
        super(context);
    }

    public EventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercepted(boolean intercepted) {
        this.intercepted = intercepted;
    }

    public void setEventRect(Rect eventRect) {
        this.eventRect = eventRect;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The rect is tested with the touch point truncated to whole pixels, in this view's own
        // coordinates.
        if (intercepted && (eventRect == null || eventRect.contains((int) ev.getX(), (int) ev.getY()))) {
            lastX = ev.getX();
            lastY = ev.getY();
            if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onTouchDown(lastX, lastY);
            }
            // Returning true sends the later events of this gesture to onTouchEvent instead of the
            // children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With interception off or no listener, touches take the normal RelativeLayout path.
        if (!intercepted || listener == null) {
            return super.onTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the previous event, not from the down point: a last
                // point of (100, 200) and a move to (110, 190) report offX 10 and offY -10.
                listener.onTouchMove(x, y, x - lastX, y - lastY);
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchCancel(x, y);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
