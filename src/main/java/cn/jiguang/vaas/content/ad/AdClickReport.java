package cn.jiguang.vaas.content.ad;

import org.json.JSONException;
import org.json.JSONObject;

/** The report of an ad click, with the URL the click opened. */
public class AdClickReport extends AdReport {

    private String clickUrl = "";

    @Override
    public String getReportType() {
        return "vaas_ad_click";
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Override
    protected JSONObject getBody() {
        JSONObject json = super.getBody();
        try {
            json.put("click_url", clickUrl);
        } catch (JSONException e) {
        }
        return json;
    }
}
