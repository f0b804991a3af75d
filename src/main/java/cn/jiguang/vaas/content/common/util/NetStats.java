package cn.jiguang.vaas.content.common.util;

import android.content.Context;
import android.net.TrafficStats;
import android.provider.Settings;

/** Device traffic, network kind and screen brightness. */
public final class NetStats {

    private NetStats() {
    }

    /** Bytes received and sent by the device since boot; 0 where the counters are unsupported. */
    public static long getTotalBytes() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        return (rx < 0 ? 0 : rx) + (tx < 0 ? 0 : tx);
    }

    /** The system brightness 0..255, or -1 when it is automatic or unknown. */
    public static int getScreenBrightness(Context context) {
        try {
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                return -1;
            }
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    public static boolean isMobileNetwork() {
        return AppContext.getContext() != null
                && FSDevice.Network.getNetworkType(AppContext.getContext()) == FSDevice.Network.Type.MOBILE;
    }
}
