/*
 * Builds the body of a report on one api call: log id, status, HTTP and response codes, and server
 * address. finish then re-dates the report to the call's own timestamp.
 */
package cn.jiguang.vaas.content.api;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of an api call's state. */
public class ApiStateReport extends BaseReportEntity {

    private String api;
    private String logid;
    private long timestamp;
    private int status;
    private int httpcode;
    private int respcode;
    private String serverIp;

    @Override
    public String getReportType() {
        return "vaas_api_state";
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHttpcode(int httpcode) {
        this.httpcode = httpcode;
    }

    public void setRespcode(int respcode) {
        this.respcode = respcode;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /** Called once every field is set: the report is dated when the call was made. */
    public void finish() {
        // A timestamp of 0 or less, including an unset one, leaves the report's time unchanged. So
        // finish only has an effect after setTimestamp.
        if (timestamp > 0) {
            setTime(timestamp);
        }
    }

    @Override
    protected JSONObject getBody() {
        // The timestamp also goes into the body, whether or not finish ran. A null api, logid or
        // server address leaves that key out.
        JSONObject json = new JSONObject();
        try {
            json.put("api", api);
            json.put("logid", logid);
            json.put("timestamp", timestamp);
            json.put("status", status);
            json.put("httpcode", httpcode);
            json.put("respcode", respcode);
            json.put("server_ip", serverIp);
        } catch (JSONException e) {
        }
        return json;
    }
}
