/*
 * Turns typed content API calls into HTTP requests: each method builds a string-to-string
 * parameter map, joins a HostProvider host with an ApiPaths entry, and passes both with the
 * caller's callback to HttpRequester.request. Methods with a login check or an empty-argument
 * check report onError(0, "0", message) to the callback and send nothing. Two responses are
 * rewritten before the caller sees them: channel lists lose web-template channels, and the init
 * response has its domain fields cleared. The instance methods serve DataService through one
 * lazily built shared instance, while the static methods at the end serve init, user, token, topic
 * and raw-URL requests without it.
 */
package cn.jiguang.vaas.content.api2;

import android.text.TextUtils;

import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.DeviceUtil;
import cn.jiguang.vaas.content.data.entity.BaseEntityOld;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.CpInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.DomainEntity;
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
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.remote.ApiPaths;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.net.HttpRequester;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.config.app.AppIdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentApiClient implements DataService {
    /**
     * Log tag written with each empty-id rejection below.
     */
    private final String TAG = "JG_DATA_REQUEST";

    /**
     * volatile is required for the double-checked locking in getInstance: without it another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    private volatile static ContentApiClient instance;

    /**
     * Checks once without the lock for the fast path, then again inside the class lock, so two
     * threads racing on first use still create only one instance.
     */
    public static ContentApiClient getInstance() {
        if(instance == null) {
            synchronized (ContentApiClient.class) {
                if(instance == null) {
                    instance = new ContentApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a client.
     */
    private  ContentApiClient() {
    }

    @Override
    public void getUserMedia(Map<String, String> map, ResponseCallback<MediaList> callback) {
        // The caller's map is sent as is; no keys are added or checked here.
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.USER_MEDIA_LIST, map, callback);
    }

    @Override
    public void getComments(String videoId, String lastCommentId, int pg, ResponseCallback<CommentListEntity> callback) {
        // The video keys are added to the base map before signParams is called, so it receives them
        // along with the base parameters.
        Map<String, String> map = CommentRequestParams.getBaseParams();
        map.put("video_id", videoId);
        map.put("last_comment_id", lastCommentId);
        map.put("pg", String.valueOf(pg));

        Map<String,String> params = CommentRequestParams.signParams(map);

        // Unlike the feed calls, this goes to the comment host and sends the signed map rather
        // than the raw one.
        HttpRequester.request(HostProvider.getCommentHost() + ApiPaths.COMMENT_LIST, params, callback);
    }

    @Override
    public void getChannels(int videoType, ResponseCallback<ChannelList> callback) {
        // The caller's callback is wrapped so the list can be filtered first; a null caller
        // callback is tolerated here, and the result is then simply discarded.
        ResponseCallback<ChannelList> wrapperCallback = new ResponseCallback<ChannelList>() {

            // Drops channels using the "web" template before passing the list on
            public void handleChannels(ChannelList entity) {
                List<Channel> entityDataList = entity.getData();
                // When data is null the entity is handed on unchanged. Example: channels with
                // templates "web", "a", "web" become a list holding only the "a" channel, in the
                // same order.
                if (null != entityDataList) {
                    List<Channel> channelList = new ArrayList<>();
                    for (Channel channel : entityDataList) {
                        if (!"web".equals(channel.getTemplate())) {
                            channelList.add(channel);
                        }
                    }
                    // A new list replaces the old one instead of removing in place, so the list
                    // being iterated is not modified during the loop.
                    entity.setData(channelList);
                }

                if (null != callback) {
                    callback.onSuccess(entity);
                }
            }

            // Errors pass straight through; this wrapper does not override onErrorWithInfo, unlike
            // the one in fetchInitConfig.
            @Override
            public void onError(int code, String message, String detail) {
                if (null != callback) {
                    callback.onError(code, message, detail);
                }
            }

            @Override
            public void onSuccess(ChannelList data) {
                handleChannels(data);
            }
        };

        Map<String,String> params = new HashMap<String, String>();
        params.put("video_type", String.valueOf(videoType));

        HttpRequester.request(HostProvider.getContentHost() + ApiPaths.CHANNEL_LIST, params, wrapperCallback);

    }

    @Override
    public void getMediaListByType(String channelId, int loadType, ResponseCallback<MediaList> callback) {
        // A null or empty id is rejected before any request; callback must be non-null here, since
        // onError is called on it directly.
        if (TextUtils.isEmpty(channelId)) {
            Logger.log(TAG,"channelId id 不能为空 ！！！");
            callback.onError(0, "0", "channelId id 不能为空 ！！！");
            return;
        }

        Map<String,String> params = new HashMap<String, String>();
        params.put("load_type", String.valueOf(loadType));
        params.put("channel_id", channelId);

        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.FEED_LIST, params, callback);
    }

    @Override
    public void getMediaList(String videoId, ResponseCallback<MediaList> callback) {
        if (TextUtils.isEmpty(videoId)) {
            Logger.log(TAG,"videoId 不能为空 ！！！");
            callback.onError(0, "0", "videoId 不能为空 ！！！");
            return;
        }

        Map<String,String> params = new HashMap<String, String>();
        params.put("id", videoId);

        // Related media come from the content host, while most other lookups in this class use the
        // service host.
        HttpRequester.request(HostProvider.getContentHost() + ApiPaths.RELATED_MEDIA_LIST,params,callback);

    }

    @Override
    public void getTopicMedia(int type, int count, String channelId, ResponseCallback<MediaList> callback) {
        Map<String, String> params = new HashMap<>();
        // The device udid is sent with every topic request.
        params.put("udid", DeviceUtil.getInstance().getUdid());

        // Any type other than 0 or 1 falls back to 0, e.g. type 5 is sent as "0".
        if (type != 0 && type != 1) {
            type = 0;
        }
        params.put("type", type + "");

        // count is clamped into 1..8: 0 or -3 becomes 1, 12 becomes 8, and 5 is sent as 5.
        if (count < 1) {
            count = 1;
        }
        if (count > 8) {
            count = 8;
        }
        params.put("num", count + "");

        // channel_id is left out of the map when empty, rather than sent blank.
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channel_id", channelId);
        }

        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.TOPIC_MEDIA_LIST, params, callback);
    }

    @Override
    public void getMoreMedia(String channelId, int loadType, ResponseCallback<MediaList> callback) {
        Map<String, String> params = new HashMap<>();
        // prid carries the app id from AppIdProvider.
        params.put("prid", AppIdProvider.getAppId());
        // loadType 3 is sent as load_type 2 with page size 1; every other loadType keeps its value
        // with page size 8. E.g. (ch, 3) sends sz=1, load_type=2, while (ch, 1) sends sz=8,
        // load_type=1.
        if (loadType == 3) {
            params.put("sz", String.valueOf(1));
            loadType = 2;
        } else {
            params.put("sz", String.valueOf(8));
        }
        params.put("load_type", String.valueOf(loadType));
        params.put("channel_id", channelId);

        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.MORE_MEDIA_LIST, params, callback);
    }

    @Override
    public void getMediaInfo(String videoId, ResponseCallback<MediaInfo> callback) {
        if (TextUtils.isEmpty(videoId)) {
            Logger.log(TAG,"videoId 不能为空 ！！！");
            callback.onError(0, "0", "videoId 不能为空 ！！！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id",videoId);

        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.MEDIA_INFO, params, callback);
    }

    @Override
    public void searchMedia(Map<String, String> map, ResponseCallback<MediaList> callback) {
        // Same endpoint as the five-argument searchMedia, but the caller supplies every parameter,
        // including any page size.
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.SEARCH_KEYWORD, map, callback);
    }

    @Override
    public void getCpInfo(String cpId, int cpType, ResponseCallback<CpInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", cpId);
        params.put("cp_type", String.valueOf(cpType));
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.CP_INFO, params, callback);
    }

    @Override
    public void getFeedMedia(String cpId, int type, int page, int sz, ResponseCallback<MediaList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", cpId);
        // Numbers are sent as decimal strings; page and size are passed through without range
        // checks.
        params.put("sz", sz + "");
        params.put("pg", page + "");
        params.put("video_type", type + "");
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.CP_MEDIA_LIST, params, callback);
    }

    @Override
    public void unfollowCp(String cpId, int followed, ResponseCallback<BaseEntity> callback) {
        // Login-gated: a logged-out user gets onError(0, "0", "please login first！") and no
        // request is made. The same guard opens every follow, like, follow-status and
        // followed-list method below.
        JGUser user = JGUser.getInstance();
        if (!user.isLogin()) {
            callback.onError(0, "0", "please login first！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", cpId);
        // followed is sent unchanged as is_del. followCp sends the same three keys to a
        // different path.
        params.put("is_del", followed + "");
        params.put("user_hash", JGUser.getInstance().getUserHash());
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.ATTENTION_CP, params, callback);
    }

    @Override
    public void followCp(String videoId, int liked, ResponseCallback<BaseEntity> callback) {
        JGUser user = JGUser.getInstance();
        if (!user.isLogin()) {
            callback.onError(0, "0", "please login first！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        // liked is sent unchanged as is_del, together with the video id, to the video-like path.
        params.put("is_del", liked + "");
        params.put("user_hash", JGUser.getInstance().getUserHash());
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.LIKE_VIDEO, params, callback);
    }

    @Override
    public void isFollowingCp(String cpIds, ResponseCallback<CpIsFollowEntity> callback) {
        JGUser user = JGUser.getInstance();
        if (!user.isLogin()) {
            callback.onError(0, "0", "please login first！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // ids is sent as a single string exactly as the caller formatted it.
        params.put("ids", cpIds);
        params.put("user_hash", JGUser.getInstance().getUserHash());
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.CP_IS_FOLLOW, params, callback);
    }

    @Override
    public void isUgcLiked(String videoIds, ResponseCallback<UgcIsLike> callback) {
        JGUser user = JGUser.getInstance();
        if (!user.isLogin()) {
            callback.onError(0, "0", "please login first！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("ids", videoIds);
        params.put("user_hash", JGUser.getInstance().getUserHash());
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.UGC_IS_LIKE, params, callback);
    }

    @Override
    public void getFollowedCps(int page, int pageSize, ResponseCallback<FollowCpListEntity> callback) {
        JGUser user = JGUser.getInstance();
        if (!user.isLogin()) {
            callback.onError(0, "0", "please login first！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_hash", JGUser.getInstance().getUserHash());
        params.put("sz", pageSize + "");
        params.put("pg", page + "");

        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.FOLLOW_CP_LIST, params, callback);
    }

    @Override
    public void getFollowedVideos(int page, int pageSize, ResponseCallback<MediaList> callback) {
        JGUser user = JGUser.getInstance();
        if (!user.isLogin()) {
            callback.onError(0, "0", "please login first！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_hash", JGUser.getInstance().getUserHash());
        params.put("pg", page + "");
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.FOLLOW_MEDIA_LIST, params, callback);

    }

    @Override
    public void getPlayUrls(String id, ResponseCallback<PlayUrlList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        HttpRequester.request(HostProvider.getPlayHost() + ApiPaths.PLAY_URL.getPath(), params, callback);
    }

    @Override
    public void addComment(Map<String, String> map, ResponseCallback<AddCommentEntity> callback) {
        // With no callback there is nowhere to report a result, so the call returns silently
        // without a request. The same two guards open getReplies, likeComment and deleteComment.
        if (callback == null) {
            return;
        }

        // A null or empty map is reported as "params is null"; otherwise the map is sent
        // unchanged, without the signing that getComments applies.
        if (map == null || map.isEmpty()) {
            callback.onError(0, "0", "params is null");
            return;
        }

        HttpRequester.request(HostProvider.getCommentHost() + ApiPaths.ADD_COMMENT, map, callback);
    }

    @Override
    public void getReplies(Map<String, String> map, ResponseCallback<ReplyListEntity> callback) {
        if (callback == null) {
            return;
        }

        if (map == null || map.isEmpty()) {
            callback.onError(0, "0", "params is null");
            return;
        }

        HttpRequester.request(HostProvider.getCommentHost() + ApiPaths.REPLY_LIST, map, callback);
    }

    @Override
    public void likeComment(Map<String, String> map, ResponseCallback<BaseEntityOld> callback) {
        if (callback == null) {
            return;
        }

        if (map == null || map.isEmpty()) {
            callback.onError(0, "0", "params is null");
            return;
        }

        HttpRequester.request(HostProvider.getCommentHost() + ApiPaths.LIKE_COMMENT, map, callback);
    }

    @Override
    public void deleteComment(Map<String, String> map, ResponseCallback<BaseEntityOld> callback) {
        if (callback == null) {
            return;
        }

        if (map == null || map.isEmpty()) {
            callback.onError(0, "0", "params is null");
            return;
        }

        HttpRequester.request(HostProvider.getCommentHost() + ApiPaths.DELETE_COMMENT, map, callback);
    }


    @Override
    public void searchMedia(String keywords, int videoType, String categoryIds, int page, ResponseCallback<MediaList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword",keywords);
        params.put("video_type",videoType + "");
        params.put("category_ids",categoryIds);
        params.put("pg", page + "");
        // Page size is fixed at 10 for this overload; keyword and category_ids are put into the
        // map even when null.
        params.put("sz", "10");
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.SEARCH_KEYWORD, params, callback);
    }

    /**
     * Static and independent of the client instance.
     */
    public static void fetchInitConfig(Map<String, String> map, final ResponseCallback<InitEntity> callback) {
        ResponseCallback<InitEntity> wrapperCallback = new ResponseCallback<InitEntity>() {

            // Domain fields are cleared before the entity is handed on
            public void handleInitEntity(InitEntity entity) {
                // On success the caller never sees these four domains; the rest of the
                // DomainEntity, such as play, game, search and topic settings, reaches it.
                DomainEntity domainEntity = entity.getData();
                domainEntity.setService_domain(null);
                domainEntity.setReport_domain(null);
                domainEntity.setAd_domain(null);
                domainEntity.setInit_domain(null);

                callback.onSuccess(entity);
            }

            @Override
            public void onError(int code, String message, String detail) {
                callback.onError(code, message, detail);
            }

            // Both error forms are forwarded, so callers relying on path and host details still
            // receive them.
            @Override
            public void onErrorWithInfo(int code, String message, String detail, String path, String host) {
                callback.onErrorWithInfo(code, message, detail, path, host);
            }

            @Override
            public void onSuccess(InitEntity data) {
                handleInitEntity(data);
            }
        };

        HttpRequester.request(HostProvider.getInitHost() + ApiPaths.INIT.getPath(), map, wrapperCallback);
    }

    public static void fetchUserInfo(Map<String, String> params, ResponseCallback<UserWrapper> callback) {
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.USER_INFO, params, callback);
    }

    public static void validateToken(Map<String, String> params, ResponseCallback<TokenValidWrapper> callback) {
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.TOKEN_VALID, params, callback);
    }

    public static void fetchTopicList(Map<String, String> params, ResponseCallback<TopicList> callback) {
        HttpRequester.request(HostProvider.getServiceHost() + ApiPaths.TOPIC_LIST, params, callback);
    }

    /**
     * No HostProvider host is prepended: url must already be complete, and the response is
     * delivered as a String.
     */
    public static void requestUrl(String url, Map<String, String> params, ResponseCallback<String> callback) {
        HttpRequester.request(url, params, callback);
    }
}
