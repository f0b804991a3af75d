/*
 * Downloads the master playlist on ThreadHelper.EXECUTOR. Each #EXT-X-STREAM-INF line that has a
 * RESOLUTION is paired with the URI line after it, and the pair is stored under "WIDTHxHEIGHT" as
 * a VideoQuality with an absolute URL. The callback always runs on that executor thread.
 */
package cn.jiguang.vaas.content.quality;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jiguang.vaas.content.callback.DataCallback;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.ThreadHelper;

/**
 * Reads an HLS master playlist and lists its variants by size ("WIDTHxHEIGHT"). The result comes
 * on a background thread and is never null; it is empty when the playlist cannot be read or has no
 * sized variants.
 */
public class PlayUrlFetcher {

    private static final PlayUrlFetcher INSTANCE = new PlayUrlFetcher();
    /**
     * Captures width and height as two decimal groups, e.g. RESOLUTION=1280x720 gives 1280 and
     * 720.
     */
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    public static PlayUrlFetcher getInstance() {
        return INSTANCE;
    }

    public void fetch(final String m3u8Url, final DataCallback<HashMap<String, VideoQuality>> callback) {
        ThreadHelper.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, VideoQuality> result = new HashMap<>();
                try {
                    URL base = new URL(m3u8Url);
                    HttpURLConnection conn = (HttpURLConnection) base.openConnection();
                    // 10-second limits for both connecting and reading.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                        // Matcher of the last stream tag, held until its URI line is read; null
                        // means no size is pending.
                        Matcher size = null;
                        String line;
                        while ((line = in.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("#EXT-X-STREAM-INF")) {
                                Matcher m = RESOLUTION.matcher(line);
                                // A stream tag without RESOLUTION clears any pending size, so the
                                // URI after it is skipped.
                                size = m.find() ? m : null;
                            } else if (!line.isEmpty() && !line.startsWith("#") && size != null) {
                                int w = Integer.parseInt(size.group(1));
                                int h = Integer.parseInt(size.group(2));
                                // A relative URI resolves against the playlist URL, so a bare file
                                // name lands in the playlist's own directory. Two variants of the
                                // same size share one key, and the later one wins.
                                result.put(w + "x" + h, new VideoQuality(w, h, new URL(base, line).toString()));
                                size = null;
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure ends the read, including a bad URL, an I/O error or a number too
                    // big for parseInt; variants found before it stay in the result.
                    Logger.error("JG_PLAYER", "hls playlist error:" + e.getMessage());
                }
                // Reached once on every path, success or failure.
                callback.onResult(result);
            }
        });
    }
}
