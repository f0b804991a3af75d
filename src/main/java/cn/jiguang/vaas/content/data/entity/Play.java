package cn.jiguang.vaas.content.data.entity;

import java.io.Serializable;

/** One play address of a video; lastTime is when it was fetched (it expires after 45 minutes). */
public class Play implements Serializable {

    private String uri;
    private String realUri;
    private String logid;
    private String host;

    public long lastTime = System.currentTimeMillis();

    public String getUri() {
        return uri;
    }

    public String getRealUri() {
        return realUri;
    }

    public String getLogid() {
        return logid;
    }

    public String getHost() {
        return host;
    }
}
