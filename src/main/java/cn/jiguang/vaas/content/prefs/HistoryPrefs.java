/*
 * Stores the guide-shown flag and two history JSON strings under one store name through SpUtil.
 * The flag is written with SpUtil.put and the JSON with SpUtil.store, while all reads share one
 * generic get.
 */
package cn.jiguang.vaas.content.prefs;

import cn.jiguang.vaas.content.common.util.SpUtil;

/**
 * SDK UI 的偏好存储
 */
public class HistoryPrefs {

    public static void setGuideShown(boolean shown) {
        put("pref_has_show_guide", shown);
    }

    public static boolean isGuideShown() {
        // Defaults to true, so the guide counts as shown until something writes false.
        return get("pref_has_show_guide", true);
    }

    public static void setHistoryJson(String json) {
        store("jg_history_json", json);
    }


    public static void setPgcHistoryJson(String json) {
        store("jg_pgc_history_json", json);
    }

    public static String getHistoryJson() {
        return get("jg_history_json", "");
    }


    public static String getPgcHistoryJson() {
        return get("jg_pgc_history_json", "");
    }


    private static void put(String key, Object data) {
        SpUtil.put("cn.jiguang.vaas.content_sdk_ui", key, data);
    }

    private static void store(String key, Object data) {
        SpUtil.store("cn.jiguang.vaas.content_sdk_ui", key, data);
    }

    /**
     * The default value fixes the return type; for example, a String default yields a String.
     */
    public static <V> V get(String key, V defaultValue) {
        return SpUtil.get("cn.jiguang.vaas.content_sdk_ui", key, defaultValue);
    }
}
