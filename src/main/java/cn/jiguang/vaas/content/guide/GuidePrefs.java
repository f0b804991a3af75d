package cn.jiguang.vaas.content.guide;

import cn.jiguang.vaas.content.prefs.HistoryPrefs;

/** Whether the first-run gesture guide of the short-video feed has been shown (kept in HistoryPrefs). */
public final class GuidePrefs {

    private GuidePrefs() {
    }

    public static boolean isShown() {
        return HistoryPrefs.isGuideShown();
    }
}
