package cn.jiguang.vaas.content.reprotlib;

/** The events ReportManager hands to ReportDispatcher; each becomes one kind of report. */
public enum ReportEvent {
    VIDEO_BUFFER,
    VIDEO_FEED,
    VIDEO_PLAY,
    VIDEO_PLAY_TM,
    VIDEO_SHOW,
    VIDEO_STUCK,
    USER_EVENT,
    AD_REQUEST,
    AD_CLICK,
    AD_RESPONSE,
    AD_SHOW,
    AD_LAND,
    API_STATE
}
