package cn.jiguang.vaas.content.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.ThreadHelper;

/**
 * Fetches the start of a video into the ProxyCache ahead of its play, so the play begins from the
 * local file.
 */
public class ProxyCacheWriter {

    /** How much of a video is fetched ahead. */
    private static final long PRELOAD_BYTES = 512 * 1024;
    private static final ProxyCacheWriter INSTANCE = new ProxyCacheWriter();

    public static ProxyCacheWriter getInstance() {
        return INSTANCE;
    }

    public void preload(final String url, final String videoId) {
        if (url == null || videoId == null) {
            return;
        }
        ThreadHelper.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File full = ProxyCache.getInstance().fullFile(videoId);
                File part = ProxyCache.getInstance().partFile(videoId);
                if (full == null || full.exists() || part.length() > 0) {
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("Range", "bytes=0-" + (PRELOAD_BYTES - 1));
                    boolean whole;
                    try (FileOutputStream file = new FileOutputStream(part)) {
                        // a body that ends before the limit is the whole video, answered 200 or 206
                        whole = ProxyCache.copy(conn.getInputStream(), null, file, PRELOAD_BYTES);
                    } finally {
                        conn.disconnect();
                    }
                    if (whole) {
                        part.renameTo(full);
                    }
                } catch (Exception e) {
                    part.delete();
                    Logger.debug("JG_PROXY_CACHE", "preload error:" + e.getMessage());
                }
            }
        });
    }
}
