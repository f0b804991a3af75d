package cn.jiguang.vaas.content.loader;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;
import cn.jiguang.vaas.content.ui.little.topic.TopicConfig;

/** Videos of the default short-video feed: the short videos of one channel (all when empty), and the topics. */
public class GenericMediaLoader extends LittleVideoModel {

    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    protected void requestMedia(int page, ResponseCallback<MediaList> callback, LittlePageConfig littlePageConfig) {
        // The page codes (2 first load, 1 refresh, 0 more) are the service's load types.
        DataService.instance.getMoreMedia(source, page, callback);
        // The topics of the topic bar come with the first load and each refresh.
        if (page != 0 && TopicConfig.isTopicEnabled()) {
            loadTopics(littlePageConfig);
        }
    }
}
