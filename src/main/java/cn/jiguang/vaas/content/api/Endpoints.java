/*
 * Lists the server operations as no-argument methods, each returning its ApiPath. Callers get an
 * implementation through ApiFactory.getEndpoints, so the concrete path strings and their login and
 * cache flags are set by the implementation, not here.
 */
package cn.jiguang.vaas.content.api;

public interface Endpoints {

    ApiPath appInit();

    ApiPath playVideo();

    ApiPath videoFeed();

    ApiPath ugcFeed();

    ApiPath choiceList();

    ApiPath searchVideos();

    ApiPath topicList();

    ApiPath albumVideos();

    ApiPath detailFeed();

    ApiPath subFeed();

    ApiPath communityLogin();

    ApiPath checkToken();

    ApiPath attentionCp();

    ApiPath likeVideo();

    ApiPath isAttention();

    ApiPath isLiked();

    ApiPath myFollows();

    ApiPath likedVideoList();

    ApiPath followVideo();

    ApiPath fans();

    ApiPath relatedVideos();

    ApiPath videoDetail();

    ApiPath channelList();

    ApiPath cpInfo();

    ApiPath cpVideos();

    ApiPath videoUpdate();

    ApiPath cpIds();

    ApiPath commentList();

    ApiPath addComment();

    ApiPath likeComment();

    ApiPath deleteComment();

    ApiPath replyList();

    ApiPath setUserTag();

    ApiPath jlog();

}
