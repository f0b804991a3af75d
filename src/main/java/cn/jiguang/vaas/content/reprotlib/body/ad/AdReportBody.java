/*
 * Holds one ad event report, fixed at construction and exposed through getters that keep the
 * fields' snake_case names.
 */
package cn.jiguang.vaas.content.reprotlib.body.ad;

/** An ad event: the ad, its source and type, the request, a message, its position and buffer flag. */
public class AdReportBody {

    private final String ad_id;
    private final String ad_source;
    /**
     * ad_type, pos and buffer are plain ints with no range check, so any value passed is reported
     * as it is.
     */
    private final int ad_type;
    private final String req_id;
    private final String msg;
    private final int pos;
    private final int buffer;

    /**
     * Four Strings and three ints in field order. ad_id, ad_source, req_id and msg share one type,
     * so the compiler cannot catch them being swapped.
     */
    public AdReportBody(String ad_id, String ad_source, int ad_type, String req_id, String msg, int pos, int buffer) {
        this.ad_id = ad_id;
        this.ad_source = ad_source;
        this.ad_type = ad_type;
        this.req_id = req_id;
        this.msg = msg;
        this.pos = pos;
        this.buffer = buffer;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_source() {
        return ad_source;
    }

    public int getAd_type() {
        return ad_type;
    }

    public String getReq_id() {
        return req_id;
    }

    public String getMsg() {
        return msg;
    }

    public int getPos() {
        return pos;
    }

    public int getBuffer() {
        return buffer;
    }
}
