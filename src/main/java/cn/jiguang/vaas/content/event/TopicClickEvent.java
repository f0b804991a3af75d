package cn.jiguang.vaas.content.event;

/** Posted when a topic is picked in the topic list. */
public class TopicClickEvent {

    private final String topicId;

    public TopicClickEvent(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicId() {
        return topicId;
    }
}
