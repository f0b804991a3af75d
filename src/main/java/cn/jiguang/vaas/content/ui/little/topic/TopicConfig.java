package cn.jiguang.vaas.content.ui.little.topic;

import cn.jiguang.vaas.content.config.InitConfig;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;

/**
 * The topic settings the app init gives, and the loader of a TOPIC page, whose videos are all
 * handed over with the page (it loads nothing more).
 */
public class TopicConfig extends LittleVideoModel {

    public static boolean isTopicEnabled() {
        return InitConfig.isTopicDisplay();
    }

    public static int getTopicInterval() {
        return InitConfig.getTopicInterval();
    }
}
