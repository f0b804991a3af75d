/*
 * Holds the control config: an enabled flag, two priority lists of named services, and suppliers,
 * each with a domain map and a report-switch map. findSupplier picks a supplier by name, getDomain
 * and getReportEvent read that supplier's maps, and Supplier.map gives the switch name that a
 * report event falls under. Missing lists, maps or names lead to null results rather than
 * exceptions.
 */
package cn.jiguang.vaas.content.model;

import cn.jiguang.vaas.content.reprotlib.ReportEvent;

import java.util.List;
import java.util.Map;

/** The control config: the on/off switch, the content and ad priority lists, and the suppliers. */
public class ControlConfig {

    /**
     * Kept as an int and 0 until set.
     */
    private int enabled;
    private List<PriorityItem> contentPriorityList;
    private List<PriorityItem> adPriorityList;
    /**
     * There is no getter, so suppliers are reached only through findSupplier.
     */
    private List<Supplier> suppliers;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public List<PriorityItem> getContentPriorityList() {
        return contentPriorityList;
    }

    public void setContentPriorityList(List<PriorityItem> list) {
        this.contentPriorityList = list;
    }

    public List<PriorityItem> getAdPriorityList() {
        return adPriorityList;
    }

    public void setAdPriorityList(List<PriorityItem> list) {
        this.adPriorityList = list;
    }

    public void setSuppliers(List<Supplier> suppliers) {
        this.suppliers = suppliers;
    }

    /** The supplier of that name, or null. */
    public Supplier findSupplier(String name) {
        // A null list or a null name gives null.
        if (suppliers == null || name == null) {
            return null;
        }
        for (Supplier supplier : suppliers) {
            // Matching is exact and case-sensitive, the first match wins when names repeat, and
            // calling equals on the argument means a supplier with a null name simply does not
            // match.
            if (name.equals(supplier.name)) {
                return supplier;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ControlConfig{enabled=" + enabled + ", content=" + contentPriorityList
                + ", ad=" + adPriorityList + ", suppliers=" + suppliers + "}";
    }

    /** One entry of a priority list: a service name and its order (0 = primary). */
    public static class PriorityItem {
        /**
         * Holds the order as given; nothing here sorts the lists by it.
         */
        private int order;
        private String name;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "PriorityItem{order=" + order + ", name=" + name + "}";
        }
    }

    /** One supplier: its hosts by domain key and its report switches by event name. */
    public static class Supplier {
        private String name;
        private Map<String, String> domains;
        private Map<String, Integer> reportEvents;

        public void setName(String name) {
            this.name = name;
        }

        public void setDomains(Map<String, String> domains) {
            this.domains = domains;
        }

        public void setReportEvents(Map<String, Integer> reportEvents) {
            this.reportEvents = reportEvents;
        }

        /**
         * Null when the supplier has no domain map or the key is absent.
         */
        public String getDomain(String key) {
            return domains == null ? null : domains.get(key);
        }

        /**
         * Returns Integer rather than int, so a missing switch comes back as null instead of 0; a
         * caller that unboxes it must check for null first.
         */
        public Integer getReportEvent(String event) {
            return reportEvents == null ? null : reportEvents.get(event);
        }

        /**
         * The report switch an event falls under: playback is "play", user events "action", ad
         * events "adopt", api states "apierr". List loads and exposures fall under none (null).
         */
        public static String map(ReportEvent event) {
            // A null event gives null, the same as an event that falls under no switch.
            if (event == null) {
                return null;
            }
            switch (event) {
                case VIDEO_PLAY:
                case VIDEO_PLAY_TM:
                case VIDEO_BUFFER:
                case VIDEO_STUCK:
                    return "play";
                case USER_EVENT:
                    return "action";
                case AD_REQUEST:
                case AD_RESPONSE:
                case AD_SHOW:
                case AD_CLICK:
                case AD_LAND:
                    return "adopt";
                case API_STATE:
                    return "apierr";
                // Every other constant, the list loads and exposures among them, falls under no
                // switch.
                default:
                    return null;
            }
        }

        @Override
        public String toString() {
            return "Supplier{name=" + name + ", domains=" + domains + ", report=" + reportEvents + "}";
        }
    }
}
