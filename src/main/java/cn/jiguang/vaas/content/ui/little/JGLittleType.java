package cn.jiguang.vaas.content.ui.little;

/** The kind of short-video page; it picks the loader of the page's videos. */
public enum JGLittleType {
    LITTLE_VIDEO, KS, CP, ALBUM, SEARCH, TOPIC, RELATE, FOLLOW
}
