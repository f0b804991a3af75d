/*
 * Holds the player and feature switches as process-wide static fields: values from the init answer
 * are pushed in through the setters and read back anywhere through the getters. Nothing is
 * persisted, so each value stays at Java's default (0, false or null) until its setter runs, and
 * readers see whatever was last set. The fields are plain statics with no locking or volatile, so
 * a value written on one thread has no visibility guarantee on another.
 */
package cn.jiguang.vaas.content.config;

/** Player and feature switches from the init config (/boot/appinit). */
public final class InitConfig {

    /**
     * The init answer's loop count, stored as passed with no range check; 0 until setLoopNum runs.
     */
    private static int loopNum;
    private static boolean watermarkEnabled;
    private static boolean gameDisplay;
    private static String gameIconUrl;
    private static String gameLandingUrl;
    private static boolean searchDisplay;
    private static String searchIconUrl;
    private static boolean topicDisplay;
    /**
     * The interval is kept as the int given, with no unit or bounds checked here.
     */
    private static int topicInterval;

    private InitConfig() {
    }

    public static void setLoopNum(int num) {
        loopNum = num;
    }

    public static void setWatermarkEnabled(boolean enabled) {
        watermarkEnabled = enabled;
    }

    public static void setGameDisplay(boolean display) {
        gameDisplay = display;
    }

    public static void setGameIconUrl(String url) {
        gameIconUrl = url;
    }

    public static void setGameLandingUrl(String url) {
        gameLandingUrl = url;
    }

    public static void setSearchDisplay(boolean display) {
        searchDisplay = display;
    }

    public static void setSearchIconUrl(String url) {
        searchIconUrl = url;
    }

    public static void setTopicDisplay(boolean display) {
        topicDisplay = display;
    }

    public static void setTopicInterval(int interval) {
        topicInterval = interval;
    }

    public static int getLoopNum() {
        return loopNum;
    }

    public static boolean isGameDisplay() {
        return gameDisplay;
    }

    public static String getGameIconUrl() {
        return gameIconUrl;
    }

    public static String getGameLandingUrl() {
        return gameLandingUrl;
    }

    public static boolean isSearchDisplay() {
        return searchDisplay;
    }

    public static String getSearchIconUrl() {
        return searchIconUrl;
    }

    public static boolean isTopicDisplay() {
        return topicDisplay;
    }

    public static int getTopicInterval() {
        return topicInterval;
    }
}
