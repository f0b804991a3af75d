package cn.jiguang.vaas.content.reprotlib.body.player;

/** A stretch of play: begin and end position (bt, et) and the real time it took (rt). */
public class TickReportBody {

    private final String videoid;
    private final String taskid;
    private final long bt;
    private final long et;
    private final long rt;

    public TickReportBody(String videoid, String taskid, long bt, long et, long rt) {
        this.videoid = videoid;
        this.taskid = taskid;
        this.bt = bt;
        this.et = et;
        this.rt = rt;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getTaskid() {
        return taskid;
    }

    public long getBt() {
        return bt;
    }

    public long getEt() {
        return et;
    }

    public long getRt() {
        return rt;
    }
}
