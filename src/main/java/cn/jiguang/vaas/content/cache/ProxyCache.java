/*
 * On first use, getProxyUrl starts a loopback server on a free port, with a daemon accept thread
 * that hands each connection to a shared executor. The local URL carries the video id in its path
 * and the real URL in its query. Each request is served from the finished file if one exists.
 * Otherwise the part file is sent first, and the rest is fetched with a Range request, sent to the
 * player and appended to the part file as it arrives. Once the upstream stream ends, the part file
 * is renamed to the finished name.
 */
package cn.jiguang.vaas.content.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.ThreadHelper;

/**
 * A caching HTTP proxy on the loopback interface. The player asks it for a video by id; it answers
 * from the file kept for that id and fetches from the real URL only what the file lacks, adding it
 * to the file. A video fetched to its end is kept whole and then served from the file alone.
 */
public class ProxyCache {

    private static final String TAG = "JG_PROXY_CACHE";
    private static final ProxyCache INSTANCE = new ProxyCache();

    /**
     * Created once and then kept. start is reached only through the synchronized getProxyUrl, so
     * two callers cannot open two servers.
     */
    private ServerSocket server;
    private File dir;

    public static ProxyCache getInstance() {
        return INSTANCE;
    }

    /** The local URL for this video; the real URL when the proxy cannot run. */
    public synchronized String getProxyUrl(String url, String videoId) {
        // A null url or id, or a failed start, makes the player read the real URL directly.
        if (url == null || videoId == null || !start()) {
            return url;
        }
        try {
            // Both values are URL-encoded, so the id survives as one path segment and the real URL
            // as one query value. serve decodes them the same way.
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(videoId, "UTF-8")
                    + "?url=" + URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /** The file that holds the start of a video while it is incomplete. */
    synchronized File partFile(String videoId) {
        // The part and finished files share the sanitized id. Example: id a/b:1 becomes a_b_1.part
        // and a_b_1.
        return dir() == null ? null : new File(dir, safe(videoId) + ".part");
    }

    synchronized File fullFile(String videoId) {
        return dir() == null ? null : new File(dir, safe(videoId));
    }

    private File dir() {
        // Created when first needed. It stays null until AppContext has a context, and then start
        // fails and getProxyUrl returns the real URL.
        if (dir == null && AppContext.getContext() != null) {
            dir = new File(AppContext.getContext().getCacheDir(), "jg_video_cache");
            dir.mkdirs();
        }
        return dir;
    }

    private static String safe(String videoId) {
        return videoId.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    private boolean start() {
        if (server != null) {
            return true;
        }
        if (dir() == null) {
            return false;
        }
        try {
            server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            Logger.error(TAG, "proxy start error:" + e.getMessage());
            return false;
        }
        final ServerSocket socket = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until the socket is closed. An accept error is logged and the loop
                // continues.
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        ThreadHelper.EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (Exception e) {
                        Logger.error(TAG, "proxy accept error:" + e.getMessage());
                    }
                }
            }
        }, "jg_proxy_cache");
        // Daemon, so this thread does not keep the process alive.
        accept.setDaemon(true);
        accept.start();
        return true;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String request = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // the request's headers are not needed: the whole video is always sent
            }
            // In a request line such as GET /id?url=... HTTP/1.1, the second space-separated token
            // is the path.
            String path = request == null ? "" : request.split(" ")[1];
            int q = path.indexOf("?url=");
            if (q < 0) {
                c.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The path starts with a slash, so the id lies between index 1 and ?url=. The real URL
            // follows those five characters.
            String videoId = URLDecoder.decode(path.substring(1, q), "UTF-8");
            String url = URLDecoder.decode(path.substring(q + 5), "UTF-8");
            OutputStream out = c.getOutputStream();
            File full = fullFile(videoId);
            // A finished file is sent whole, without any network use.
            if (full.exists()) {
                header(out, full.length());
                copy(new FileInputStream(full), out, null, Long.MAX_VALUE);
                return;
            }
            File part = partFile(videoId);
            long have = part.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                // Asks only for the bytes past what the part holds. Example: a 1000-byte part
                // sends bytes=1000-.
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            // A 416 answer means the range starts past the end, so the part is the whole video: it
            // is renamed and sent. If the rename fails, the code goes on to a normal fetch.
            if (have > 0 && conn.getResponseCode() == 416 && part.renameTo(full)) {
                // nothing lies past the part: it is the whole video
                conn.disconnect();
                header(out, have);
                copy(new FileInputStream(full), out, null, have);
                return;
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // A server that ignores Range answers 200 with the whole video. The held bytes are
                // then neither sent nor kept, because the file is reopened below without append.
                have = 0;
            }
            long rest = conn.getContentLengthLong();
            // The declared length is the held part plus the remainder. Example: 1000 held and 4000
            // to come give 5000. An unknown remainder sends no Content-Length.
            header(out, rest < 0 ? -1 : have + rest);
            if (have > 0) {
                copy(new FileInputStream(part), out, null, have);
            }
            boolean whole;
            // Appends only when the held bytes were sent above; otherwise the part file is
            // truncated. Each chunk is written to the file before the player, so a player that
            // disconnects still leaves every chunk it was sent in the part file.
            try (FileOutputStream file = new FileOutputStream(part, have > 0)) {
                whole = copy(conn.getInputStream(), out, file, Long.MAX_VALUE);
            } finally {
                conn.disconnect();
            }
            // Renamed only when the upstream stream reached its end. An exception, such as the
            // player closing, skips the rename and leaves the part for the next request.
            if (whole) {
                part.renameTo(full);
            }
        } catch (Exception e) {
            // A player closing the connection mid-stream ends serving here, so this is logged at
            // debug level.
            Logger.debug(TAG, "proxy serve end:" + e.getMessage());
        }
    }

    private static void header(OutputStream out, long length) throws java.io.IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nConnection: close\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Copies up to max bytes to out (and file); true when the input ended. */
    static boolean copy(InputStream in, OutputStream out, OutputStream file, long max) throws java.io.IOException {
        try (InputStream input = in) {
            byte[] buf = new byte[16 * 1024];
            long done = 0;
            int n;
            // No read asks for more than the bytes left under max. Long.MAX_VALUE means read to
            // the end.
            while (done < max && (n = input.read(buf, 0, (int) Math.min(buf.length, max - done))) > 0) {
                if (file != null) {
                    file.write(buf, 0, n);
                }
                if (out != null) {
                    out.write(buf, 0, n);
                }
                done += n;
            }
            // True when the input ended before max. Stopping at max exactly reports false.
            return done < max;
        }
    }
}
