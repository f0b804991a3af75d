package cn.jiguang.vaas.content.common.util;

import java.util.Locale;

/** Duration text and URL checks. */
public final class DurationUtil {

    private DurationUtil() {
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** An http or https URL with a host. */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            java.net.URL u = new java.net.URL(url);
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol()))
                    && u.getHost() != null && !u.getHost().isEmpty();
        } catch (java.net.MalformedURLException e) {
            return false;
        }
    }
}
