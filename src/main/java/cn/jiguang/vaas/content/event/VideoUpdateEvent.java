package cn.jiguang.vaas.content.event;

/** Carries an item that replaces the equal item in the short-video list. */
public class VideoUpdateEvent {

    private final Object data;

    public VideoUpdateEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
