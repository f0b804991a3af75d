/*
 * Collects one buffering report through plain setters, with no checks, and hands its
 * BaseReportEntity superclass two things: the report type vaas_buffer and a JSON body with a key
 * for each of the seven fields.
 */
package cn.jiguang.vaas.content.video;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a buffering. */
public class BufferReport extends BaseReportEntity {

    private long btm;
    private int buffer;
    private String taskid;
    private String logid;
    private String playUrl;
    private String reason;
    private String videoid;

    @Override
    public String getReportType() {
        return "vaas_buffer";
    }

    public void setBtm(long btm) {
        this.btm = btm;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    @Override
    protected JSONObject getBody() {
        // Each call builds a new object, so a setter called afterwards changes only the next body.
        // org.json's put drops a key whose value is null, so an unset String field is left out,
        // while unset numbers go out as 0.
        JSONObject json = new JSONObject();
        try {
            json.put("btm", btm);
            json.put("buffer", buffer);
            json.put("taskid", taskid);
            json.put("logid", logid);
            // This is the only key that differs from its field's name: playUrl is sent as
            // play_url.
            json.put("play_url", playUrl);
            json.put("reason", reason);
            json.put("videoid", videoid);
        } catch (JSONException e) {
        }
        return json;
    }
}
