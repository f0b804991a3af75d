package cn.jiguang.vaas.content.event;

/** Carries an item that replaces the equal item in the short-video list. */
public class MagicVideoEvent {

    private final Object data;

    public MagicVideoEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
