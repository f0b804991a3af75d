/*
 * Part of the stand-in content server (see ContentStub): the content service's data and per-user
 * state, and the JSON answer of each API path, computed from the data files in stubs/data and from
 * what earlier calls changed (follows, likes, comments, feed cursors, signed-in users).
 */
package cn.jiguang.vaas.content.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class StubContent {

    static final String LOGIN_FIRST = "please login first";

    private static final class User {
        String nickname;
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> likes = new LinkedHashSet<>();
    }

    private static final class Comment {
        String id;
        String video;
        String parent;
        String nickname;
        String avatar;
        String content;
        String time;
        int baseLikes;
        final Set<String> likers = new LinkedHashSet<>();
        final List<Comment> replies = new ArrayList<>();
    }

    private final String base;
    private final JsonObject appInit;
    private final List<JsonObject> channels = new ArrayList<>();
    private final Map<String, JsonObject> providers = new LinkedHashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<String, JsonObject> videoById = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private int nextCommentId = 1;
    private int nextLogId = 1;

    StubContent(String base, JsonObject appInit, JsonArray channelData, JsonArray providerData,
                JsonArray albumData, JsonArray topicData, JsonArray videoData, JsonArray commentData) {
        this.base = base;
        this.appInit = appInit;
        for (JsonElement e : channelData) {
            channels.add(e.getAsJsonObject());
        }
        for (JsonElement e : providerData) {
            providers.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : albumData) {
            albums.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : topicData) {
            topics.add(e.getAsJsonObject());
        }
        for (JsonElement e : videoData) {
            JsonObject v = e.getAsJsonObject();
            videos.add(v);
            videoById.put(str(v, "id"), v);
        }
        for (JsonElement e : commentData) {
            JsonObject c = e.getAsJsonObject();
            Comment comment = comment(c, str(c, "video"), null);
            if (c.has("replies")) {
                for (JsonElement r : c.getAsJsonArray("replies")) {
                    comment.replies.add(comment(r.getAsJsonObject(), comment.video, comment.id));
                }
            }
            comments.add(comment);
        }
        nextCommentId = 100000;
    }

    private static Comment comment(JsonObject c, String video, String parent) {
        Comment comment = new Comment();
        comment.id = str(c, "id");
        comment.video = video;
        comment.parent = parent;
        comment.nickname = str(c, "nickname");
        comment.avatar = str(c, "avatar");
        comment.content = str(c, "content");
        comment.time = str(c, "time");
        comment.baseLikes = c.get("likes").getAsInt();
        return comment;
    }

    /** The answer of an API path, or null when the path is not one of the service's. */
    JsonObject answer(String path, Map<String, String> p) {
        if (path.startsWith("/comment/")) {
            return comment(path, p);
        }
        if (path.startsWith("/community/")) {
            return community(path, p);
        }
        User user = users.get(p.get("user_hash"));
        switch (path) {
            case "/boot/appinit":
                return ok("data", appInit.deepCopy());
            case "/video/getchannel": {
                int type = num(p.get("video_type"), 0);
                JsonArray list = new JsonArray();
                for (JsonObject c : channels) {
                    if ((type != 1 && type != 2) || c.get("video_type").getAsInt() == type) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", str(c, "id"));
                        o.addProperty("name", str(c, "name"));
                        o.addProperty("template", str(c, "template"));
                        list.add(o);
                    }
                }
                return ok("data", list);
            }
            case "/video/feed":
            case "/video/ugcfeed": {
                boolean ugc = path.equals("/video/ugcfeed");
                String channel = p.get("channel_id");
                if (!ugc && empty(channel)) {
                    return error(400, "channel_id is empty");
                }
                if (!empty(channel) && channel(channel) == null) {
                    return error(404, "no such channel");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (empty(channel) ? v.get("type").getAsInt() == 2 : channel.equals(str(v, "channel"))) {
                        list.add(v);
                    }
                }
                // load_type 1 (reload) and 2 (refresh) start over; 0 goes on from the last page served
                String key = path + "|" + channel + "|" + p.get("udid");
                int page = num(p.get("load_type"), 1) == 0 && cursors.containsKey(key) ? cursors.get(key) + 1 : 1;
                cursors.put(key, page);
                return mediaList(page(list, page, num(p.get("sz"), 8)), user, ugc ? "ugcfeed" : "feed");
            }
            case "/video/getchoice": {
                String channel = p.get("channel_id");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (empty(channel) ? v.get("type").getAsInt() == 2 : channel.equals(str(v, "channel"))) {
                        list.add(v);
                    }
                }
                // type 1: most liked first; type 0: newest first
                final boolean byLikes = num(p.get("type"), 0) == 1;
                Collections.sort(list, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return byLikes ? likeNum(b) - likeNum(a) : str(b, "time").compareTo(str(a, "time"));
                    }
                });
                return mediaList(list.subList(0, Math.min(list.size(), Math.max(1, num(p.get("num"), 8)))), user, "choice");
            }
            case "/video/search": {
                String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase(Locale.ROOT);
                int type = num(p.get("video_type"), 0);
                List<String> categories = new ArrayList<>();
                if (!empty(p.get("category_ids"))) {
                    for (String c : p.get("category_ids").split(",")) {
                        categories.add(c.trim());
                    }
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (!keyword.isEmpty() && str(v, "title").toLowerCase(Locale.ROOT).contains(keyword)
                            && (type != 1 && type != 2 || v.get("type").getAsInt() == type)
                            && (categories.isEmpty() || categories.contains(str(v, "channel")))) {
                        list.add(v);
                    }
                }
                return mediaList(page(list, num(p.get("pg"), 1), num(p.get("sz"), 10)), user, "search");
            }
            case "/video/topiclist": {
                int type = num(p.get("video_type"), 0);
                JsonArray list = new JsonArray();
                for (JsonObject t : topics) {
                    JsonArray media = new JsonArray();
                    for (JsonElement id : t.getAsJsonArray("videos")) {
                        JsonObject v = videoById.get(id.getAsString());
                        if (type != 1 && type != 2 || v.get("type").getAsInt() == type) {
                            media.add(media(v, user, "topic"));
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("topic_id", str(t, "id"));
                    o.addProperty("title", str(t, "title"));
                    o.addProperty("view_dis", str(t, "view_dis"));
                    o.add("video_list", media);
                    list.add(o);
                }
                return ok("topicList", list);
            }
            case "/video/albumvideo": {
                String album = p.get("album_id");
                if (!albums.containsKey(album)) {
                    return error(404, "no such album");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (album.equals(str(v, "album"))) {
                        list.add(v);
                    }
                }
                return mediaList(page(list, num(p.get("pg"), 1), num(p.get("sz"), 10)), user, "album");
            }
            case "/video/relation": {
                JsonObject video = videoById.get(p.get("id"));
                if (video == null) {
                    return error(404, "no such video");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (v != video && str(v, "channel").equals(str(video, "channel"))) {
                        list.add(v);
                    }
                }
                return mediaList(page(list, 1, num(p.get("sz"), 10)), user, "relation");
            }
            case "/video/detail": {
                JsonObject video = videoById.get(p.get("id"));
                if (video == null) {
                    return error(404, "no such video");
                }
                JsonObject o = media(video, user, "detail");
                o.addProperty("code", 200);
                o.addProperty("msg", "ok");
                return o;
            }
            case "/video/cpinfo": {
                if (!providers.containsKey(p.get("cp_id"))) {
                    return error(404, "no such cp");
                }
                return ok("data", provider(p.get("cp_id"), user));
            }
            case "/video/v2/cpvideos": {
                String cp = p.get("cp_id");
                if (!providers.containsKey(cp)) {
                    return error(404, "no such cp");
                }
                int type = num(p.get("video_type"), 0);
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (cp.equals(str(v, "cp")) && (type != 1 && type != 2 || v.get("type").getAsInt() == type)) {
                        list.add(v);
                    }
                }
                return mediaList(page(list, num(p.get("pg"), 1), num(p.get("sz"), 20)), user, "cpvideos");
            }
            case "/video/play": {
                String id = p.get("id");
                if (!videoById.containsKey(id)) {
                    return error(404, "no such video");
                }
                JsonObject play = new JsonObject();
                play.addProperty("uri", base + "/media/" + id + ".mp4");
                play.addProperty("realUri", base + "/media/" + id + ".mp4");
                play.addProperty("logid", String.format(Locale.ROOT, "log%06d", nextLogId++));
                JsonArray list = new JsonArray();
                list.add(play);
                return ok("data", list);
            }
            default:
                return null;
        }
    }

    private JsonObject community(String path, Map<String, String> p) {
        if (path.equals("/community/login")) {
            String token = p.get("token");
            if (empty(token)) {
                return error(400, "token is empty");
            }
            String hash = sha1(token).substring(0, 16);
            User user = users.get(hash);
            if (user == null) {
                user = new User();
                user.nickname = "User " + hash.substring(0, 4);
                users.put(hash, user);
            }
            JsonObject data = new JsonObject();
            data.addProperty("user_hash", hash);
            data.addProperty("nickname", user.nickname);
            return ok("data", data);
        }
        User user = users.get(p.get("user_hash"));
        if (user == null) {
            return error(401, LOGIN_FIRST);
        }
        boolean del = "1".equals(p.get("is_del"));
        switch (path) {
            case "/community/checktoken":
                return ok(null, null);
            case "/community/attentioncp": {
                String cp = p.get("id");
                if (!providers.containsKey(cp)) {
                    return error(404, "no such cp");
                }
                user.follows.remove(cp);
                if (!del) {
                    user.follows.add(cp);
                }
                return ok(null, null);
            }
            case "/community/likevideo": {
                String id = p.get("id");
                if (!videoById.containsKey(id)) {
                    return error(404, "no such video");
                }
                user.likes.remove(id);
                if (!del) {
                    user.likes.add(id);
                }
                return ok(null, null);
            }
            case "/community/isattention":
            case "/community/islike": {
                boolean cps = path.equals("/community/isattention");
                JsonArray list = new JsonArray();
                for (String id : (p.get("ids") == null ? "" : p.get("ids")).split(",")) {
                    if (id.trim().isEmpty()) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id.trim());
                    o.addProperty("islike", (cps ? user.follows : user.likes).contains(id.trim()) ? 1 : 0);
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.add(cps ? "cp" : "video", list);
                return ok("data", data);
            }
            case "/community/myfollows": {
                List<String> ids = new ArrayList<>(user.follows);
                Collections.reverse(ids);
                JsonArray list = new JsonArray();
                for (String id : page(ids, num(p.get("pg"), 1), num(p.get("sz"), 10))) {
                    list.add(provider(id, user));
                }
                JsonObject data = new JsonObject();
                data.add("cp", list);
                return ok("data", data);
            }
            case "/community/followvideo": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (user.follows.contains(str(v, "cp"))) {
                        list.add(v);
                    }
                }
                Collections.sort(list, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return str(b, "time").compareTo(str(a, "time"));
                    }
                });
                return mediaList(page(list, num(p.get("pg"), 1), num(p.get("sz"), 10)), user, "followvideo");
            }
            case "/community/like/videolist": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : user.likes) {
                    list.add(0, videoById.get(id));
                }
                return mediaList(page(list, num(p.get("pg"), 1), num(p.get("sz"), 10)), user, "likevideo");
            }
            default:
                return null;
        }
    }

    private JsonObject comment(String path, Map<String, String> p) {
        if (!sign(p).equals(p.get("sign"))) {
            return commentAnswer(403, "sign error", null);
        }
        User user = users.get(p.get("user_hash"));
        String hash = p.get("user_hash");
        switch (path) {
            case "/comment/commentlist": {
                List<Comment> list = new ArrayList<>();
                for (Comment c : comments) {
                    if (c.video.equals(p.get("video_id"))) {
                        list.add(0, c);
                    }
                }
                JsonArray page = new JsonArray();
                for (Comment c : page(list, num(p.get("pg"), 1), 10)) {
                    page.add(commentJson(c, hash));
                }
                JsonObject data = new JsonObject();
                data.add("comments", page);
                data.addProperty("comment_num", commentNum(p.get("video_id")));
                return commentAnswer(200, "ok", data);
            }
            case "/comment/replylist": {
                Comment parent = find(p.get("comment_id"));
                if (parent == null || parent.parent != null) {
                    return commentAnswer(404, "no such comment", null);
                }
                JsonArray page = new JsonArray();
                for (Comment c : page(parent.replies, num(p.get("pg"), 1), 10)) {
                    page.add(commentJson(c, hash));
                }
                JsonObject data = new JsonObject();
                data.add("reply", page);
                return commentAnswer(200, "ok", data);
            }
            default:
                break;
        }
        if (user == null) {
            return commentAnswer(401, LOGIN_FIRST, null);
        }
        switch (path) {
            case "/comment/addcomment": {
                String text = p.get("content") == null ? "" : p.get("content").trim();
                if (text.isEmpty()) {
                    return commentAnswer(400, "content is empty", null);
                }
                if (!videoById.containsKey(p.get("video_id"))) {
                    return commentAnswer(404, "no such video", null);
                }
                Comment parent = null;
                if ("2".equals(p.get("type"))) {
                    parent = find(p.get("comment_id"));
                    if (parent == null || parent.parent != null || !parent.video.equals(p.get("video_id"))) {
                        return commentAnswer(404, "no such comment", null);
                    }
                }
                Comment c = new Comment();
                c.id = "m" + nextCommentId++;
                c.video = p.get("video_id");
                c.parent = parent == null ? null : parent.id;
                c.nickname = user.nickname;
                c.avatar = "gray";
                c.content = text;
                c.time = String.format(Locale.ROOT, "%1$tF %1$tR", System.currentTimeMillis());
                if (parent == null) {
                    comments.add(c);
                } else {
                    parent.replies.add(c);
                }
                return commentAnswer(200, "ok", commentJson(c, hash));
            }
            case "/comment/like": {
                Comment c = find(p.get("comment_id"));
                if (c == null) {
                    return commentAnswer(404, "no such comment", null);
                }
                c.likers.add(hash);
                return commentAnswer(200, "ok", null);
            }
            case "/comment/delcomment": {
                Comment c = find(p.get("comment_id"));
                if (c == null) {
                    return commentAnswer(404, "no such comment", null);
                }
                if (c.parent == null) {
                    comments.remove(c);
                } else {
                    find(c.parent).replies.remove(c);
                }
                return commentAnswer(200, "ok", null);
            }
            default:
                return null;
        }
    }

    private Comment find(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
            for (Comment r : c.replies) {
                if (r.id.equals(id)) {
                    return r;
                }
            }
        }
        return null;
    }

    private int commentNum(String video) {
        int n = 0;
        for (Comment c : comments) {
            if (c.video.equals(video)) {
                n += 1 + c.replies.size();
            }
        }
        return n;
    }

    private JsonObject commentJson(Comment c, String hash) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", c.id);
        o.addProperty("videoId", c.video);
        o.addProperty("nickname", c.nickname);
        o.addProperty("avatar", base + "/img/" + c.avatar + ".png");
        o.addProperty("content", c.content);
        o.addProperty("create_time", c.time);
        o.addProperty("like_num", c.baseLikes + c.likers.size());
        o.addProperty("is_like", hash != null && c.likers.contains(hash) ? 1 : 0);
        o.addProperty("reply_num", c.replies.size());
        return o;
    }

    private JsonObject channel(String id) {
        for (JsonObject c : channels) {
            if (str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private int likeNum(JsonObject v) {
        int n = v.get("likes").getAsInt();
        String id = str(v, "id");
        for (User u : users.values()) {
            if (u.likes.contains(id)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject provider(String id, User user) {
        JsonObject cp = providers.get(id);
        int fans = cp.get("fans").getAsInt();
        for (User u : users.values()) {
            if (u.follows.contains(id)) {
                fans++;
            }
        }
        int count = 0;
        int likes = 0;
        for (JsonObject v : videos) {
            if (id.equals(str(v, "cp"))) {
                count++;
                likes += likeNum(v);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(cp, "name"));
        o.addProperty("avatar", base + "/img/" + str(cp, "avatar") + ".png");
        o.addProperty("aword", str(cp, "aword"));
        o.addProperty("type", cp.get("type").getAsInt());
        o.addProperty("fans", fans);
        o.addProperty("videos", count);
        o.addProperty("likeNum", likes);
        o.addProperty("followNum", cp.get("followNum").getAsInt());
        o.addProperty("followd", user != null && user.follows.contains(id));
        return o;
    }

    private JsonObject media(JsonObject v, User user, String referpage) {
        String id = str(v, "id");
        String image = base + "/img/" + str(v, "image") + ".png";
        JsonObject o = new JsonObject();
        o.addProperty("video_id", id);
        o.addProperty("title", str(v, "title"));
        o.addProperty("image", image);
        o.addProperty("fImg", image);
        o.addProperty("create_time", str(v, "time"));
        o.addProperty("share_url", base + "/web/index.html?video_id=" + id);
        o.addProperty("referpage", referpage);
        o.addProperty("tags", str(v, "tags"));
        o.addProperty("duration", v.get("duration").getAsLong());
        o.addProperty("video_w", v.get("w").getAsInt());
        o.addProperty("video_h", v.get("h").getAsInt());
        o.addProperty("like_num", likeNum(v));
        o.addProperty("comment_num", commentNum(id));
        o.addProperty("isLike", user != null && user.likes.contains(id) ? 1 : 0);
        // a video without a cp comes without a provider
        if (v.has("cp")) {
            o.add("provider", provider(str(v, "cp"), user));
        }
        JsonObject album = albums.get(str(v, "album"));
        if (album != null) {
            int episodes = 0;
            for (JsonObject other : videos) {
                if (str(album, "id").equals(str(other, "album"))) {
                    episodes++;
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("album_id", str(album, "id"));
            a.addProperty("display", str(album, "title") + " · " + episodes + " videos");
            a.addProperty("icon", base + "/img/" + str(album, "icon") + ".png");
            o.add("albumInfo", a);
        }
        return o;
    }

    private JsonObject mediaList(List<JsonObject> list, User user, String referpage) {
        JsonArray data = new JsonArray();
        for (JsonObject v : list) {
            data.add(media(v, user, referpage));
        }
        return ok("data", data);
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * Math.max(1, size));
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(1, size))));
    }

    static JsonObject ok(String key, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        if (key != null) {
            o.add(key, data);
        }
        return o;
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject commentAnswer(int retcode, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", retcode);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** The comment calls' signature: MD5 of the parameters but "sign", sorted by key, as k=v&k=v. */
    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return hex("MD5", sb.toString());
    }

    private static String sha1(String text) {
        return hex("SHA-1", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean hasVideo(String id) {
        return videoById.containsKey(id);
    }

    long duration(String id) {
        return videoById.get(id).get("duration").getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int num(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
