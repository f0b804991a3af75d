package cn.jiguang.vaas.content.guide;

import cn.jiguang.vaas.content.common.util.SpUtil;

/**
 * Whether the first-run gesture guide of the short-video feed has been shown: nothing stored
 * means a first run.
 */
public final class GuidePrefs {

    private static final String FILE = "cn.jiguang.vaas.content_guide";
    private static final String KEY_SHOWN = "little_guide_shown";

    private GuidePrefs() {
    }

    public static boolean isShown() {
        return SpUtil.get(FILE, KEY_SHOWN, false);
    }

    public static void setShown() {
        SpUtil.put(FILE, KEY_SHOWN, true);
    }
}
