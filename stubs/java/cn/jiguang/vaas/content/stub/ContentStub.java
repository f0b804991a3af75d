/*
 * Stand-in for the content service, its control-config server and its report collector, which
 * cannot be had here: a small HTTP server (JDK httpserver + Gson) on a free 127.0.0.1 port that
 * serves every path the library calls, computed from the data files in stubs/data (system property
 * "stubs.data") and from its in-memory state. Every host of the library is its one base URL.
 * Tests and the start use start(), baseUrl(), stop(), reports(), requests(), setControlEnabled()
 * and setError().
 */
package cn.jiguang.vaas.content.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class ContentStub {

    private static final String CONTROL_PATH = "/vaas/config/v1/android";
    private static final Pattern MEDIA = Pattern.compile("/media/([A-Za-z0-9]+)(?:_(360|720))?\\.(mp4|m3u8)");
    private static final Pattern FILE = Pattern.compile("/(img|web)/([A-Za-z0-9_-]+\\.(png|html))");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final StubContent content;
    private final String controlTemplate;
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> errors = new ConcurrentHashMap<>();
    private volatile int controlEnabled = -1;

    private ContentStub() throws IOException {
        dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        content = new StubContent(base, read("appinit.json").getAsJsonObject(), read("channels.json").getAsJsonArray(),
                read("providers.json").getAsJsonArray(), read("albums.json").getAsJsonArray(),
                read("topics.json").getAsJsonArray(), read("videos.json").getAsJsonArray(),
                read("comments.json").getAsJsonArray());
        controlTemplate = text("control.json");
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "content-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static ContentStub start() {
        try {
            return new ContentStub();
        } catch (IOException e) {
            throw new IllegalStateException("content stub: " + e, e);
        }
    }

    /** http://127.0.0.1:PORT, no trailing slash. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The report uploads received so far, parsed. */
    public List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The requests received so far, as "METHOD /path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The control config's "enabled" value from now on (the data file's value until set). */
    public void setControlEnabled(int enabled) {
        controlEnabled = enabled;
    }

    /** Makes an API path answer the given error code (in its envelope) until set back to 0. */
    public void setError(String path, int code) {
        if (code == 0) {
            errors.remove(path);
        } else {
            errors.put(path, code);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            byte[] body = body(ex);
            Matcher media = MEDIA.matcher(path);
            Matcher file = FILE.matcher(path);
            if (media.matches()) {
                media(ex, media.group(1), media.group(2), media.group(3));
            } else if (file.matches()) {
                File f = new File(new File(dataDir, file.group(1)), file.group(2));
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.group(3).equals("png") ? "image/png" : "text/html; charset=utf-8",
                            Files.readAllBytes(f.toPath()));
                }
            } else if (path.equals("/jlog")) {
                report(ex, body);
            } else if (path.equals(CONTROL_PATH)) {
                control(ex, body);
            } else {
                Map<String, String> params = params(ex, query, body);
                JsonObject answer;
                Integer error = errors.get(path);
                if (error != null) {
                    answer = path.startsWith("/comment/") ? StubContent.commentAnswer(error, "server error", null)
                            : StubContent.error(error, "server error");
                } else {
                    synchronized (content) {
                        answer = content.answer(path, params);
                    }
                }
                if (answer == null) {
                    json(ex, 404, StubContent.error(404, "no such path"));
                } else {
                    json(ex, 200, answer);
                }
            }
        } catch (RuntimeException e) {
            json(ex, 500, StubContent.error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void control(HttpExchange ex, byte[] body) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            json(ex, 400, StubContent.error(400, "bad request"));
            return;
        }
        if (!request.has("app_key") || request.get("app_key").getAsString().isEmpty()) {
            json(ex, 400, StubContent.error(400, "app_key is empty"));
            return;
        }
        JsonObject control = JsonParser.parseString(controlTemplate.replace("${BASE}", base)).getAsJsonObject();
        if (controlEnabled >= 0) {
            control.addProperty("enabled", controlEnabled);
        }
        json(ex, 200, control);
    }

    private void report(HttpExchange ex, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject r : reports) {
                list.add(r);
            }
            send(ex, 200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement json;
        try {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            json(ex, 400, StubContent.error(400, "bad json"));
            return;
        }
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                reports.add(e.getAsJsonObject());
            }
        } else if (json.isJsonObject()) {
            reports.add(json.getAsJsonObject());
        } else {
            json(ex, 400, StubContent.error(400, "bad json"));
            return;
        }
        json(ex, 200, StubContent.ok(null, null));
    }

    private void media(HttpExchange ex, String id, String variant, String kind) throws IOException {
        boolean known;
        long duration = 0;
        synchronized (content) {
            known = content.hasVideo(id);
            if (known) {
                duration = content.duration(id);
            }
        }
        if (!known || variant != null && !kind.equals("m3u8")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (kind.equals("m3u8")) {
            String text = "#EXTM3U\n";
            if (variant == null) {
                text += "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n" + base + "/media/" + id + "_360.m3u8\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720\n" + base + "/media/" + id + "_720.m3u8\n";
            } else {
                text += "#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + duration + "\n#EXTINF:" + duration + ".0,\n"
                        + base + "/media/" + id + ".mp4\n#EXT-X-ENDLIST\n";
            }
            send(ex, 200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(new File(dataDir, "media/clip.mp4").toPath());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, "video/mp4", bytes);
            return;
        }
        int from;
        int to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            to = bytes.length - 1;
        } else {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
        }
        if (from >= bytes.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        send(ex, 206, "video/mp4", part);
    }

    /** Query string and form (or flat JSON) body parameters together; the body wins. */
    private static Map<String, String> params(HttpExchange ex, String query, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        form(query, params);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonNull()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (RuntimeException ignored) {
                // not a flat JSON object: no parameters from the body
            }
        } else {
            form(text, params);
        }
        return params;
    }

    private static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    /** The request body, unzipped when it is gzip. */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] bytes = readAll(ex.getRequestBody());
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().toUpperCase(Locale.ROOT).equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(text(name).replace("${BASE}", base));
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }
}
