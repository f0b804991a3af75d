/*
 * Envelope for topics, each with an id, title, view text and video list; unlike the other lists,
 * the items sit under topicList rather than data. Both levels are Serializable so a whole list can
 * be passed along.
 */
package cn.jiguang.vaas.content.data.entity;

import java.io.Serializable;
import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** The topics with their videos: {"code":200,"topicList":[TopicEntity]}. */
public class TopicList extends BaseEntity implements Serializable {

    private List<TopicEntity> topicList;

    public List<TopicEntity> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicEntity> topicList) {
        this.topicList = topicList;
    }

    public static class TopicEntity implements Serializable {

        private String topic_id;
        private String title;
        private String view_dis;
        /**
         * May be null; its MediaInfo items are Serializable as well, so a topic serializes with
         * its videos.
         */
        private List<MediaInfo> video_list;
        private int topicPos;

        public String getTopic_id() {
            return topic_id;
        }

        public String getTitle() {
            return title;
        }

        public String getView_dis() {
            return view_dis;
        }

        public List<MediaInfo> getVideo_list() {
            return video_list;
        }

        public void setTopicPos(int topicPos) {
            this.topicPos = topicPos;
        }
    }
}
