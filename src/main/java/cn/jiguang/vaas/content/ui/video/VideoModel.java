/*
 * Holds the video page's current media and its related-video list, and issues DataService requests
 * whose callbacks update those objects, the media cache and the presenter. The presenter sets the
 * media first. Each load method then starts its own request keyed by the video or provider id. Its
 * callback either copies fields into the shared objects or reports through presenter methods. A
 * follow toggle is applied locally before the server answers, allows one request at a time through
 * followInProgress, and posts follow events again on error. Provider details are merged with
 * cached values before the follow state is fetched.
 */
package cn.jiguang.vaas.content.ui.video;

import android.text.TextUtils;

import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.follow.FollowListChangeEvent;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.data.entity.CpInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoModel extends BaseModel<VideoPresenter> {

    // 视频信息
    private MediaInfo currentMedia;
    // 相关视频列表
    private List relatedVideos;

    /**
     * Set when a follow toggle request starts and cleared in both its success and error callbacks;
     * while it is true, toggleFollow returns at once.
     */
    boolean followInProgress;

    public VideoModel() {
        super();
        relatedVideos = new ArrayList<MediaInfo>();
        followInProgress = false;
    }

    void setMediaInfo(MediaInfo mediaInfo) {
        this.currentMedia = mediaInfo;
    }

    MediaInfo getMediaInfo() {
        return currentMedia;
    }

    /**
     * Recreates the list if it is null, so callers get a non-null list; loadRelatedList refills
     * this same instance, so a reference kept by the view sees the new items.
     */
    List getRelatedVideos() {
        if (relatedVideos == null) {
            relatedVideos = new ArrayList<MediaInfo>();
        }
        return relatedVideos;
    }

    /**
     * 请求视频信息
     */
    void loadMediaDetail(MediaInfo mediaInfo) {
        // A null media ends the load with no call back to the presenter.
        if (mediaInfo == null) return;

        DataService.instance.getMediaInfo(mediaInfo.getVideo_id(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleMediaInfo((MediaInfo) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                presenter.showErrorMessage(detail);
            }

            // Copies only title, image, create time and share URL into currentMedia instead of
            // replacing it, so fields filled elsewhere, such as the like flag or provider, are
            // kept; currentMedia must be set before the response arrives.
            private void handleMediaInfo(MediaInfo mediaInfo) {
                currentMedia.setTitle(mediaInfo.getTitle());
                currentMedia.setImage(mediaInfo.getImage());
                currentMedia.setCreate_time(mediaInfo.getCreate_time());
                currentMedia.setShare_url(mediaInfo.getShare_url());

                presenter.showMediaInfo(currentMedia);
            }
        });
    }

    /**
     * 请求相关视频列表
     */
    void loadRelatedList(MediaInfo mediaInfo) {
        if (mediaInfo == null) return;

        DataService.instance.getMediaList(mediaInfo.getVideo_id(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleRelatedList((MediaList) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                presenter.showNetworkError(detail);
            }

            private void handleRelatedList(MediaList data) {
                // A null response, a null list or an empty list shows the no-data state and leaves
                // the previous related items untouched.
                if (data == null || data.getData() == null || data.getData().isEmpty()) {
                    presenter.showNoData();
                    return;
                }

                // The same list instance is cleared and refilled rather than replaced.
                if (!relatedVideos.isEmpty()) {
                    relatedVideos.clear();
                }
                relatedVideos.addAll(data.getData());
                presenter.showContent();
            }
        });
    }

    /**
     * 喜欢/不喜欢视频
     */
    void updateLike(MediaInfo mediaInfo) {

        // Logged-out users send nothing; the presenter still toggles the like flag locally.
        if (!JGUser.getInstance().isLogin()) {
            return;
        }
        // Sends the video id with the media's current isLike value; the presenter calls this
        // before flipping that value, so the flag sent is the state before the click.
        DataService.instance.followCp(mediaInfo.getVideo_id(), mediaInfo.getIsLike(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((BaseEntity) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
            }

            private void handleResult(BaseEntity data) {
            }
        });
    }

    /**
     * 获取喜欢状态
     */
    void loadLikeState(final MediaInfo mediaInfo) {
        if (!JGUser.getInstance().isLogin()) {
            return;
        }
        DataService.instance.isUgcLiked(mediaInfo.getVideo_id(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleLikeState((UgcIsLike) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
            }

            private void handleLikeState(UgcIsLike data) {
                // Applies the first entry's like flag only when the list is non-empty and the
                // requested media still equals currentMedia, so an answer for another video is
                // dropped; the updated media is then shown and cached under its video id.
                if (!data.getData().video.isEmpty() && mediaInfo.equals(currentMedia)) {
                    mediaInfo.setIsLike(data.getData().video.get(0).islike);
                    presenter.showMediaInfo(mediaInfo);
                    MediaCache.getInstance().put(mediaInfo.getVideo_id(), mediaInfo);
                }
            }
        });
    }

    /**
     * 获取关注状态
     */
    void loadFollowState(final Provider provider) {
        // A missing provider, an empty id or a logged-out user skips the request and keeps
        // whatever follow flag the provider already has.
        if (provider == null || TextUtils.isEmpty(provider.getId())) {
            return;
        }

        if (!JGUser.getInstance().isLogin()) {
            return;
        }

        DataService.instance.isFollowingCp(provider.getId(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleFollowState((CpIsFollowEntity) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
            }

            private void handleFollowState(CpIsFollowEntity data) {
                // An islike of 1 on the first cp entry means followed, any other value means not
                // followed; the result is cached under the provider id before the view is
                // refreshed.
                if (data.isOk() && data.getData().cp.size() > 0) {
                    provider.setFollowd(data.getData().cp.get(0).islike == 1);
                    MediaCache.getInstance().put(provider.getId(), provider);
                    presenter.showProvider(provider);
                }
            }
        });
    }

    /**
     * 关注/取消关注
     */
    void toggleFollow() {
        // Needs a current media whose provider has a non-empty id.
        if (currentMedia == null || TextUtils.isEmpty(currentMedia.getProvider().getId())) {
            return;
        }

        if (followInProgress) {
            return;
        }
        followInProgress = true;

        final Provider provider = currentMedia.getProvider();
        // followState is the state before the click (1 followed, 0 not) and is what the server
        // receives; e.g. a followed provider sends 1 while listeners are told it is now
        // unfollowed.
        int followState = (provider.isFollowd() ? 1 : 0);
        final Provider newProvider = provider.updateProvider(provider, !provider.isFollowd());
        // The new state is broadcast and shown before the request is sent, so the page reacts at
        // once.
        EventBus.getInstance().post(new FollowChangeEvent(newProvider));
        EventBus.getInstance().post(new FollowListChangeEvent());
        presenter.showProvider(newProvider);

        DataService.instance.unfollowCp(provider.getId(), followState, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((BaseEntity) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                // 请求失败，恢复关注状态
                followInProgress = false;
                // followInProgress is cleared first so the user can retry; the provider posted
                // here is built by updateProvider from the flag that provider holds at this point,
                // and the same two events are sent again.
                Provider restored = provider.updateProvider(provider, !provider.isFollowd());
                EventBus.getInstance().post(new FollowChangeEvent(restored));
                EventBus.getInstance().post(new FollowListChangeEvent());
                presenter.showProvider(restored);
            }

            private void handleResult(BaseEntity data) {
                followInProgress = false;
            }
        });
    }

    /**
     * 获取Provider信息
     */
    void loadProviderInfo(final Provider provider) {
        if (provider == null) {
            return;
        }
        DataService.instance.getCpInfo(provider.getId(), provider.getType(), new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleCpInfo((CpInfo) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
            }

            private void handleCpInfo(CpInfo data) {
                if (data.getData() == null || provider == null) {
                    return;
                }
                // Server values are written onto the caller's Provider object itself; from the
                // presenter this is the provider held by currentMedia.
                provider.setAvatar(data.getData().getAvatar());
                provider.setName(data.getData().getName());
                provider.setFans(data.getData().getFans());
                provider.setVideos(data.getData().getVideos());
                provider.setAword(data.getData().getAword());
                provider.setType(data.getData().getType());

                // Cached values take precedence: the follow flag always, counts only when
                // positive, and fans only above 1. E.g. server fans 3 and cached fans 5 gives 5,
                // while cached fans 1 keeps the server's 3.
                Provider cache = MediaCache.getInstance().get(provider.getId(), Provider.class);
                if (cache != null) {
                    provider.setFollowd(cache.isFollowd());
                    if (cache.getFans() > 1) {
                        provider.setFans(cache.getFans());
                    }
                    if (cache.getFollowNum() > 0) {
                        provider.setFollowNum(cache.getFollowNum());
                    }
                    if (cache.getLikeNum() > 0) {
                        provider.setLikeNum(cache.getLikeNum());
                    }
                    if (cache.getVideos() > 0) {
                        provider.setVideos(cache.getVideos());
                    }
                }

                // A followed provider shows at least one fan: followed with 0 fans becomes 1.
                if (provider.isFollowd() && provider.getFans() < 1) {
                    provider.setFans(1);
                }

                // The merged provider is cached and the page refreshed. loadFollowState then asks
                // the server for the follow flag, which replaces the cached one only if the user
                // is logged in and the reply has entries.
                MediaCache.getInstance().put(provider.getId(), provider);
                presenter.refreshMediaInfo();

                loadFollowState(provider);
            }
        });
    }

}
