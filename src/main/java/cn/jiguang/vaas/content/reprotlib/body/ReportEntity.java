package cn.jiguang.vaas.content.reprotlib.body;

/** One event as ReportManager hands it on: its body and the device fields of its header. */
public class ReportEntity {

    private final Object body;
    private final String udid;
    private final String userHash;
    private final int nt;
    private final int telecom;
    private final long sn;
    private final String model;

    public ReportEntity(Object body, String udid, String userHash, int nt, int telecom, long sn, String model) {
        this.body = body;
        this.udid = udid;
        this.userHash = userHash;
        this.nt = nt;
        this.telecom = telecom;
        this.sn = sn;
        this.model = model;
    }

    public Object getBody() {
        return body;
    }

    public String getUdid() {
        return udid;
    }

    /** The signed-in user's hash, or null. */
    public String getUserHash() {
        return userHash;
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

    public String getModel() {
        return model;
    }
}
