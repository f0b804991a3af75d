/*
 * Init report of type "vaas_init" with no body, so only time and header are sent.
 */
package cn.jiguang.vaas.content.report;

import org.json.JSONObject;

public class InitReportEntity extends BaseReportEntity {

    @Override
    public String getReportType() {
        return "vaas_init";
    }

    @Override
    protected JSONObject getBody() {
        return null;
    }
}
