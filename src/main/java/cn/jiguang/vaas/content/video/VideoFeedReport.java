/*
 * Holds one vaas_feed report of api, size and status, which getBody puts into JSON under those
 * names.
 */
package cn.jiguang.vaas.content.video;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a list load. */
public class VideoFeedReport extends BaseReportEntity {

    private String api;
    private int size;
    private int status;

    @Override
    public String getReportType() {
        return "vaas_feed";
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected JSONObject getBody() {
        // A null api leaves its key out. size and status are always written, and are 0 when unset.
        JSONObject json = new JSONObject();
        try {
            json.put("api", api);
            json.put("size", size);
            json.put("status", status);
        } catch (JSONException e) {
        }
        return json;
    }
}
