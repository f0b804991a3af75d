/*
 * Holds the six fields of an ad landing page report, set once in the constructor and read through
 * getters that keep the fields' snake_case names.
 */
package cn.jiguang.vaas.content.reprotlib.body;

/** An ad's landing page event. */
public class WebAdReportBody {

    private final String page;
    private final String event;
    private final String taskid;
    private final String land_url;
    private final String jump_url;
    private final int position;

    /**
     * The arguments follow the field order: page, event, task id, the two URLs, then position.
     * Both URLs are Strings, so swapping them still compiles.
     */
    public WebAdReportBody(String page, String event, String taskid, String land_url, String jump_url, int position) {
        this.page = page;
        this.event = event;
        this.taskid = taskid;
        this.land_url = land_url;
        this.jump_url = jump_url;
        this.position = position;
    }

    public String getPage() {
        return page;
    }

    public String getEvent() {
        return event;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getLand_url() {
        return land_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public int getPosition() {
        return position;
    }
}
