/*
 * Rounds to one decimal with a dot: 123456 gives 12.3万, 99999 gives 10.0万, and negatives give 0.
 */
package cn.jiguang.vaas.content.common.util;

import java.util.Locale;

/** Counts as shown on cards: 9999, 1.2万, 3.4亿. */
public final class NumberFormatUtil {

    public static String format(int count) {
        if (count >= 100000000) {
            return String.format(Locale.US, "%.1f亿", count / 100000000f);
        }
        if (count >= 10000) {
            return String.format(Locale.US, "%.1f万", count / 10000f);
        }
        return String.valueOf(Math.max(count, 0));
    }
}
