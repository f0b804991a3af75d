/*
 * Feeds each touch to a GestureDetector built around the listener, then calls onTouchUp on lift or
 * cancel, an event GestureDetector.OnGestureListener has no callback for.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The gesture layer: while enabled it takes the touches and hands them to its GestureListener,
 * with onTouchUp when the finger lifts; while disabled touches pass through.
 */
public class TouchView extends FrameLayout {

    public abstract static class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * Called on ACTION_UP and also on ACTION_CANCEL; its return value is ignored.
         */
        abstract boolean onTouchUp(MotionEvent ev);
    }

    private GestureDetector detector;
    private GestureListener listener;
    private boolean gestureEnable = true;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(GestureListener listener) {
        this.listener = listener;
        // Listener and detector are set together, so the null check on the listener in
        // onTouchEvent covers the detector as well.
        detector = new GestureDetector(getContext(), listener);
    }

    public void setGestureEnable(boolean enable) {
        gestureEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to the views below.
        if (!gestureEnable || listener == null) {
            return false;
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onTouchUp(event);
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
