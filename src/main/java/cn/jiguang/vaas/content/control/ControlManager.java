/*
 * Loads, caches and refreshes a remote control config that names the primary content and ad
 * suppliers, their host URLs and which report events are on. initialize clears the static state
 * and the HostProvider hosts, parses the JSON stored in ConfigStore, and applies the content hosts
 * only when all four URLs pass validation. It then fetches a fresh config in the background unless
 * the stored one is under a day old. requestControl posts a JSON body on ThreadHelper.EXECUTOR and
 * saves a 200 response for the next initialize; it leaves controlData in memory unchanged. All
 * state is static and shared across threads.
 */
package cn.jiguang.vaas.content.control;

import android.content.Context;
import android.util.Pair;

import cn.jiguang.vaas.content.core.ConfigStore;
import cn.jiguang.vaas.content.util.DeviceInfo;
import cn.jiguang.vaas.content.core.HttpClient;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.DurationUtil;
import cn.jiguang.vaas.content.common.util.ThreadHelper;
import cn.jiguang.vaas.content.model.ControlConfig;
import cn.jiguang.vaas.content.model.ControlConfig.Supplier;
import cn.jiguang.vaas.content.model.ControlConfig.PriorityItem;
import cn.jiguang.vaas.content.inf.RequestCallback;
import cn.jiguang.vaas.content.remote.HostProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlManager {

    public static String configKey = null;

    /**
     * Null when nothing is stored or when the stored JSON fails to parse.
     */
    private static volatile ControlConfig controlData = null;
    /**
     * Set only when all four content URLs are valid; the getters fall back to a fixed name while
     * it is null.
     */
    private static String serviceName = null;
    private static String adServiceName = null;

    public static synchronized void initialize(Context context) {
        controlData = null;
        serviceName = null;
        adServiceName = null;
        // Clearing these hosts first means a missing or invalid stored config leaves them null,
        // not pointing at an earlier supplier.
        HostProvider.setPrimaryApidyHost(null);
        HostProvider.setSecondaryApidyHost(null);
        HostProvider.setTertiaryApidyHost(null);
        HostProvider.setReportHost(null);
        HostProvider.setApiHost(null);
        ConfigStore.init(context);
        String data = ConfigStore.getControlData("");
        Logger.debug("ControlManage", "initControlConfig loacl:" + data);
        // An empty stored value counts as no config, and all the state cleared above stays
        // cleared.
        if (!"".equals(data)) {
            // A null result from parsing gives a null service name and null URLs in the lookups
            // below.
            ControlConfig controlData = parseControlConfig(data);
            ControlManager.controlData = controlData;
                String service = findPrimaryServiceName(controlData);
                String url = findUrl(controlData, service, "api");
                String apidyUrl = findUrl(controlData, service, "apidy");
                String reportUrl = findUrl(controlData, service, "report");
                String confUrl = findUrl(controlData, service, "conf");
                Logger.debug("ControlManage", "initControlConfig controlData:" + controlData);
                Logger.debug("ControlManage", "initControlConfig serviceName:" + service);
                Logger.debug("ControlManage", "initControlConfig apiUrl:" + url);
                Logger.debug("ControlManage", "initControlConfig apidyUrl:" + apidyUrl);
                Logger.debug("ControlManage", "initControlConfig reportUrl:" + reportUrl);
                Logger.debug("ControlManage", "initControlConfig confUrl:" + confUrl);
                // All four must pass. A single bad URL keeps every host and serviceName null, so
                // getServiceName returns its fallback.
                boolean valid =
                    DurationUtil.isValidUrl(url)
                        && DurationUtil.isValidUrl(apidyUrl)
                        && DurationUtil.isValidUrl(reportUrl)
                        && DurationUtil.isValidUrl(confUrl);
                if (valid) {
                    serviceName = service;
                    // The one apidy URL fills all three apidy slots.
                    HostProvider.setPrimaryApidyHost(apidyUrl);
                    HostProvider.setSecondaryApidyHost(apidyUrl);
                    HostProvider.setTertiaryApidyHost(apidyUrl);
                    HostProvider.setReportHost(reportUrl);
                    HostProvider.setApiHost(url);
                    HostProvider.setConfHost(confUrl);
                } else {
                    Logger.warn("ControlManage", "json initControlConfig content e:" + data);
                }
            // The ad service name is stored without any URL check, and the ad URLs are only
            // logged, not handed to HostProvider.
            String adService = findPrimaryAdServiceName(controlData);
            adServiceName = adService;
            String adUrl = findUrl(controlData, adService, "ad");
            String adApidyUrl = findUrl(controlData, adService, "apidy");
            String adReportUrl = findUrl(controlData, adService, "report");

            Logger.debug("ControlManage", "initControlConfig adServiceName:" + adService);
            Logger.debug("ControlManage", "initControlConfig adUrl:" + adUrl);
            Logger.debug("ControlManage", "initControlConfig adConfigUrl:" + adApidyUrl);
            Logger.debug("ControlManage", "initControlConfig adReportUrl:" + adReportUrl);
            Logger.debug("ControlManage", "initControlConfig controlData:" + controlData);
        }
        // A fresh stored config ends here with no network call. Otherwise the request runs with no
        // callback, so its result is only persisted for the next initialize.
        if (isConfigAlive()) {
            Logger.debug("ControlManage", "is config alive true");
            return;
        }
        requestControl(context, null);
    }

    /**
     * Defaults to enabled whenever the config, the service name or the event entry is missing;
     * only an explicit value other than 1 disables. Example: report {"play":0} makes "play" false,
     * while "action", absent, stays true.
     */
    public static synchronized boolean isSupplierEnabled(String event) {
        if (null == controlData) {
            return true;
        }
        if (null == serviceName) {
            return true;
        }
        Supplier supplier = controlData.findSupplier(serviceName);
        Integer intEvent = supplier.getReportEvent(event);
        if (null == intEvent) {
            return true;
        }
        if (1 == intEvent) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for a null config and for any enabled value except 0. Callers report onSuccess
     * on true and error 9002 "disabled" on false; e.g. enabled 1 gives onSuccess and enabled 0
     * gives the error.
     */
    private static synchronized boolean isControlDisabled(ControlConfig controlConfig) {
        if (null == controlConfig) {
            return true;
        }
        int enabled = controlConfig.getEnabled();
        if (0 == enabled) {
            return false;
        }
        return true;
    }

    /**
     * The primary service is the first entry whose order is 0. Entries missing an order get -1
     * from parsePriorityList and never match, and a null list gives null.
     */
    private static String findPrimaryServiceName(ControlConfig controlConfig) {
        if (null == controlConfig) {
            return null;
        }
        List<PriorityItem> priorityList = controlConfig.getContentPriorityList();
        if (null == priorityList) {
            return null;
        }
        for (int i = 0; i < priorityList.size(); i++) {
            if (0 == priorityList.get(i).getOrder()) {
                return priorityList.get(i).getName();
            }
        }
        return null;
    }

    private static String findPrimaryAdServiceName(ControlConfig controlConfig) {
        if (null == controlConfig) {
            return null;
        }
        List<PriorityItem> priorityList = controlConfig.getAdPriorityList();
        if (null == priorityList) {
            return null;
        }
        for (int i = 0; i < priorityList.size(); i++) {
            if (0 == priorityList.get(i).getOrder()) {
                return priorityList.get(i).getName();
            }
        }
        return null;
    }

    /**
     * action is a key into the supplier's domain map, which parseSupplier fills only from api,
     * report, ad, conf and apidy.
     */
    private static String findUrl(ControlConfig controlConfig, String serviceName, String action) {
        if (null == controlConfig || null == serviceName) {
            return null;
        }
        Supplier supplier = controlConfig.findSupplier(serviceName);
        if (null == supplier) {
            return null;
        }
        return supplier.getDomain(action);
    }

    // Stored control data counts as fresh for one day.
    private static boolean isConfigAlive() {
        // When nothing has been recorded, the -1 default makes the gap huge, so the config is
        // stale. Math.abs also treats a last update up to a day in the future as fresh.
        long now = System.currentTimeMillis();
        long last = ConfigStore.getLastUpdateTime(-1L);
        if (Math.abs(now - last) < 86400000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * callback must be non-null. With a cached config it is answered at once on the caller's
     * thread. Otherwise the answer comes from the executor thread after the request, or never if
     * building the request body throws.
     */
    public static synchronized void fetchControl(final Context context, final RequestCallback callback) {
        if (null != controlData) {
            if (isControlDisabled(controlData)) {
                callback.onSuccess();
            } else {
                callback.onError(9002, "disabled");
            }
        } else {
            RequestCallback proxyCallback = new RequestCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(int errorCode, String error) {
                    callback.onError(errorCode, error);
                }
            };
            requestControl(context, proxyCallback);
        }
    }

    /**
     * callback may be null, as in initialize. The whole request runs on the executor thread.
     */
    private static void requestControl(final Context context, final RequestCallback callback) {
        ThreadHelper.EXECUTOR.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The host is read when the task runs, so setServerHost affects requests
                        // started after it.
                        String url = getServerHost() + "/vaas/config/v1/android";
                        Logger.debug("ControlManage", "getControl url:" + url);
                        HttpClient httpClient = new HttpClient(url);

                        try {
                            String sdkVersion = "1.3.3";
                            String appkey = DeviceInfo.getAppKey();
                            long uid = DeviceInfo.getUid();
                            String packageName = context.getPackageName();
                            long time = System.currentTimeMillis();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("sdk_ver", sdkVersion);
                            jsonObject.put("app_key", appkey);
                            jsonObject.put("uid", uid);
                            jsonObject.put("pkg", packageName);
                            jsonObject.put("time", time);
                            Pair<Integer, String> response =
                                    httpClient.request(jsonObject.toString(), appkey, true, null);
                            Logger.debug("ControlManage", "getControl:" + response);
                            // Only a 200 body is saved, and it is saved before parsing. A body
                            // that fails to parse is still stored and becomes a null controlData
                            // at the next initialize.
                            if (200 == response.first) {
                                ConfigStore.init(context);
                                ConfigStore.saveControlData(response.second);

                                if (null != callback) {
                                    ControlConfig config = parseControlConfig(response.second);
                                    if (isControlDisabled(config)) {
                                        callback.onSuccess();
                                    } else {
                                        callback.onError(9002, "disabled");
                                    }
                                }
                            }else {
                                Logger.warn("ControlManage", "getControl:" + response);
                                if (null != callback) {
                                    callback.onError(response.first, response.second);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // The config server; a setting (setServerHost) points it elsewhere.
    private static volatile String serverHost = "https://config.example";

    /**
     * volatile makes the new host visible to the executor thread for requests that start later.
     */
    public static void setServerHost(String host) {
        serverHost = host;
    }

    private static String getServerHost() {
        return serverHost;
    }

    /**
     * Example: {"enabled":1,"content":[{"name":"A","order":0}],"suppliers":[...]} yields a config
     * with enabled 1. A missing or -1 "enabled" value, or text that is not valid JSON, yields
     * null.
     */
    private static ControlConfig parseControlConfig(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int isEnabled = jsonObject.optInt("enabled", -1);
            if(-1 == isEnabled){
                Logger.warn("ControlManage","control is no enabled");
                return null;
            }
            JSONArray adJsonArray = jsonObject.optJSONArray("ad");
            JSONArray contentJsonArray = jsonObject.optJSONArray("content");
            List<PriorityItem> adPriorityList = parsePriorityList(adJsonArray);
            List<PriorityItem> contentPriorityList = parsePriorityList(contentJsonArray);
            ControlConfig config = new ControlConfig();
            config.setAdPriorityList(adPriorityList);
            config.setContentPriorityList(contentPriorityList);
            config.setEnabled(isEnabled);
            parseSuppliers(jsonObject, config);
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The list is attached to config before filling, so entries added by parseSupplierArray are
     * visible through config.
     */
    private static void parseSuppliers(JSONObject jsonObject, ControlConfig config) {
        List<Supplier> list = new ArrayList<>();
        config.setSuppliers(list);
        parseSupplierArray(jsonObject, list);
    }

    private static void parseSupplierArray(JSONObject root, List<Supplier> list) {
        // A missing "suppliers" array leaves the list empty.
        JSONArray array = root.optJSONArray("suppliers");
        if (null == array) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            Supplier supplier = parseSupplier(array.optJSONObject(i));
            if (null != supplier) {
                list.add(supplier);
            }
        }
    }

    private static Supplier parseSupplier(JSONObject json) {
        Logger.debug("ControlManage", "getFromJsonData:" + json);
        // Entries without a name are dropped from the supplier list.
        String name = json.optString("name", null);
        if (null == name) {
            return null;
        }
        Map<String, String> domains = new HashMap<>();
        JSONObject hosts = json.optJSONObject("domain");
        // Only these five domain keys are copied; any other key under "domain" is ignored.
        putStringOption("api", hosts, domains);
        putStringOption("report", hosts, domains);
        putStringOption("ad", hosts, domains);
        putStringOption("conf", hosts, domains);
        putStringOption("apidy", hosts, domains);
        Map<String, Integer> events = new HashMap<>();
        JSONObject event = json.optJSONObject("report");
        // Only these four event keys are read from the "report" section.
        putIntOption("play", event, events);
        putIntOption("action", event, events);
        putIntOption("adopt", event, events);
        putIntOption("apierr", event, events);
        Supplier supplier = new Supplier();
        supplier.setName(name);
        supplier.setDomains(domains);
        supplier.setReportEvents(events);
        return supplier;
    }

    private static void putIntOption(String key, JSONObject jsonObject, Map<String, Integer> out) {
        // -1 doubles as the absent marker, so a stored -1 or a non-numeric value leaves the key
        // out. A supplier without the section puts nothing.
        if (null == jsonObject) {
            return;
        }
        int value = jsonObject.optInt(key, -1);
        if (-1 != value) {
            out.put(key, value);
        }
    }

    /**
     * Puts nothing when the section is missing or the key is absent.
     */
    private static void putStringOption(String key, JSONObject jsonObject, Map<String, String> out) {
        if (null == jsonObject) {
            return;
        }
        String value = jsonObject.optString(key, null);
        if (null != value) {
            out.put(key, value);
        }
    }

    /**
     * A null array gives null and an empty array gives an empty list. A non-object entry makes
     * getJSONObject throw, which ends the loop and returns the items parsed so far. Entries
     * without a name are skipped.
     */
    private static List<ControlConfig.PriorityItem> parsePriorityList(JSONArray jsonArray) {
        Logger.debug("ControlManage", "getFromJson jsonArray:" + jsonArray);
        if (null == jsonArray) {
            return null;
        }
        List<PriorityItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                int order = itemJsonObject.optInt("order", -1);
                String name = itemJsonObject.optString("name", null);
                if (null == name) {
                    Logger.warn("ControlManage", "control has name null");
                    continue;
                }
                ControlConfig.PriorityItem pi = new ControlConfig.PriorityItem();
                pi.setOrder(order);
                pi.setName(name);
                Logger.debug("ControlManage", "getFromJson jsonArray priority:" + pi);
                list.add(pi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("ControlManage", "getFromJson ", e);
        }
        Logger.debug("ControlManage", "getFromJson list:" + list);
        return list;
    }

    /**
     * Falls back to a fixed name when the stored config gave no ad service.
     */
    public static String getAdServiceName() {
        if (null == adServiceName) {
            return "YL";
        } else {
            return adServiceName;
        }
    }

    /**
     * Falls back to the same fixed name when initialize did not accept the content config.
     */
    public static String getServiceName() {
        if (null == serviceName) {
            return "YL";
        } else {
            return serviceName;
        }
    }
}
