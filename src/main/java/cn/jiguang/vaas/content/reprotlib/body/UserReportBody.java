package cn.jiguang.vaas.content.reprotlib.body;

/** A user event: its name, the action's value, the cp (or album, topic) id and the video id. */
public class UserReportBody {

    private final int action;
    private final String event;
    private final String cpid;
    private final String videoid;

    public UserReportBody(int action, String event, String cpid, String videoid) {
        this.action = action;
        this.event = event;
        this.cpid = cpid;
        this.videoid = videoid;
    }

    public int getAction() {
        return action;
    }

    public String getEvent() {
        return event;
    }

    public String getCpid() {
        return cpid;
    }

    public String getVideoid() {
        return videoid;
    }
}
