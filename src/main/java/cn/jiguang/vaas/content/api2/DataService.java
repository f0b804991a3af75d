/*
 * Declares the asynchronous content operations: channels, media lists and details, search, creator
 * info, following, likes, play URLs and comments. Each method returns void and delivers its typed
 * result through a ResponseCallback. The shared instance constant is set when the interface is
 * first initialized. It goes through the ApiFactoryProvider singleton, so first use of that
 * constant also builds the provider and its DefaultApiFactory delegate.
 */
package cn.jiguang.vaas.content.api2;

import cn.jiguang.vaas.content.api.ApiFactoryProvider;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.data.entity.BaseEntityOld;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.CpInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.PlayUrlList;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.entity.comment.AddCommentEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.entity.comment.ReplyListEntity;
import cn.jiguang.vaas.content.callback.ResponseCallback;

import java.util.Map;

public interface DataService {

	/**
	 * Evaluated once, at interface initialization. With DefaultApiFactory as the provider's
	 * delegate, it holds ContentApiClient.getInstance().
	 */
	DataService instance = ApiFactoryProvider.getInstance().getService();

	void getChannels(int videoType, ResponseCallback<ChannelList> callback);

	void getMediaListByType(String channelId, int loadType, ResponseCallback<MediaList> callback);

	void getMediaList(String videoId, ResponseCallback<MediaList> callback);

	void getMoreMedia(String channelId, int loadType, ResponseCallback<MediaList> callback);

	void getMediaInfo(String videoId, ResponseCallback<MediaInfo> callback);

	/**
	 * One of two searchMedia overloads: this one passes the raw request fields as a map. The other
	 * takes keywords, video type, category ids and page as separate arguments.
	 */
	void searchMedia(Map<String, String> params, ResponseCallback<MediaList> callback);

	void getCpInfo(String cpId, int cpType, ResponseCallback<CpInfo> callback);

	void getTopicMedia(int type, int count, String channelId, ResponseCallback<MediaList> callback);

	void getFeedMedia(String cpId, int type, int page, int sz, ResponseCallback<MediaList> callback);

	void followCp(String videoId, int liked, ResponseCallback<BaseEntity> callback);

	void unfollowCp(String cpId, int followed, ResponseCallback<BaseEntity> callback);

	void isFollowingCp(String cpIds, ResponseCallback<CpIsFollowEntity> callback);

	void isUgcLiked(String videoIds, ResponseCallback<UgcIsLike> callback);

	void getFollowedCps(int page, int pageSize, ResponseCallback<FollowCpListEntity> callback);

	void getFollowedVideos(int page, int pageSize, ResponseCallback<MediaList> callback);


	void getPlayUrls(String id, ResponseCallback<PlayUrlList> callback);

	/**
	 * Comments are paged by the last comment id and a page number.
	 */
	void getComments(String videoId, String lastCommentId, int pg, ResponseCallback<CommentListEntity> callback);

	/**
	 * Adding, deleting and liking comments and listing replies take their request fields as a
	 * string map. Delete and like report through BaseEntityOld, while follow and unfollow use
	 * BaseEntity.
	 */
	void addComment(Map<String, String> params, ResponseCallback<AddCommentEntity> callback);

	void getReplies(Map<String, String> params, ResponseCallback<ReplyListEntity> callback);

	void deleteComment(Map<String, String> params, ResponseCallback<BaseEntityOld> callback);

	void likeComment(Map<String, String> params, ResponseCallback<BaseEntityOld> callback);

	void searchMedia(String keywords, int videoType, String categoryIds, int page, ResponseCallback<MediaList> callback);

	void getUserMedia(Map<String, String> params, ResponseCallback<MediaList> callback);

}
