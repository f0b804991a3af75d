/*
 * Holds the seven fields that the request, response, show and click ad reports share, and writes
 * them into the report body. A subclass supplies only getReportType, and it can add keys to the
 * object that super.getBody returns, as AdClickReport does with click_url.
 */
package cn.jiguang.vaas.content.ad;

import cn.jiguang.vaas.content.report.BaseReportEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** The fields every ad report carries; each kind names its type. */
public abstract class AdReport extends BaseReportEntity {

    private String adId;
    private String adSource;
    private int adType;
    private String reqId;
    private String msg;
    private int pos;
    private int buffer;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    @Override
    protected JSONObject getBody() {
        // A new object is built on every call, and AdClickReport adds to it. A null String field
        // leaves its key out, and an unset int field is written as 0.
        JSONObject json = new JSONObject();
        try {
            json.put("ad_id", adId);
            json.put("ad_source", adSource);
            json.put("ad_type", adType);
            json.put("req_id", reqId);
            json.put("msg", msg);
            json.put("pos", pos);
            json.put("buffer", buffer);
        } catch (JSONException e) {
        }
        return json;
    }
}
