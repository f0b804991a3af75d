/*
 * Holds the body of a VIDEO_STUCK report, built by DefaultPlayerReporter.stuck once when a stall
 * starts and again when it ends.
 */
package cn.jiguang.vaas.content.reprotlib.body.player;

/** A stall of the player: start or end (action), the buffer count and time, and the position. */
public class StuckReport {

    private final String videoid;
    private final String taskid;
    /**
     * 0 for a stall's start and 1 for its end, as DefaultPlayerReporter passes them.
     */
    private final int action;
    /**
     * PlayData.reBufferCount at the time of the report; btm comes from PlayData.reBufferTm and
     * spos from PlayData.pos.
     */
    private final int buffer;
    private final long btm;
    private final long spos;

    public StuckReport(String videoid, String taskid, int action, int buffer, long btm, long spos) {
        this.videoid = videoid;
        this.taskid = taskid;
        this.action = action;
        this.buffer = buffer;
        this.btm = btm;
        this.spos = spos;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getTaskid() {
        return taskid;
    }

    public int getAction() {
        return action;
    }

    public int getBuffer() {
        return buffer;
    }

    public long getBtm() {
        return btm;
    }

    public long getSpos() {
        return spos;
    }
}
