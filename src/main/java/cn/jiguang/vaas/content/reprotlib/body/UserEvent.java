/*
 * Holds string constants for event names, to be passed as the event argument of the user-event
 * reports.
 */
package cn.jiguang.vaas.content.reprotlib.body;

/** The names of the user events the screens report. */
public final class UserEvent {

    public static final String CLICK_LIKE = "click_like";
    public static final String CLICK_CP = "click_cp";
    public static final String CLICK_COMMENT = "click_comment";
    public static final String CLICK_SHARE = "click_share";
    public static final String CLICK_FOLLOW = "click_follow";
    public static final String ALBUM_SHOW = "album_show";
    public static final String ALBUM_CLICK = "album_click";
    public static final String TOPIC_SHOW = "topic_show";
    public static final String TOPIC_CLICK = "topic_click";
    public static final String BOARD_CLICK = "board_click";
    public static final String REC_BTN_CLICK = "rec_btn_click";

    /**
     * Private and empty, so no instance is ever created and the names are only read through the
     * static fields.
     */
    private UserEvent() {
    }
}
