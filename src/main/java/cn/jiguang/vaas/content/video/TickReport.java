/*
 * Holds one vaas_play_tm report: the video and task ids plus the longs bt, et and rt, which
 * getBody writes under the same names.
 */
package cn.jiguang.vaas.content.video;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a stretch of play. */
public class TickReport extends BaseReportEntity {

    private String videoid;
    private String taskid;
    private long bt;
    private long et;
    private long rt;

    @Override
    public String getReportType() {
        return "vaas_play_tm";
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setBt(long bt) {
        this.bt = bt;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public void setRt(long rt) {
        this.rt = rt;
    }

    @Override
    protected JSONObject getBody() {
        // Each call builds a new body from the current values, so the object can be set again and
        // sent again. A null id gives no key, and an unset long gives 0.
        JSONObject json = new JSONObject();
        try {
            json.put("videoid", videoid);
            json.put("taskid", taskid);
            json.put("bt", bt);
            json.put("et", et);
            json.put("rt", rt);
        } catch (JSONException e) {
        }
        return json;
    }
}
