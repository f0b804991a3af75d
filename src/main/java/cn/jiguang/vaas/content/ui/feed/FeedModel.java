/*
 * Loads one channel's feed through DataService, marks each item's provider as followed or not for
 * a signed-in user, and keeps the items, the selected position and the current item for
 * FeedPresenter. A page request goes through requestPage, then loadFollowStatus, then
 * applyMediaList, which replaces or extends the list and tells the presenter which range changed.
 * The loading flag lets only one page request run at a time. Selection, like and follow changes
 * all work on the same list, and the update methods return the changed index or -1.
 */
package cn.jiguang.vaas.content.ui.feed;

import android.text.TextUtils;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.follow.FollowListChangeEvent;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.remote.ApiPaths;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;
import cn.jiguang.vaas.content.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class FeedModel extends BaseModel<FeedPresenter> {

    /**
     * Must be set before any load; without it requestPage only logs and returns.
     */
    Channel channel;

    /**
     * Raw list: entries that are not MediaInfo are allowed, so every reader checks with
     * instanceof.
     */
    List mediaItems = new ArrayList();
    private boolean loading = false;
    /**
     * -1 until a position is selected.
     */
    private int currentPosition = -1;
    /**
     * Highest non-negative position ever selected; negative selections never lower it.
     */
    private int maxPosition = 0;


    MediaInfo currentMedia;

    protected List getMediaItems() {
        if (mediaItems == null) {
            mediaItems = new ArrayList();
        }
        return mediaItems;
    }

    public void refresh() {
        requestPage(2);
    }

    public void reload() {
        requestPage(1);
    }

    public void loadMore() {
        requestPage(0);
    }

    /**
     * loadType 2 is a refresh, 1 a reload and 0 a load of more; applyMediaList relies on these
     * three values.
     */
    private void requestPage(final int loadType) {
        if (channel == null) {
            Logger.log("JGFeedModel", "频道数据为空");
            return;
        }
        // A second call while a request is out is dropped, not queued, so a refresh during a
        // load-more is lost.
        if (loading) {
            return;
        }
        // Cleared in both onResult and onError, so every answer unblocks the next request.
        loading = true;
        DataService.instance.getMediaListByType(channel.getId(), loadType, new ResponseCallback() {
            public void onResult(MediaList mediaList) {
                loading = false;
                if (mediaList == null || mediaList.getData() == null || mediaList.getData().size() <= 0) {
                    presenter.showToast("没有更多数据了");
                    presenter.hideLoading(LoadingView.Type.NODATA);
                    ReportManager.getInstance().reportLoad(0, 0, ApiPaths.FEED_LIST.getPath());
                } else {
                    // The list is applied only after the follow statuses come back, or fail, so
                    // the presenter sees the items once.
                    loadFollowStatus(loadType, mediaList.getData());
                    ReportManager.getInstance().reportLoad(0, mediaList.getData().size(), ApiPaths.FEED_LIST.getPath());
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                loading = false;
                presenter.hideLoading(LoadingView.Type.NONET);
                // Code 204 gets its own message; every other error shows the server's detail.
                presenter.showToast(
                        code == 204 ? "你刷的太快了" : detail
                );
                ReportManager.getInstance().reportLoad(0, 0, ApiPaths.FEED_LIST.getPath());
            }

            @Override
            public void onSuccess(Object o) {
                onResult((MediaList) o);
            }
        });
    }

    /**
     * Refresh and reload replace the list and report range 0..n; load-more appends, e.g. 10 items
     * plus 5 new gives showFeedResult(false, 10, 5). Any other loadType changes nothing.
     */
    private void applyMediaList(int loadType, List<MediaInfo> items) {
        if (loadType == 2 || loadType == 1) {
            getMediaItems().clear();
            getMediaItems().addAll(items);
            presenter.showFeedResult(true, 0, items.size());
        } else if (loadType == 0) {
            int pos = getMediaItems().size();
            getMediaItems().addAll(items);
            presenter.showFeedResult(false, pos, items.size());
        }
    }


    /**
     * Positions at or past the list size are ignored entirely; a negative position is accepted.
     */
    public void selectPosition(int newPos) {
        if (newPos < mediaItems.size()) {
            currentPosition = newPos;
            if (newPos >= 0) {
                if (maxPosition < currentPosition) {
                    maxPosition = currentPosition;
                }
                if (mediaItems.get(newPos) instanceof MediaInfo) {
                    currentMedia = (MediaInfo) mediaItems.get(newPos);
                    presenter.playFeedItem(currentPosition, currentMedia);
                } else {
                    currentMedia = null;
                    presenter.playFeedItem(currentPosition, null);
                }
            } else {
                // On a negative position the presenter still gets the previous item, which is then
                // cleared, so the current item is still known while its play is ended.
                presenter.playFeedItem(currentPosition, currentMedia);
                currentMedia = null;
            }
        }
    }

    public void likeMedia(MediaInfo item) {
        // Only a signed-in user's like is sent; the answer, success or error, is not acted on
        // here.
        if (JGUser.getInstance().isLogin()) {
            DataService.instance.followCp(item.getVideo_id(), item.getIsLike(), new ResponseCallback() {
                public void onResult(BaseEntity baseEntity) {

                }

                @Override
                public void onError(int code, String message, String detail) {

                }

                @Override
                public void onSuccess(Object o) {
                    onResult((BaseEntity) o);
                }
            });
        }
    }

    boolean followInProgress = false;

    void followProvider(int position, MediaInfo info) {
        if (info != null && info.getProvider() != null && !TextUtils.isEmpty(info.getProvider().getId())) {
            // One follow change at a time: further clicks are dropped until the server answers.
            if (followInProgress) return;
            followInProgress = true;
            final Provider provider = info.getProvider();
            // The state before the click; the request sends 1 when the provider was followed and 0
            // when it was not.
            final boolean follow = provider.isFollowd();
            // Optimistic update: the new state is announced and shown before the server answers.
            Provider after = provider.updateProvider(provider, !provider.isFollowd());
            EventBus.getInstance().post(new FollowChangeEvent(after));
            EventBus.getInstance().post(new FollowListChangeEvent());
            presenter.notifyFollowChanged(position, true);
            DataService.instance.unfollowCp(provider.getId(), follow ? 1 : 0, new ResponseCallback() {
                public void onResult(BaseEntity baseEntity) {
                    followInProgress = false;
                }

                @Override
                public void onError(int code, String message, String detail) {
                    followInProgress = false;
                    // On error the state is flipped again and re-announced, and the presenter is
                    // told with false.
                    Provider p = provider.updateProvider(provider, !provider.isFollowd());
                    EventBus.getInstance().post(new FollowChangeEvent(p));
                    EventBus.getInstance().post(new FollowListChangeEvent());
                    presenter.notifyFollowChanged(position, false);
                }

                @Override
                public void onSuccess(Object o) {
                    onResult((BaseEntity) o);
                }
            });
        }
    }

    // 加载用户是否关注状态
    public void loadFollowStatus(final int loadType, final List<MediaInfo> items) {
        // A signed-out user, or an empty or null list, skips the status request and applies the
        // list as it is.
        if (!JGUser.getInstance().isLogin() || items == null || items.isEmpty()) {
            applyMediaList(loadType, items);
            return;
        }
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            MediaInfo info = items.get(i);
            // An item without a provider still takes a comma slot, keeping ids aligned with items:
            // providers p1, none, p3 give "p1,,p3".
            if (info.getProvider() != null) {
                idBuilder.append(info.getProvider().getId());
            }

            if (i != items.size() - 1) {
                idBuilder.append(",");
            }
        }

        DataService.instance.isFollowingCp(idBuilder.toString(), new ResponseCallback() {
            public void onResult(CpIsFollowEntity cpIsFollowEntity) {
                if (cpIsFollowEntity.getData().cp.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        MediaInfo info = items.get(i);
                        if (info.getProvider() != null) {
                            // The answer's cp entries are matched to items by index; items past
                            // the answer's length keep their state.
                            if (i < cpIsFollowEntity.getData().cp.size()) {
                                info.getProvider().setFollowd(cpIsFollowEntity.getData().cp.get(i).islike == 1);
                            }
                        }
                    }
                }
                applyMediaList(loadType, items);
            }

            @Override
            public void onError(int code, String message, String detail) {
                // A failed status request still shows the items, with whatever follow state they
                // already had.
                applyMediaList(loadType, items);
            }

            @Override
            public void onSuccess(Object o) {
                onResult((CpIsFollowEntity) o);
            }

        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Finds the first item with the same video id whose like state differs, copies the like state
     * and count onto it, and returns its index; -1 when none differs.
     */
    public int updateLikeState(MediaInfo item) {
        String targetVideoId = item.getVideo_id();
        List list = getMediaItems();
        for (int i = 0; i < list.size(); i++) {
            Object child = list.get(i);
            if (child instanceof MediaInfo) {
                MediaInfo mediaInfo = (MediaInfo) child;
                // 没改变就不管
                if (item.isLike() != mediaInfo.isLike() && TextUtils.equals(targetVideoId, mediaInfo.getVideo_id())) {
                    //已经更换就更换状态
                    mediaInfo.setIsLike(item.getIsLike());
                    mediaInfo.setLike_num(item.getLike_num());
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only the first item by this provider is checked: if its state already matches, -1 is
     * returned even if later items by the same provider differ.
     */
    public int updateFollowState(Provider info) {
        String targetProviderId = info.getId();
        List list = getMediaItems();
        for (int i = 0; i < list.size(); i++) {
            Object child = list.get(i);
            if (child instanceof MediaInfo) {
                MediaInfo mediaInfo = (MediaInfo) child;
                Provider provider = mediaInfo.getProvider();
                if (provider == null) continue;
                if (TextUtils.equals(targetProviderId, provider.getId())) {
                    if (mediaInfo.getProvider().isFollowd() != info.isFollowd()) {
                        mediaInfo.getProvider().setFollowd(info.isFollowd());
                        return i;
                    } else {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

}
