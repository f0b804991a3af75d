/*
 * Holds the init answer's fields: four domain strings, a loop count and four nested config blocks.
 * Each block may be null when not filled, and there are no setters for them, so readers must
 * null-check before going deeper. The display and watermark flags are ints, not booleans, so
 * turning them into on/off switches needs an explicit comparison.
 */
package cn.jiguang.vaas.content.data.entity;

/** The app init settings: domains, the loop count and the play, game, search and topic blocks. */
public class DomainEntity {

    /**
     * The four domain fields have setters but no getters in this class.
     */
    private String service_domain;
    private String report_domain;
    private String ad_domain;
    private String init_domain;
    private int loopNum;
    /**
     * May be null; read it null-checked before calling getWatermark.
     */
    private PlayConfig playConfig;
    private GameConfig gameConfig;
    private SearchConfig searchConfig;
    private TopicConfig topicConfig;

    public void setService_domain(String service_domain) {
        this.service_domain = service_domain;
    }

    public void setReport_domain(String report_domain) {
        this.report_domain = report_domain;
    }

    public void setAd_domain(String ad_domain) {
        this.ad_domain = ad_domain;
    }

    public void setInit_domain(String init_domain) {
        this.init_domain = init_domain;
    }

    public int getLoopNum() {
        return loopNum;
    }

    public PlayConfig getPlayConfig() {
        return playConfig;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public TopicConfig getTopicConfig() {
        return topicConfig;
    }

    /**
     * Watermark flag carried as an int.
     */
    public static class PlayConfig {
        private int watermark;

        public int getWatermark() {
            return watermark;
        }
    }

    /**
     * Game entry: an int display flag plus the icon and landing URLs, any of which may be null.
     */
    public static class GameConfig {
        private int display;
        private String icon_url;
        private String landing_url;

        public int getDisplay() {
            return display;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getLanding_url() {
            return landing_url;
        }
    }

    /**
     * Search entry: an int display flag and an icon URL.
     */
    public static class SearchConfig {
        private int display;
        private String icon_url;

        public int getDisplay() {
            return display;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }

    /**
     * Topic block: an int display flag and an int interval whose unit is not fixed here.
     */
    public static class TopicConfig {
        private int display;
        private int interval;

        public int getDisplay() {
            return display;
        }

        public int getInterval() {
            return interval;
        }
    }
}
