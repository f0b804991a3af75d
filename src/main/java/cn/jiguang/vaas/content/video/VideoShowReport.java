/*
 * Holds one vaas_show report of videoid, referpage, logid and pos, written by getBody under the
 * same names. Only values set before the call appear in the body.
 */
package cn.jiguang.vaas.content.video;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a video shown in a list. */
public class VideoShowReport extends BaseReportEntity {

    private String videoid;
    private String referpage;
    private String logid;
    private int pos;

    @Override
    public String getReportType() {
        return "vaas_show";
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

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    protected JSONObject getBody() {
        // Each call builds the body fresh. A null String drops its key, and pos is 0 by default.
        JSONObject json = new JSONObject();
        try {
            json.put("videoid", videoid);
            json.put("referpage", referpage);
            json.put("logid", logid);
            json.put("pos", pos);
        } catch (JSONException e) {
        }
        return json;
    }
}
