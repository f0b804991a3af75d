package cn.jiguang.vaas.content.quality;

/**
 * One variant of an HLS stream: its picture size and its playlist URL.
 */
public class VideoQuality {

    private final int width;
    private final int height;
    private final String url;

    public VideoQuality(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public String url() {
        return url;
    }
}
