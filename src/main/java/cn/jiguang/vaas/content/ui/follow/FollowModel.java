/*
 * Keeps the state of the followed-creators feed and fetches its data through DataService, handing
 * each result to the FollowPresenter. Each load returns at once when the user is signed out or
 * when its loading flag is set, and both callbacks clear that flag. A page of media goes from
 * loadMedia, which marks every provider as followed, to loadLikeStatus, which fetches like flags
 * for the whole page in one request and then calls showMediaList. selectPosition tracks the
 * current item in mediaList, with positions counted from 1.
 */
package cn.jiguang.vaas.content.ui.follow;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.user.JGUser;

import java.util.ArrayList;
import java.util.List;

public class FollowModel extends BaseModel<FollowPresenter> {

    /**
     * 关注
     */
    boolean isFollowLoading = false;
    /**
     * 媒体
     */
    int page = 1;
    boolean isMediaLoading = false;
    boolean hasMoreMedia = false;

    // 媒体列表
    List<MediaInfo> mediaList = new ArrayList<>();
    // 关注媒体列表
    List<Provider> providerList = new ArrayList<>();

    public void selectPosition(int current) {
        // Positions past the list are ignored, so current may be at most mediaList.size(); with 3
        // items, 4 returns here and 3 selects the item at index 2.
        if (!(current - 1 < mediaList.size())) {
            return;
        }
        this.currentPosition = current;
        // At position 0 or below, the presenter gets the previous currentMedia before it is
        // cleared.
        if (current < 1) {
            presenter.onMediaSelected(currentPosition, currentMedia);
            currentMedia = null;
            return;
        }
        // maxPosition keeps the furthest position reached, so moving back never lowers it.
        if (this.maxPosition < this.currentPosition) {
            this.maxPosition = this.currentPosition;
        }
        this.currentMedia = mediaList.get(current - 1);
        presenter.onMediaSelected(currentPosition, currentMedia);
    }

    /**
     * currentPosition stays -1 until the first selection.
     */
    private int currentPosition = -1, maxPosition = 0;
    MediaInfo currentMedia;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getPage() {
        return page;
    }

    /**
     * 加载关注的媒体
     */
    void loadFollowProviders() {
        // 用户是否登录？
        if (!JGUser.getInstance().isLogin()) {
            return;
        }
        // A second call while a request is in flight is dropped; the flag is cleared on success
        // and on error, so a failure does not block later loads.
        if (isFollowLoading) {
            return;
        }
        isFollowLoading = true;
        // Only the first page of 5 followed creators is requested.
        DataService.instance.getFollowedCps(1, 5, new ResponseCallback() {
            public void onFollowCpsLoaded(FollowCpListEntity data) {
                presenter.showFollowCps(data);
                isFollowLoading = false;
            }

            @Override
            public void onError(int code, String message, String detail) {
                isFollowLoading = false;
            }

            @Override
            public void onSuccess(Object o) {
                onFollowCpsLoaded((FollowCpListEntity) o);
            }
        });
    }

    /**
     * 加载关注媒体的动态
     */
    public void loadMedia() {
        // 用户是否登录？
        if (!JGUser.getInstance().isLogin()) {
            return;
        }
        if (isMediaLoading) {
            return;
        }
        isMediaLoading = true;
        // A load of page 1 resets hasMoreMedia before the request.
        if (page == 1) {
            hasMoreMedia = false;
        }
        // Asks for 20 items of the page held in the page field; this method does not change that
        // field.
        DataService.instance.getFollowedVideos(page, 20, new ResponseCallback() {
            public void onMediaPageLoaded(MediaList data) {
                isMediaLoading = false;
                // An empty answer shows a message and never reaches showMediaList.
                if (data == null || data.getData() == null) {
                    presenter.showMessage("暂无数据，请稍后再试");
                    return;
                }
                // Every item in this feed comes from a followed creator, so its provider is marked
                // followed without asking the server.
                for (MediaInfo mediaInfo : data.getData()) {
                    if (mediaInfo.getProvider() != null) {
                        mediaInfo.getProvider().setFollowd(true);
                    }
                }
                // loadLikeStatus ends in showMediaList on every path, including on error.
                loadLikeStatus(data.getData());
            }

            @Override
            public void onError(int code, String message, String detail) {
                isMediaLoading = false;
                presenter.showMessage("网络错误，请稍后再试");
            }

            @Override
            public void onSuccess(Object o) {
                onMediaPageLoaded((MediaList) o);
            }
        });
    }

    /**
     * 点赞或取消点赞
     */
    void toggleLike(MediaInfo info) {
        if (!JGUser.getInstance().isLogin()) {
            return;
        }
        // Sends the video id and its current isLike flag; both callbacks are empty, so the local
        // flag is not changed here.
        DataService.instance.followCp(info.getVideo_id(), info.getIsLike(), new ResponseCallback() {
                    public void onLikeDone(BaseEntity data) {
                    }

                    @Override
                    public void onError(int code, String message, String detail) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onLikeDone((BaseEntity) o);
                    }
                }
        );
    }

    /**
     * 加载评论
     */
    public void loadComments(final MediaInfo info) {
        // Fetches the first page of comments with an empty second argument; only the comment count
        // is used.
        DataService.instance.getComments(info.getVideo_id(), "", 1, new ResponseCallback() {
                    public void onCommentsLoaded(final CommentListEntity data) {
                        if (data.getData() != null && data.getData().getComments() != null) {
                            info.setComment_num(data.getData().getComment_num());
                            // indexOf looks in the field mediaList and gives -1 when info is not
                            // in it.
                            presenter.notifyCommentChanged(mediaList.indexOf(info));
                        }
                    }

                    @Override
                    public void onError(int code, String message, String detail) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        onCommentsLoaded((CommentListEntity) o);
                    }
                }
        );
    }

    /**
     * 更新点赞数据
     */
    public void loadLikeStatus(final List<MediaInfo> mediaList) {
        // When signed out, or for a null or empty list, the list is still shown, without like
        // flags.
        if (!JGUser.getInstance().isLogin() || mediaList == null || mediaList.size() < 1) {
            presenter.showMediaList(mediaList);
            return;
        }
        // Ids are joined with commas and no trailing comma: ids a, b and c give "a,b,c".
        StringBuilder videoIdList = new StringBuilder();
        for (int i = 0; i < mediaList.size(); i++) {
            // 构建一组视频请求状态
            videoIdList.append(mediaList.get(i).getVideo_id());
            if (i != mediaList.size() - 1) {
                videoIdList.append(",");
            }
        }
        DataService.instance.isUgcLiked(videoIdList.toString(), new ResponseCallback() {
            public void onLikeStatusLoaded(UgcIsLike data) {
                // Flags are matched by position and applied only when the answer has at least one
                // entry per item; otherwise the list is shown unchanged.
                if (data.getData() != null && !data.getData().video.isEmpty()
                        && data.getData().video.size() >= mediaList.size()) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        mediaList.get(i).setIsLike(data.getData().video.get(i).islike);
                    }
                }
                presenter.showMediaList(mediaList);
            }

            @Override
            public void onError(int code, String message, String detail) {
                // On error the page is still shown, without like flags, so the feed is not left
                // waiting.
                presenter.showMediaList(mediaList);
            }

            @Override
            public void onSuccess(Object o) {
                onLikeStatusLoaded((UgcIsLike) o);
            }
        });
    }
}
