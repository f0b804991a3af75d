/*
 * Holds one api call's record, set once in the constructor and only read back through getters;
 * nothing here changes it after construction.
 */
package cn.jiguang.vaas.content.reprotlib.body;

/** The state of one api call: path, log id, start time, status, HTTP and answer codes, server address. */
public class ApiBody {

    private final String api;
    private final String logid;
    private final long timestamp;
    private final int status;
    private final int httpcode;
    private final int respcode;
    private final String serverIP;

    /**
     * Stores each argument as given with no check, so null strings and any int codes pass through
     * unchanged and are reported as they are.
     */
    public ApiBody(String api, String logid, long timestamp, int status, int httpcode, int respcode, String serverIP) {
        this.api = api;
        this.logid = logid;
        this.timestamp = timestamp;
        this.status = status;
        this.httpcode = httpcode;
        this.respcode = respcode;
        this.serverIP = serverIP;
    }

    public String getApi() {
        return api;
    }

    public String getLogid() {
        return logid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public int getHttpcode() {
        return httpcode;
    }

    public int getRespcode() {
        return respcode;
    }

    public String getServerIP() {
        return serverIP;
    }
}
