/*
 * Maps each Endpoints method to a fixed server path plus its login and cache flags. Every call
 * builds a new ApiEndpoint, and that constructor writes the flags into ApiEndpoint's static map.
 * So ApiEndpoint.isLoginRequired and isCacheEnabled only know a path after its method here has run
 * at least once, and before that they return false. Repeated calls write the same values again.
 */
package cn.jiguang.vaas.content.api;

public class DefaultEndpoints implements Endpoints {

    @Override
    public ApiPath appInit() {
        // Six paths are built with caching on: /boot/appinit, /video/play, /video/feed,
        // /video/ugcfeed, /community/login and /video/getchannel. Every other method passes false
        // for the cache flag.
        return new ApiEndpoint("/boot/appinit", true, true);
    }

    @Override
    public ApiPath playVideo() {
        return new ApiEndpoint("/video/play", true, true);
    }

    @Override
    public ApiPath videoFeed() {
        return new ApiEndpoint("/video/feed", true, true);
    }

    @Override
    public ApiPath ugcFeed() {
        return new ApiEndpoint("/video/ugcfeed", true, true);
    }

    @Override
    public ApiPath choiceList() {
        return new ApiEndpoint("/video/getchoice", true, false);
    }

    @Override
    public ApiPath searchVideos() {
        return new ApiEndpoint("/video/search", true, false);
    }

    @Override
    public ApiPath topicList() {
        return new ApiEndpoint("/video/topiclist", true, false);
    }

    @Override
    public ApiPath albumVideos() {
        return new ApiEndpoint("/video/albumvideo", true, false);
    }

    @Override
    public ApiPath detailFeed() {
        // /video/detailfeed and /video/detail are separate keys in the flag map, because lookups
        // match the whole path string and not a prefix.
        return new ApiEndpoint("/video/detailfeed", true, false);
    }

    @Override
    public ApiPath subFeed() {
        return new ApiEndpoint("/video/subfeed", true, false);
    }

    @Override
    public ApiPath communityLogin() {
        return new ApiEndpoint("/community/login", true, true);
    }

    @Override
    public ApiPath checkToken() {
        return new ApiEndpoint("/community/checktoken", true, false);
    }

    @Override
    public ApiPath attentionCp() {
        return new ApiEndpoint("/community/attentioncp", true, false);
    }

    @Override
    public ApiPath likeVideo() {
        return new ApiEndpoint("/community/likevideo", true, false);
    }

    @Override
    public ApiPath isAttention() {
        return new ApiEndpoint("/community/isattention", true, false);
    }

    @Override
    public ApiPath isLiked() {
        return new ApiEndpoint("/community/islike", true, false);
    }

    @Override
    public ApiPath myFollows() {
        return new ApiEndpoint("/community/myfollows", true, false);
    }

    @Override
    public ApiPath likedVideoList() {
        return new ApiEndpoint("/community/like/videolist", true, false);
    }

    @Override
    public ApiPath followVideo() {
        return new ApiEndpoint("/community/followvideo", true, false);
    }

    @Override
    public ApiPath fans() {
        return new ApiEndpoint("/community/getfans", true, false);
    }

    @Override
    public ApiPath relatedVideos() {
        return new ApiEndpoint("/video/relation", true, false);
    }

    @Override
    public ApiPath videoDetail() {
        return new ApiEndpoint("/video/detail", true, false);
    }

    @Override
    public ApiPath channelList() {
        return new ApiEndpoint("/video/getchannel", true, true);
    }

    @Override
    public ApiPath cpInfo() {
        return new ApiEndpoint("/video/cpinfo", true, false);
    }

    @Override
    public ApiPath cpVideos() {
        // This is the only path here with a v2 segment, so a lookup by path must include it to
        // find the flags.
        return new ApiEndpoint("/video/v2/cpvideos", true, false);
    }

    @Override
    public ApiPath videoUpdate() {
        return new ApiEndpoint("/video/videoupdate", true, false);
    }

    @Override
    public ApiPath cpIds() {
        return new ApiEndpoint("/video/getcpids", true, false);
    }

    @Override
    public ApiPath commentList() {
        // The five /comment paths and /jlog are the only ones built with login not required; every
        // other method passes true.
        return new ApiEndpoint("/comment/commentlist", false, false);
    }

    @Override
    public ApiPath addComment() {
        return new ApiEndpoint("/comment/addcomment", false, false);
    }

    @Override
    public ApiPath likeComment() {
        return new ApiEndpoint("/comment/like", false, false);
    }

    @Override
    public ApiPath deleteComment() {
        return new ApiEndpoint("/comment/delcomment", false, false);
    }

    @Override
    public ApiPath replyList() {
        return new ApiEndpoint("/comment/replylist", false, false);
    }

    @Override
    public ApiPath setUserTag() {
        return new ApiEndpoint("/video/setusertag", true, false);
    }

    /**
     * All paths returned here are distinct, so no method's flags overwrite another's in the shared
     * static map.
     */
    @Override
    public ApiPath jlog() {
        return new ApiEndpoint("/jlog", false, false);
    }


}
