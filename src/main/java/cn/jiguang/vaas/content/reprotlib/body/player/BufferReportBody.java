/*
 * Holds the body of a VIDEO_BUFFER report. DefaultPlayerReporter.buffer builds it from the play's
 * PlayData whenever preparing ends.
 */
package cn.jiguang.vaas.content.reprotlib.body.player;

/** A buffering of the player: its time (btm, ms), count, task, log id, play URL and reason. */
public class BufferReportBody {

    /**
     * DefaultPlayerReporter passes preparedTime minus prepareTime, so a prepare begun at 1000 and
     * ended at 1450 gives 450. While preparedTime is still 0, as after PlayData.reset, the value
     * comes out negative.
     */
    private final long btm;
    /**
     * Filled from PlayData.buffer, which PlayData documents as how preparing ended: 0 prepared, 1
     * error, 2 stopped.
     */
    private final int buffer;
    private final String taskid;
    private final String logid;
    private final String playUrl;
    /**
     * Taken from PlayData.msg, which reportPrepareError sets to the error text before this body is
     * built.
     */
    private final String reason;
    private final String videoid;

    public BufferReportBody(long btm, int buffer, String taskid, String logid, String playUrl, String reason, String videoid) {
        this.btm = btm;
        this.buffer = buffer;
        this.taskid = taskid;
        this.logid = logid;
        this.playUrl = playUrl;
        this.reason = reason;
        this.videoid = videoid;
    }

    public long getBtm() {
        return btm;
    }

    public int getBuffer() {
        return buffer;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getLogid() {
        return logid;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getReason() {
        return reason;
    }

    public String getVideoid() {
        return videoid;
    }
}
