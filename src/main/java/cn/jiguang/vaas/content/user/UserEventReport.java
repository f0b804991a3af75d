/*
 * Holds one user event (action code, event name, cpid, videoid) filled in through setters, and
 * turns it into a JSON body under the report type vaas_user_event.
 */
package cn.jiguang.vaas.content.user;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of a user event. */
public class UserEventReport extends BaseReportEntity {

    private int action;
    private String event;
    private String cpid;
    private String videoid;

    @Override
    public String getReportType() {
        return "vaas_user_event";
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    @Override
    protected JSONObject getBody() {
        // A new object is built from the current fields on each call. action is an int, so it is
        // always present (0 if never set), while org.json's put drops any key whose value is null,
        // so unset strings are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("event", event);
            json.put("cpid", cpid);
            json.put("videoid", videoid);
        } catch (JSONException e) {
        }
        return json;
    }
}
