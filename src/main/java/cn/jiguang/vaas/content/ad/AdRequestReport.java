package cn.jiguang.vaas.content.ad;

/** The report of an ad request. */
public class AdRequestReport extends AdReport {

    @Override
    public String getReportType() {
        return "vaas_ad_request";
    }
}
