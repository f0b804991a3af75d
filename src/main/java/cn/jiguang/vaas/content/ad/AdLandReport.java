/*
 * Builds the body of an ad landing-page report: the setters fill six fields and getBody writes
 * them under fixed JSON keys. It extends BaseReportEntity directly, not AdReport, so none of the
 * shared ad fields appear in it.
 */
package cn.jiguang.vaas.content.ad;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of an ad's landing page event. */
public class AdLandReport extends BaseReportEntity {

    private String page;
    private String event;
    private String taskid;
    private String landUrl;
    private String jumpUrl;
    private int position;

    @Override
    public String getReportType() {
        return "vaas_ad_land";
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setLandUrl(String landUrl) {
        this.landUrl = landUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected JSONObject getBody() {
        // Each call builds a new object, so the body shows the fields as they are now. A null
        // String makes JSONObject.put remove the key, so an unset String field leaves its key out.
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("event", event);
            json.put("taskid", taskid);
            json.put("land_url", landUrl);
            json.put("jump_url", jumpUrl);
            // An unset position is written as 0.
            json.put("position", position);
        } catch (JSONException e) {
        }
        return json;
    }
}
