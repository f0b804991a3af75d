package cn.jiguang.vaas.content.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Facts about the device: its user agent, its network and its custom report values. */
public final class FSDevice {

    private FSDevice() {
    }

    /** The feed is a recommendation feed; the host has no switch for it here. */
    public static boolean isRecommendEnabled() {
        return true;
    }

    /** No personal profile is kept on this device, so recommendations are the popular ones. */
    public static boolean isPersonalized() {
        return false;
    }

    public static final class AppInfo {

        private AppInfo() {
        }

        public static String getUserAgent(Context context) {
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }

    public static final class Network {

        public enum Type {
            NONE, WIFI, MOBILE, OTHER
        }

        private Network() {
        }

        public static Type getNetworkType(Context context) {
            ConnectivityManager cm = context == null ? null
                    : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return Type.NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return Type.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return Type.MOBILE;
                default:
                    return Type.OTHER;
            }
        }
    }

    public static final class Info {

        private Info() {
        }

        /** The host's first custom report value; the host sets none here, so it is empty. */
        public static String getCustomize1() {
            return "";
        }
    }
}
