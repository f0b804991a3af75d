/*
 * Holds one vaas_play report made of the videoid, referpage, logid and taskid strings and the int
 * rn. getBody copies them into JSON under the same names.
 */
package cn.jiguang.vaas.content.video;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a video opened for play. */
public class VideoClickReport extends BaseReportEntity {

    private String videoid;
    private String referpage;
    private String logid;
    private String taskid;
    private int rn;

    @Override
    public String getReportType() {
        return "vaas_play";
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setReferpage(String referpage) {
        this.referpage = referpage;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setRn(int rn) {
        this.rn = rn;
    }

    @Override
    protected JSONObject getBody() {
        // Each call makes a new JSONObject. The four String fields are left out while they are
        // null, and rn is 0 until setRn is called.
        JSONObject json = new JSONObject();
        try {
            json.put("videoid", videoid);
            json.put("referpage", referpage);
            json.put("logid", logid);
            json.put("taskid", taskid);
            json.put("rn", rn);
        } catch (JSONException e) {
        }
        return json;
    }
}
