package cn.jiguang.vaas.content.common.event;

/** The thread a subscriber method is called on. */
public enum ThreadMode {
    /** The posting thread. */
    POSTING,
    /** The main thread. */
    MAIN
}
