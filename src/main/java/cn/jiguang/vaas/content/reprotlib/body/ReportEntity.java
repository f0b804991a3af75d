package cn.jiguang.vaas.content.reprotlib.body;

/** One event as ReportManager hands it on: its body and the device fields of its header. */
public class ReportEntity {

    private final Object body;
    private final String udid;
    private final String source;
    private final int nt;
    private final int telecom;
    private final long sn;
    private final String m;

    public ReportEntity(Object body, String udid, String source, int nt, int telecom, long sn, String m) {
        this.body = body;
        this.udid = udid;
        this.source = source;
        this.nt = nt;
        this.telecom = telecom;
        this.sn = sn;
        this.m = m;
    }

    public Object getBody() {
        return body;
    }

    public String getUdid() {
        return udid;
    }

    /** The signed-in user's hash, or null. */
    public String getSource() {
        return source;
    }

    public int getNt() {
        return nt;
    }

    public int getTelecom() {
        return telecom;
    }

    public long getSn() {
        return sn;
    }

    public String getM() {
        return m;
    }
}
