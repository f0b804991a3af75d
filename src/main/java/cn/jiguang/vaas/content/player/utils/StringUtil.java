package cn.jiguang.vaas.content.player.utils;

import cn.jiguang.vaas.content.common.util.DurationUtil;

/** Texts of the player's controls. */
public final class StringUtil {

    private StringUtil() {
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int ms) {
        return DurationUtil.formatDuration(ms / 1000);
    }
}
