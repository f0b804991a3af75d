/*
 * Holds the body of a VIDEO_SHOW report, built by ReportManager.reportExpose from a MediaInfo and
 * its list position, and then only read.
 */
package cn.jiguang.vaas.content.reprotlib.body;

/** A video shown in a list, at its position. */
public class VideoShowReportBody {

    private final String videoid;
    private final String referpage;
    /**
     * An empty string, not null, when the MediaInfo has no play part, because ReportManager.logId
     * substitutes one.
     */
    private final String logid;
    private final int pos;

    public VideoShowReportBody(String videoid, String referpage, String logid, int pos) {
        this.videoid = videoid;
        this.referpage = referpage;
        this.logid = logid;
        this.pos = pos;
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

    public int getPos() {
        return pos;
    }
}
