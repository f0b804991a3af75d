package cn.jiguang.vaas.content.reprotlib.body.player;

/**
 * What one play of a player view has done so far: the video, the player, timings, stalls and
 * seeks. The player fills it and the playback reports read it. Times are uptime milliseconds,
 * sizes pixels, net_speed KB/s.
 */
public class PlayData {

    public String videoID;
    public String tags;
    public String taskID;
    public String logID;
    public String title;
    public String referPage;
    public String videoProducer;
    public String customize1;
    public String customize2;
    public String customize3;
    public String playUrl;
    public boolean hasPreload;

    public String playerSoftWareName;
    public String playerSoftWareVersion;
    public String msg;

    public long pos;
    public long duration;
    public long prepareTime;
    public long preparedTime;
    public float net_speed;
    /** How preparing ended: 0 prepared, 1 error, 2 stopped. */
    public int buffer;
    /** Number of the current round through the video. */
    public int rn;
    public long playTm;
    public int seek_count;
    public long seek_tm;
    public int reBufferCount;
    public long reBufferTm;

    public int videoWidth;
    public int videoHeight;
    public int viewWidth;
    public int viewHeight;
    public int showWidth;
    public int showHeight;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Clears everything of the last play; the player's name and version stay, they belong to the
     * view.
     */
    public void reset() {
        videoID = tags = taskID = logID = title = referPage = videoProducer = null;
        customize1 = customize2 = customize3 = playUrl = msg = null;
        hasPreload = false;
        pos = duration = prepareTime = preparedTime = playTm = seek_tm = reBufferTm = 0;
        net_speed = 0;
        buffer = rn = seek_count = reBufferCount = 0;
        videoWidth = videoHeight = viewWidth = viewHeight = showWidth = showHeight = 0;
    }
}
