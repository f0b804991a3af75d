/*
 * Base for outgoing report events: a subclass names the report type and supplies a body, and the
 * base builds JSON as {"time", "junion": header}, with the body nested inside the header object
 * under "body". report() checks isEnabled, then send() wraps that JSON with the type through
 * DeviceInfo and posts it. Any error while sending is only logged.
 */
package cn.jiguang.vaas.content.report;

import android.content.Context;

import cn.jiguang.vaas.content.util.DeviceInfo;
import cn.jiguang.vaas.content.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReportEntity {

    /**
     * Common device fields that go with every report.
     */
    public static class ReportHeader {

        private String udid;
        private String source;
        private String userId;
        private int nt;
        private int telecom;
        private long sn;
        private String model;

        /**
         * Writes six keys. A JSONException is printed and the partly filled object is still
         * returned.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("udid", udid);
                json.put("source", source);
                json.put("nt", nt);
                json.put("telecom", telecom);
                json.put("sn", sn);
                json.put("m", model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setNt(int nt) {
            this.nt = nt;
        }

        public void setTelecom(int telecom) {
            this.telecom = telecom;
        }

        public void setSn(long sn) {
            this.sn = sn;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setUserId(String userId){
            this.userId = userId;
        }
    }

    private ReportHeader header;
    /**
     * Defaults to the moment the entity is created unless setTime overrides it.
     */
    private long time = System.currentTimeMillis();

    public void setHeader(ReportHeader header) {
        this.header = header;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public abstract String getReportType();

    /**
     * 控制上报是否生效
     */
    protected boolean isEnabled(Context context) {
        return true;
    }

    protected abstract JSONObject getBody();

    /**
     * Without a header only "time" is written, and the body is dropped as well, because it is
     * attached to the header object. With a header and body the shape is
     * {"time":t,"junion":{"udid":...,"m":...,"body":{...}}}.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            if (null != header) {
                JSONObject headerJson = header.toJson();
                // The body is put into headerJson after headerJson is already stored under
                // "junion"; JSONObject holds the reference, so the body still shows up in the
                // result.
                if (null != headerJson) {
                    json.put("junion", headerJson);
                    JSONObject bodyJson = getBody();
                    if (null != bodyJson) {
                        headerJson.put("body", bodyJson);
                    }
                }

            }
        } catch (JSONException e) {
        }
        return json;
    }

    public void report(Context context) {
        if (isEnabled(context)) {
            send(context);
        } else {
            Logger.info("ReportEntity", "report disabled . type = " + getReportType());
        }
    }

    protected void send(Context context) {
        // Catches Throwable so a failing wrap or post never reaches the caller, whatever thread
        // report() runs on.
        try {
            String value = getReportType();
            JSONObject object = DeviceInfo.wrap(toJson() , value);
            DeviceInfo.post(context, object, true);
            Logger.info("ReportEntity", "report reportType=" + value);
            Logger.info("ReportEntity", "report=" + object.toString() + " hash = " + hashCode());
        } catch (Throwable e) {
            Logger.error("ReportEntity", "reportErrorInfo error:" + e);
        }
    }
}
