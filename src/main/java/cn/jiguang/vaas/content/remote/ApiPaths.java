/*
 * Resolves every path once, when the class first loads, from the Endpoints that ApiFactoryProvider
 * supplies. Callers then read the constants by the names the data calls use, which often differ
 * from the registry's method names.
 */
package cn.jiguang.vaas.content.remote;

import cn.jiguang.vaas.content.api.ApiFactoryProvider;
import cn.jiguang.vaas.content.api.ApiPath;
import cn.jiguang.vaas.content.api.Endpoints;

/** The content service's paths by the name each call uses, taken from the endpoint registry. */
public final class ApiPaths {

    /**
     * Declared before the paths because static fields initialise in order; the provider must
     * already return its endpoints when this class first loads.
     */
    private static final Endpoints ENDPOINTS = ApiFactoryProvider.getInstance().getEndpoints();

    public static final ApiPath INIT = ENDPOINTS.appInit();
    public static final ApiPath PLAY_URL = ENDPOINTS.playVideo();
    public static final ApiPath FEED_LIST = ENDPOINTS.videoFeed();
    /**
     * The constant names and the registry names differ, e.g. MORE_MEDIA_LIST reads ugcFeed and
     * USER_MEDIA_LIST reads likedVideoList, so trace a call by the registry name.
     */
    public static final ApiPath MORE_MEDIA_LIST = ENDPOINTS.ugcFeed();
    public static final ApiPath TOPIC_MEDIA_LIST = ENDPOINTS.choiceList();
    public static final ApiPath SEARCH_KEYWORD = ENDPOINTS.searchVideos();
    public static final ApiPath TOPIC_LIST = ENDPOINTS.topicList();
    public static final ApiPath RELATED_MEDIA_LIST = ENDPOINTS.relatedVideos();
    public static final ApiPath MEDIA_INFO = ENDPOINTS.videoDetail();
    public static final ApiPath CHANNEL_LIST = ENDPOINTS.channelList();
    public static final ApiPath CP_INFO = ENDPOINTS.cpInfo();
    public static final ApiPath CP_MEDIA_LIST = ENDPOINTS.cpVideos();
    public static final ApiPath LIKE_VIDEO = ENDPOINTS.likeVideo();
    public static final ApiPath ATTENTION_CP = ENDPOINTS.attentionCp();
    public static final ApiPath CP_IS_FOLLOW = ENDPOINTS.isAttention();
    public static final ApiPath UGC_IS_LIKE = ENDPOINTS.isLiked();
    public static final ApiPath FOLLOW_CP_LIST = ENDPOINTS.myFollows();
    public static final ApiPath FOLLOW_MEDIA_LIST = ENDPOINTS.followVideo();
    public static final ApiPath USER_MEDIA_LIST = ENDPOINTS.likedVideoList();
    public static final ApiPath USER_INFO = ENDPOINTS.communityLogin();
    public static final ApiPath TOKEN_VALID = ENDPOINTS.checkToken();
    public static final ApiPath COMMENT_LIST = ENDPOINTS.commentList();
    public static final ApiPath ADD_COMMENT = ENDPOINTS.addComment();
    public static final ApiPath REPLY_LIST = ENDPOINTS.replyList();
    public static final ApiPath LIKE_COMMENT = ENDPOINTS.likeComment();
    public static final ApiPath DELETE_COMMENT = ENDPOINTS.deleteComment();
    public static final ApiPath REPORT = ENDPOINTS.jlog();

    /**
     * No instances; only the constants are used.
     */
    private ApiPaths() {
    }
}
