package cn.jiguang.vaas.content.remote;

/**
 * The hosts of the content service, set from the control config. The api host serves the
 * service calls; the three apidy tiers serve content, play and comment calls; conf serves the
 * init config.
 */
public final class HostProvider {

    private static volatile String apiHost;
    private static volatile String primaryApidyHost;
    private static volatile String secondaryApidyHost;
    private static volatile String tertiaryApidyHost;
    private static volatile String reportHost;
    private static volatile String confHost;

    private HostProvider() {
    }

    public static void setApiHost(String host) {
        apiHost = host;
    }

    public static void setPrimaryApidyHost(String host) {
        primaryApidyHost = host;
    }

    public static void setSecondaryApidyHost(String host) {
        secondaryApidyHost = host;
    }

    public static void setTertiaryApidyHost(String host) {
        tertiaryApidyHost = host;
    }

    public static void setReportHost(String host) {
        reportHost = host;
    }

    public static void setConfHost(String host) {
        confHost = host;
    }

    /** Unsets every host, as when no control config is applied. */
    public static void clear() {
        apiHost = null;
        primaryApidyHost = null;
        secondaryApidyHost = null;
        tertiaryApidyHost = null;
        reportHost = null;
        confHost = null;
    }

    public static String getServiceHost() {
        return apiHost;
    }

    public static String getContentHost() {
        return primaryApidyHost;
    }

    public static String getPlayHost() {
        return secondaryApidyHost;
    }

    public static String getCommentHost() {
        return tertiaryApidyHost;
    }

    public static String getInitHost() {
        return confHost;
    }

    public static String getReportHost() {
        return reportHost;
    }
}
