package cn.jiguang.vaas.content.ad;

/** The report of an ad response. */
public class AdResponseReport extends AdReport {

    @Override
    public String getReportType() {
        return "vaas_ad_response";
    }
}
