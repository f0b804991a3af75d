/*
 * Holds the body of a VIDEO_PLAY report, fixed at construction. ReportManager.reportVideoPlay
 * builds it with an empty task id and the list position as rn, while
 * DefaultPlayerReporter.reportPlay passes PlayData.taskID and PlayData.rn.
 */
package cn.jiguang.vaas.content.reprotlib.body;

/** A video opened for play; rn is its position in the list. */
public class VideoClickReportBody {

    private final String videoid;
    private final String referpage;
    private final String logid;
    /**
     * An empty string when built by ReportManager.reportVideoPlay; PlayData.taskID when built by
     * the player reporter.
     */
    private final String taskid;
    private final int rn;

    public VideoClickReportBody(String videoid, String referpage, String logid, String taskid, int rn) {
        this.videoid = videoid;
        this.referpage = referpage;
        this.logid = logid;
        this.taskid = taskid;
        this.rn = rn;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getReferpage() {
        return referpage;
    }

    public String getLogid() {
        return logid;
    }

    public String getTaskid() {
        return taskid;
    }

    public int getRn() {
        return rn;
    }
}
