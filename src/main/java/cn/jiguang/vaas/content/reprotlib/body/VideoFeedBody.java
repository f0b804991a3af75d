package cn.jiguang.vaas.content.reprotlib.body;

/** A list load: the api path, how many items came and its status. */
public class VideoFeedBody {

    private final String api;
    private final int size;
    private final int status;

    public VideoFeedBody(String api, int size, int status) {
        this.api = api;
        this.size = size;
        this.status = status;
    }

    public String getApi() {
        return api;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }
}
