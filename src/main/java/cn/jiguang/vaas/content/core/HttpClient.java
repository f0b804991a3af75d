/*
 * Sends one blocking POST per call to a fixed URL with HttpURLConnection and returns the status
 * code paired with the response body as text. It does network I/O directly on the calling thread,
 * so it must be called off the main thread.
 */
package cn.jiguang.vaas.content.core;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs a JSON body to one URL and answers the HTTP status with the body. */
public class HttpClient {

    private final String url;

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * Sends body as JSON with the app key in the "app_key" header. A network failure answers
     * status -1 with the failure's text.
     */
    public <T> Pair<Integer, String> request(String body, String appKey, boolean json, T extra) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and fifteen to read; a timeout surfaces as an IOException and
            // so as status -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The json flag only picks the content type; the body is always written as UTF-8
            // bytes.
            conn.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            if (appKey != null) {
                conn.setRequestProperty("app_key", appKey);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, for example 404
            // reads the error stream; getErrorStream can return null, which yields an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new Pair<>(code, in == null ? "" : read(in));
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null" rather than a
            // null body.
            return new Pair<>(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                // Runs on every path, including the -1 failure return.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream in 4 KB chunks, closes it, then decodes all bytes as UTF-8 at once so
     * multi-byte characters split across chunks stay intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
