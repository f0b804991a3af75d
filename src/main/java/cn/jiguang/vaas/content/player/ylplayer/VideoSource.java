package cn.jiguang.vaas.content.player.ylplayer;

/**
 * A video given by its URL, for VideoPlayer.play: the id names it in reports and for reuse, the
 * cover is a view inside the anchor that hides once the first frame shows.
 */
public class VideoSource {

    private final String videoID;
    private final String url;
    private final String title;
    private final int coverID;

    public VideoSource(String videoID, String url, String title, int coverID) {
        this.videoID = videoID;
        this.url = url;
        this.title = title;
        this.coverID = coverID;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getCoverID() {
        return coverID;
    }

    public float getStyle() {
        return PlayerStyle.STYLE_MATCH.value;
    }

    public String getTags() {
        return "";
    }

    public String getProducer() {
        return "";
    }

    public String getCustomize1() {
        return "";
    }

    public String getCustomize2() {
        return "";
    }

    public String getCustomize3() {
        return "";
    }

    public boolean cacheEnable() {
        return false;
    }
}
