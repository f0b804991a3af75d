/*
 * Holds one stall report of type vaas_stuck, made of the video and task ids, action, buffer, btm
 * and spos. The setters store values unchecked, and getBody writes each value under its field's
 * own name.
 */
package cn.jiguang.vaas.content.video;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a stall. */
public class StuckReportEntity extends BaseReportEntity {

    private String videoid;
    private String taskid;
    private int action;
    private int buffer;
    private long btm;
    private long spos;

    @Override
    public String getReportType() {
        return "vaas_stuck";
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public void setBtm(long btm) {
        this.btm = btm;
    }

    public void setSpos(long spos) {
        this.spos = spos;
    }

    @Override
    protected JSONObject getBody() {
        // Each call builds a fresh object. A null id is left out by org.json's put, and the four
        // numbers are sent as 0 if they were never set.
        JSONObject json = new JSONObject();
        try {
            json.put("videoid", videoid);
            json.put("taskid", taskid);
            json.put("action", action);
            json.put("buffer", buffer);
            json.put("btm", btm);
            json.put("spos", spos);
        } catch (JSONException e) {
        }
        return json;
    }
}
