package cn.jiguang.vaas.content.player.ylplayer;

/**
 * A VideoSource being played, with the number of retries made for it.
 */
public class VideoData {

    public int retryNum = 0;

    private final VideoSource taskInfo;

    public VideoData(VideoSource taskInfo) {
        this.taskInfo = taskInfo;
    }

    public VideoSource getTaskInfo() {
        return taskInfo;
    }
}
