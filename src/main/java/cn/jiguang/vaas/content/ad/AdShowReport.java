package cn.jiguang.vaas.content.ad;

/** The report of an ad shown. */
public class AdShowReport extends AdReport {

    @Override
    public String getReportType() {
        return "vaas_ad_show";
    }
}
