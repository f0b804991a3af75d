package cn.jiguang.vaas.content.event;

/**
 * Posted on the EventBus when the user starts (true) and ends (false) dragging the short-video
 * seek bar.
 */
public class SeekStateEvent {

    private final boolean tracking;

    public SeekStateEvent(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isTracking() {
        return tracking;
    }
}
