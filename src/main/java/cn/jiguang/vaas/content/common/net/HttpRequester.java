/*
 * Runs each request on the I/O dispatcher: it posts the parameters through the API client, rejects
 * any HTTP status other than 200, and then either passes the raw body along or parses it as JSON
 * into a type taken from the callback or from PATH_TYPES. Every outcome is posted to the main
 * thread. Failures go to onErrorWithInfo with the URL's path and host and a code: -1 for a
 * transport failure, the HTTP status, the envelope's code, or -2 when parsing fails.
 */
package cn.jiguang.vaas.content.common.net;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.jiguang.vaas.content.api.ApiFactoryProvider;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.data.entity.BaseEntityOld;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.CpInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.InitEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.PlayUrlList;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.entity.comment.AddCommentEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.entity.comment.ReplyListEntity;
import cn.jiguang.vaas.content.data.entity.user.TokenValidWrapper;
import cn.jiguang.vaas.content.data.entity.user.UserWrapper;
import cn.jiguang.vaas.content.remote.ApiPaths;
import cn.jiguang.vaas.content.thread.TaskRunner;

/**
 * Sends a request on the I/O pool and hands the answer to the callback on the main thread, parsed
 * with Gson into the callback's type argument. A callback made without one gets the entity of the
 * path it called. An answer in the envelope whose code is not 200 is an error.
 */
public final class HttpRequester {

    private static final Gson GSON = new Gson();
    /**
     * Keys are URL paths without host or query. The map is used only when typeOf cannot read a
     * concrete type argument from the callback.
     */
    private static final Map<String, Type> PATH_TYPES = new HashMap<>();

    static {
        PATH_TYPES.put(ApiPaths.INIT.getPath(), InitEntity.class);
        PATH_TYPES.put(ApiPaths.PLAY_URL.getPath(), PlayUrlList.class);
        PATH_TYPES.put(ApiPaths.FEED_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.MORE_MEDIA_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.TOPIC_MEDIA_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.SEARCH_KEYWORD.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.TOPIC_LIST.getPath(), TopicList.class);
        PATH_TYPES.put(ApiPaths.RELATED_MEDIA_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.MEDIA_INFO.getPath(), MediaInfo.class);
        PATH_TYPES.put(ApiPaths.CHANNEL_LIST.getPath(), ChannelList.class);
        PATH_TYPES.put(ApiPaths.CP_INFO.getPath(), CpInfo.class);
        PATH_TYPES.put(ApiPaths.CP_MEDIA_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.LIKE_VIDEO.getPath(), BaseEntity.class);
        PATH_TYPES.put(ApiPaths.ATTENTION_CP.getPath(), BaseEntity.class);
        PATH_TYPES.put(ApiPaths.CP_IS_FOLLOW.getPath(), CpIsFollowEntity.class);
        PATH_TYPES.put(ApiPaths.UGC_IS_LIKE.getPath(), UgcIsLike.class);
        PATH_TYPES.put(ApiPaths.FOLLOW_CP_LIST.getPath(), FollowCpListEntity.class);
        PATH_TYPES.put(ApiPaths.FOLLOW_MEDIA_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.USER_MEDIA_LIST.getPath(), MediaList.class);
        PATH_TYPES.put(ApiPaths.USER_INFO.getPath(), UserWrapper.class);
        PATH_TYPES.put(ApiPaths.TOKEN_VALID.getPath(), TokenValidWrapper.class);
        PATH_TYPES.put(ApiPaths.COMMENT_LIST.getPath(), CommentListEntity.class);
        PATH_TYPES.put(ApiPaths.ADD_COMMENT.getPath(), AddCommentEntity.class);
        PATH_TYPES.put(ApiPaths.REPLY_LIST.getPath(), ReplyListEntity.class);
        PATH_TYPES.put(ApiPaths.LIKE_COMMENT.getPath(), BaseEntityOld.class);
        PATH_TYPES.put(ApiPaths.DELETE_COMMENT.getPath(), BaseEntityOld.class);
    }

    private HttpRequester() {
    }

    /**
     * Returns at once. A null callback is allowed, and the result is then dropped.
     */
    public static <T> void request(final String url, final Map<String, String> params, final ResponseCallback<T> callback) {
        TaskRunner.MainThreadRunner.execute(Dispatcher.IO, new Runnable() {
            @Override
            public void run() {
                send(url, params, callback);
            }
        });
    }

    private static <T> void send(String url, Map<String, String> params, final ResponseCallback<T> callback) {
        String path = pathOf(url);
        Pair<Integer, String> response;
        try {
            response = ApiFactoryProvider.getInstance().getClient().post(url, params);
        } catch (IOException | IllegalArgumentException e) {
            fail(callback, -1, "network error", String.valueOf(e.getMessage()), path, hostOf(url));
            return;
        }
        // Any other status, 204 or a redirect for example, is an error, with the body as detail.
        if (response.first != 200) {
            fail(callback, response.first, "http error", response.second, path, hostOf(url));
            return;
        }
        Type type = typeOf(callback, path);
        final Object data;
        try {
            // A String callback gets the raw body without the envelope check, so a body such as
            // {"code":500} still reaches onSuccess.
            if (type == String.class) {
                data = response.second;
            } else {
                JsonElement json = JsonParser.parseString(response.second);
                if (json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    // Example: {"code":401,"msg":"expired"} gives onErrorWithInfo(401, "expired",
                    // "expired", path, host). A body with no "code" field, or one that is not an
                    // object, goes straight to parsing, and a missing or null msg becomes "".
                    if (object.has("code") && object.get("code").getAsInt() != 200) {
                        String msg = object.has("msg") && !object.get("msg").isJsonNull()
                                ? object.get("msg").getAsString() : "";
                        fail(callback, object.get("code").getAsInt(), msg, msg, path, hostOf(url));
                        return;
                    }
                }
                data = GSON.fromJson(json, type);
            }
        } catch (RuntimeException e) {
            fail(callback, -2, "parse error", String.valueOf(e.getMessage()), path, hostOf(url));
            return;
        }
        TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess((T) data);
                }
            }
        });
    }

    private static void fail(final ResponseCallback<?> callback, final int code, final String message,
                             final String detail, final String path, final String host) {
        TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorWithInfo(code, message, detail, path, host);
                }
            }
        });
    }

    /** The callback's type argument for ResponseCallback, else the entity of the path. */
    private static Type typeOf(ResponseCallback<?> callback, String path) {
        if (callback != null) {
            // Walks up from the callback's class to ResponseCallback and takes the first type
            // argument of the nearest parameterized superclass. Example: new
            // ResponseCallback<CommentListEntity>() {} yields CommentListEntity. A type variable
            // such as T is skipped.
            for (Class<?> c = callback.getClass(); c != null && c != ResponseCallback.class; c = c.getSuperclass()) {
                Type s = c.getGenericSuperclass();
                if (s instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) s).getActualTypeArguments()[0];
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                }
            }
        }
        Type type = PATH_TYPES.get(path);
        // With no usable argument and an unknown path, the callback receives the parsed
        // JsonElement tree.
        return type != null ? type : JsonElement.class;
    }

    private static String pathOf(String url) {
        try {
            // A malformed URL (MalformedURLException is an IOException) returns the whole string,
            // so the PATH_TYPES lookup misses.
            return new URL(url).getPath();
        } catch (IOException e) {
            return url;
        }
    }

    private static String hostOf(String url) {
        try {
            // Empty when the URL cannot be parsed.
            return new URL(url).getHost();
        } catch (IOException e) {
            return "";
        }
    }
}
