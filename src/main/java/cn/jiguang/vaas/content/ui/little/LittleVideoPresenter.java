/*
 * Drives a vertical short-video feed page. It reads a LittlePageConfig from the fragment
 * arguments, seeds the model's media list from that config or from a recently cached item, and
 * asks the model to load more media. Model callbacks such as onDataLoaded update the adapter and
 * select an item. Selecting an item updates the model's current position and the topic entry, and
 * loads more near the end of the list. playVideoAt starts playback and schedules preloading of the
 * following items. initData dereferences pageConfig without a null check, so initIntentData must
 * run before it.
 */
package cn.jiguang.vaas.content.ui.little;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.common.util.NetStats;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.player.utils.PlayCache;
import cn.jiguang.vaas.content.playback.PreloadCache;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.thread.CancelableTask;
import cn.jiguang.vaas.content.thread.TaskRunner;
import cn.jiguang.vaas.content.ui.album.LittleAlbumActivity;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LittleVideoConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.little.topic.TopicConfig;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class LittleVideoPresenter extends BasePresenter<JGLittleVideoFragment, LittleVideoModel> {
    /**
     * Holds the pending preload job. playVideoAt cancels it before scheduling a new one, so at
     * most one is pending, and onDestroy cancels it.
     */
    private CancelableTask delayedTask;
    /**
     * Video id from the page config. initData uses it to pick the starting item.
     */
    private String nowVideoId;
    private boolean showTopContainer = false;
    private int albumViewState;
    /**
     * Starting index that initData computes. After that, selection is tracked by the model's
     * current position, not by this field.
     */
    private int currentPosition = 0;
    private int pendingIndex = 0;
    private LittlePageConfig pageConfig;

    @Override
    protected void initData() {
        // Media passed in through the config takes priority. Otherwise a LITTLE_VIDEO page may
        // restore the cached last-played item.
        if (pageConfig != null && pageConfig.mediaList != null && !pageConfig.mediaList.isEmpty()) {
            model.mediaList.addAll(new ArrayList<>(pageConfig.mediaList));
        } else if (model.littleType == JGLittleType.LITTLE_VIDEO && System.currentTimeMillis() - PlayCache.getCacheTime() < 24 * 3600 * 1000) {
            // Restore the last played media if it was saved within the past day
            MediaInfo info = new Gson().fromJson(PlayCache.getCacheJson(), MediaInfo.class);
            // Only an item with a non-empty video id is added.
            if (info != null && !TextUtils.isEmpty(info.getVideo_id())) {
                model.mediaList.add(info);
                PlayCache.save("");
            }
        }

        // findPositionByVideoId returns 0 when the id is empty or not found. For example, with
        // items [A, B, C] and nowVideoId equal to C's id, the result is 2 and the list scrolls
        // there.
        currentPosition = findPositionByVideoId(nowVideoId);
        ui.get().multiRecycleAdapter.setData(model.mediaList);
        if (currentPosition > 0) {
            ui.get().recyclerView.scrollToPosition(currentPosition);
        }
        // Posting the call lets the RecyclerView apply the new data and scroll before the item is
        // selected, which also triggers topic and load-more checks.
        ui.get().recyclerView.post(new Runnable() {
            @Override
            public void run() {
                selectPosition(currentPosition);
            }
        });

        // The loading view is shown only when nothing was seeded. onDataLoaded and finishRefresh
        // hide it.
        if (model.mediaList.isEmpty()) {
            ui.get().showLoading();
        }
        // Passes 2 for the initial load, while refresh passes 1 and loadMore passes 0.
        model.loadMedia(2, pageConfig);
        // Followed creators are loaded only for a logged-in user on a FOLLOW page.
        if (JGUser.getInstance().isLogin() && pageConfig.littleType == JGLittleType.FOLLOW) {
            model.loadFollowedCps(2);
        }
        applyRefreshPolicy(model.littleType);
        if (pageConfig.littleType == JGLittleType.TOPIC) {
            ui.get().updateTopicInfoView();
        }
    }

    /**
     * Each rule only turns features off and none turns them on, so any matching rule wins. CP and
     * SEARCH pages lose pull-to-refresh. TOPIC, RELATE and external-data-only pages also lose
     * load-more. The global switch can turn refresh off for every type.
     */
    private void applyRefreshPolicy(final JGLittleType type) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (type == JGLittleType.CP || type == JGLittleType.SEARCH) {
                    ui.get().setRefreshEnable(false);
                }
                if (type == JGLittleType.TOPIC || type == JGLittleType.RELATE || (pageConfig != null && pageConfig.onlyUseExternalData)) {
                    ui.get().setRefreshEnable(false);
                    ui.get().setLoadMoreEnable(false);
                }
                if (!LittleVideoConfig.getInstance().isSwipeRefreshEnable()) {
                    ui.get().setRefreshEnable(false);
                    ui.get().refreshLayout.setNoMoreText(" ");
                }
            }
        });
    }

    /**
     * Scans for the first MediaInfo whose id matches and skips entries of other types in the mixed
     * list. A miss returns 0, which callers cannot tell apart from a match at index 0.
     */
    private int findPositionByVideoId(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return 0;
        }

        for (int i = 0; i < model.mediaList.size(); i++) {
            Object o = model.mediaList.get(i);
            if (o instanceof MediaInfo) {
                if (TextUtils.equals(videoId, ((MediaInfo) o).getVideo_id())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public LittlePageConfig getPageConfig() {
        return pageConfig;
    }

    @Override
    protected void initIntentData() {
        // Reads the config stored under "page_config". A missing bundle or a value of another type
        // falls back to LittlePageConfig.DefaultConfig().
        Bundle arguments = ui.get().getArguments();
        // Without arguments the page uses the default config (LITTLE_VIDEO).
        if (arguments == null) {
            arguments = new Bundle();
        }
        Serializable serializable = arguments.getSerializable("page_config");
        if (serializable instanceof LittlePageConfig) {
            pageConfig = (LittlePageConfig) serializable;
        }
        if (pageConfig == null) {
            pageConfig = LittlePageConfig.DefaultConfig();
        }

        nowVideoId = pageConfig.nowVideoId;
        showTopContainer = pageConfig.showTopContainer;
        albumViewState = pageConfig.albumViewState;
        model.source = pageConfig.channelID;

        model.setLittleType(pageConfig.littleType);
        // The topic entry is offered only when topics are enabled globally and the page type is
        // LITTLE_VIDEO or KS.
        topicEnabled = TopicConfig.isTopicEnabled() && (pageConfig.littleType == JGLittleType.LITTLE_VIDEO || pageConfig.littleType == JGLittleType.KS);
        model.setTopicList(pageConfig.extra);
        // The interval is read once here and later used by computeTopicPositions.
        topicInterval = TopicConfig.getTopicInterval();
    }

    public void clearMediaList() {
        // Does nothing on an empty list. Otherwise it clears the list, refreshes the adapter, and
        // sets the model's current position to -1.
        if (model.mediaList != null && model.mediaList.size() > 0) {
            model.mediaList.clear();
            ui.get().multiRecycleAdapter.refreshAll();
            model.setCurrentPosition(-1);
        }
    }

    /**
     * Handles a finished load. Topic positions are recomputed first because indexes may have
     * moved. On refresh the whole adapter reloads and item 0 is selected. Otherwise only the
     * inserted range is announced.
     */
    public void onDataLoaded(final boolean refresh, final int start, final int count) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().hideLoading();
                computeTopicPositions();
                if (refresh) {
                    ui.get().multiRecycleAdapter.refreshAll();
                    ui.get().recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ui.get().recyclerView.scrollToPosition(0);
                            selectPosition(0);
                        }
                    });
                    // The logo shows when the list has items and the empty view shows when it has
                    // none. Both change only if the layout has an empty view.
                    if (ui.get().viewEmpty != null) {
                        ui.get().imageLogo.setVisibility(model.mediaList.size() > 0 ? View.VISIBLE : View.GONE);
                        ui.get().viewEmpty.setVisibility(model.mediaList.size() < 1 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // Keeps the same item selected when items are inserted at or before it. For
                    // example, current 5, start 3 and count 4 give a new current of 9.
                    if (getCurrentIndex() >= 0 && getCurrentIndex() >= start) {
                        model.currentPosition = getCurrentIndex() + count;
                    }
                    ui.get().multiRecycleAdapter.notifyRangeInserted(start, count);
                }
                // Ends the refresh or load-more indicator in both branches.
                ui.get().refreshLayout.complete();
            }
        });
    }

    /**
     * Stops the refresh indicator and the loading view without changing any data.
     */
    void finishRefresh() {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().refreshLayout.complete();
                ui.get().hideLoading();
            }
        });
    }

    /**
     * Reloads the feed, and also the followed creators for a logged-in user on a FOLLOW page.
     */
    public void refresh() {
        model.loadMedia(1, pageConfig);
        if (JGUser.getInstance().isLogin() && pageConfig.littleType == JGLittleType.FOLLOW) {
            model.loadFollowedCps(1);
        }
    }

    public void loadMore() {
        model.loadMedia(0, pageConfig);
    }

    /**
     * Loads more when the selected item is one of the last three. With 10 items, position 7 gives
     * 10 < 11, so it loads, while position 6 gives 10 < 10, so it doesn't. ALBUM pages never load
     * more from here.
     */
    public void selectPosition(int position) {
        model.setCurrentPosition(position);
        updateTopicEnter();
        refreshTopicInfo();
        if (model.mediaList.size() < position + 4 && model.littleType != JGLittleType.ALBUM) {
            loadMore();
        }
    }

    /**
     * Redraws the topic info only on TOPIC pages.
     */
    private void refreshTopicInfo() {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (pageConfig.littleType == JGLittleType.TOPIC) {
                    ui.get().updateTopicInfoView();
                }
            }
        });
    }

    /**
     * A negative position means remove info from the player engine. Otherwise the item plays, and
     * 800 ms later the next two items are cached. The player prepares the next item only when
     * shouldSkipPreload allows it. Cancelling the earlier job means fast swipes preload only
     * around the latest position.
     */
    public void playVideoAt(final int position, final MediaInfo info) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position < 0) {
                    if (ui.get().playerEngine != null) {
                        ui.get().playerEngine.removeMedia(info);
                    }
                } else {
                    ui.get().playVideo(position, info);
                    if (delayedTask != null) {
                        delayedTask.cancel();
                    }
                    delayedTask = TaskRunner.MainThreadRunner.schedule(Dispatcher.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            // Out-of-range indexes are ignored inside the preload methods, so
                            // position + 1 and position + 2 need no check here.
                            preloadVideo(position + 1);
                            if (!shouldSkipPreload()) {
                                preloadPlayer(position + 1);
                            }
                            preloadVideo(position + 2);
                        }
                    }, 800);
                }
            }
        });
    }

    /**
     * Skips when the fragment is gone, on a mobile network, or on any page type other than
     * LITTLE_VIDEO.
     */
    private boolean shouldSkipPreload() {
        if (ui.get() == null) {
            return true;
        }
        return NetStats.isMobileNetwork() || isNonLittleVideoType();
    }

    /**
     * Prepares the player only for an in-range MediaInfo with a non-empty video id.
     */
    private void preloadPlayer(int index) {
        if (index >= 0 && index < model.mediaList.size() && model.mediaList.get(index) instanceof MediaInfo
                && !TextUtils.isEmpty(((MediaInfo) model.mediaList.get(index)).getVideo_id())) {
            ui.get().playerEngine.prepare((MediaInfo) model.mediaList.get(index));
        }
    }

    /**
     * Uses the same guards as preloadPlayer, then hands the item to PreloadCache.
     */
    private void preloadVideo(int index) {
        if (index >= 0 && index < model.mediaList.size() && model.mediaList.get(index) instanceof MediaInfo
                && !TextUtils.isEmpty(((MediaInfo) model.mediaList.get(index)).getVideo_id())) {
            PreloadCache.getInstance().cacheMedia((MediaInfo) model.mediaList.get(index));
        }
    }

    MediaInfo getCurrentMedia() {
        return model.currentMedia;
    }

    int getCurrentIndex() {
        return model.getCurrentPosition();
    }

    /**
     * Dispatches on the clicked view's id inside doUITask. The return value is always true,
     * whatever the action does.
     */
    public boolean onItemAction(final View view, final int position, final MediaInfo info) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (view.getId() == R.id.ic_head || view.getId() == R.id.cpname) {
                    // A click on the avatar or name is ignored without a provider id. The detail
                    // screen gets type 2 except on FOLLOW pages, where it gets the provider's own
                    // type.
                    if (TextUtils.isEmpty(info.getProvider().getId())) {
                        return;
                    }
                    if (LittleVideoConfig.getInstance().getOnAvatarClickListener() != null) {
                        LittleVideoConfig.getInstance().getOnAvatarClickListener().onAvatarClick();
                    }
                    ReportManager.getInstance().report(UserEvent.CLICK_CP, info.getProvider().getId(), info.getVideo_id(), 0);
                    CpDetailActivity.start(ui.get().getActivity(), info.getProvider(), pageConfig.littleType != JGLittleType.FOLLOW ? 2 : info.getProvider().getType());
                } else if (view.getId() == R.id.ll_like) {
                    // The value is reported before the toggle, so it is the new state. Liking
                    // sends (0 + 1) % 2 = 1 and unliking sends (1 + 1) % 2 = 0.
                    ReportManager.getInstance().report(UserEvent.CLICK_LIKE, info.getProvider().getId(), info.getVideo_id(), (info.getIsLike() + 1) % 2);
                    toggleLike(position, info);
                } else if (view.getId() == R.id.ll_comment || view.getId() == R.id.tv_comment_edit) {
                    ui.get().onCommentClick(position, info, view.getId() == R.id.tv_comment_edit);
                    ReportManager.getInstance().report(UserEvent.CLICK_COMMENT, info.getProvider().getId(), info.getVideo_id(), 0);
                } else if (view.getId() == R.id.ll_share) {
                    ReportManager.getInstance().report(UserEvent.CLICK_SHARE, info.getProvider().getId(), info.getVideo_id(), 0);
                    if (LittleVideoConfig.getInstance().getShareCallback() != null) {
                        LittleVideoConfig.getInstance().getShareCallback().onShare(view.getContext(), info);
                    }
                } else if (view.getId() == R.id.iv_follow) {
                    ReportManager.getInstance().report(UserEvent.CLICK_FOLLOW, info.getProvider().getId(), info.getVideo_id(), 1);
                    // A follow callback returning true handles the click itself. Otherwise a
                    // logged-out user gets the login callback and the follow is not sent.
                    if (LittleVideoConfig.getInstance().getFollowCallback() != null
                            && LittleVideoConfig.getInstance().getFollowCallback().onFollowClick(info.getProvider().getId())) {
                        return;
                    }
                    if (!JGUser.getInstance().isLogin()) {
                        if (JGUIConfig.getInstance().getLoginCallback() != null) {
                            JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
                        }
                        return;
                    }
                    model.toggleFollow(info.getProvider());
                } else if (view.getId() == R.id.album_view) {
                    LittleAlbumActivity.start(ui.get().getActivity(), info);
                    if(info != null && info.getAlbumInfo() != null){
                        ReportManager.getInstance().reportAlbumEvent(UserEvent.ALBUM_CLICK, info.getReferpage(), info.getAlbumInfo().getAlbum_id(), info.getVideo_id());
                    }
                } else if (view.getId() == R.id.ll_relate) {
                    ui.get().onClickRelate(info.getVideo_id());
                }
            }
        });

        return true;
    }

    /**
     * An external like callback gets the video id and whether this is a like (isLike == 0), and
     * returning true stops here. The model is called only for a logged-in user, but the local
     * state flips either way. For example, isLike 0 and like_num 12 become 1 and 13. The change is
     * then cached and the like-animation payload is sent.
     */
    public void toggleLike(int position, MediaInfo info) {
        if (LittleVideoConfig.getInstance().getLikeCallback() != null
                && LittleVideoConfig.getInstance().getLikeCallback().onLike(info.getVideo_id(), info.getIsLike() == 0)) {
            return;
        }

        if (JGUser.getInstance().isLogin()) {
            // Passes the old like state, since the local flip happens after this call.
            model.likeMedia(info, info.getIsLike(), position);
        }

        if (info.getIsLike() == 0) {
            info.setIsLike(1);
            info.setLike_num(info.getLike_num() + 1);
        } else {
            info.setIsLike(0);
            info.setLike_num(info.getLike_num() - 1);
        }

        MediaCache.getInstance().put(info.getVideo_id(), info);
        ui.get().multiRecycleAdapter.notifyItemPayload(position, R.id.jg_payload_like_an);
    }

    /**
     * Caches the item's like state and redraws it with the plain like payload rather than the
     * animation. Only the upper bound of position is checked.
     */
    public void notifyLikeChanged(final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position < model.mediaList.size() && model.mediaList.get(position) instanceof MediaInfo) {
                    MediaInfo info = (MediaInfo) model.mediaList.get(position);
                    MediaCache.getInstance().put(info.getVideo_id(), info);
                    ui.get().multiRecycleAdapter.notifyItemPayload(position, R.id.jg_payload_like);
                }
            }
        });
    }

    /**
     * Like and follow state are queried only for a logged-in user. The comment count is queried
     * whenever the local count is zero or less.
     */
    public void refreshItemState(int position, MediaInfo info) {
        if (info == null) {
            return;
        }
        if (JGUser.getInstance().isLogin()) {
            model.refreshLikeState(position, info);
            model.refreshFollowState(position, info);
        }

        if (info.getComment_num() <= 0) {
            model.refreshCommentCount(position, info);
        }
    }

    public void onFollowChanged(int position, Provider provider) {
        // On a FOLLOW page, a follow change runs the fragment's full refresh task through
        // doUITaskOnShow.
        if (pageConfig != null && pageConfig.littleType == JGLittleType.FOLLOW) {
            doUITaskOnShow(ui.get().refreshTask);
            return;
        }

        MediaInfo currentMedia = model.currentMedia;
        if (currentMedia == null || currentMedia.getProvider() == null) {
            return;
        }
        // Otherwise only the current media is updated, and only when its provider id matches the
        // changed provider.
        if (TextUtils.equals(currentMedia.getProvider().getId(), provider.getId())) {
            currentMedia.getProvider().setFollowd(provider.isFollowd());
            notifyFollowChanged(position);
        }
    }

    /**
     * Redraws an in-range MediaInfo with the follow payload.
     */
    public void notifyFollowChanged(final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < model.mediaList.size() && model.mediaList.get(position) instanceof MediaInfo) {
                    ui.get().multiRecycleAdapter.notifyItemPayload(position, R.id.jg_payload_follow);
                }
            }
        });
    }


    /**
     * Redraws the item with the comment payload. Only the upper bound is checked.
     */
    public void notifyCommentChanged(final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position < model.mediaList.size() && model.mediaList.get(position) instanceof MediaInfo) {
                    ui.get().multiRecycleAdapter.notifyItemPayload(position, R.id.jg_payload_comment);
                }
            }
        });
    }

    public boolean isShowTopContainer() {
        return showTopContainer;
    }

    public int getAlbumViewState() {
        return albumViewState;
    }

    public List getMediaList() {
        return model.mediaList;
    }

    /**
     * In loop mode nothing happens here. Otherwise the feed moves to the next item.
     */
    public void onVideoCompleted() {
        if (LittleVideoConfig.getInstance().isVideoLoop()) {
            return;
        }
        scrollToNext();
    }

    /**
     * Takes the next index after the current one. If it is in range, the list scrolls smoothly to
     * it. Otherwise the last-item check runs with the current index. For example, with 5 items and
     * current 4, the next index 5 is out of range, so checkLastRelate(4) runs.
     */
    void scrollToNext() {
        int position = model.getCurrentPosition();
        position++;
        if (position > 0 && position < model.mediaList.size()) {
            final int nextPosition = position;
            ui.get().recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, so a page hidden in the meantime doesn't scroll.
                    if (ui.get().isShow()) {
                        ui.get().recyclerView.smoothScrollToPosition(nextPosition);
                    }
                }
            });
        } else {
            checkLastRelate(model.getCurrentPosition());
        }
    }

    private void checkLastRelate(final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // The exit prompt appears only at the last item of a RELATE page.
                if (position == model.mediaList.size() - 1 && model.littleType == JGLittleType.RELATE) {
                    ui.get().showExitConfirmDialog();
                }
            }
        });
    }

    /**
     * Returns null once the fragment reference is gone.
     */
    public FragmentActivity getActivity() {
        if (ui.get() != null) {
            return ui.get().getActivity();
        }
        return null;
    }

    /**
     * Finds media with List.indexOf, so equals decides the match. The position is set 10 ms later,
     * after the scroll. It calls the model directly, so the topic entry and load-more checks of
     * selectPosition don't run.
     */
    public void scrollToMedia(final MediaInfo media) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().recyclerView.scrollToPosition(model.mediaList.indexOf(media));
                ui.get().recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        model.setCurrentPosition(model.mediaList.indexOf(media));
                    }
                }, 10);
            }
        });
    }

    public void updateLoadingState(final boolean refreshEnable, final boolean loadMoreEnable) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().updateLoadingState(refreshEnable, loadMoreEnable);
            }
        });
    }

    /**
     * Changes the current item's comment count. For example, a count of 10 becomes 11 on add, or 7
     * on a deletion with a reply count of 3. The item is then redrawn.
     */
    void onCommentResult(CommentAddEvent commentAddEvent) {
        final boolean add = commentAddEvent.isAdd();
        if (getCurrentIndex() >= 0 && getCurrentIndex() < model.mediaList.size()
                && model.mediaList.get(getCurrentIndex()) instanceof MediaInfo) {
            // An added comment raises the count by 1. A deleted reply lowers it by the event's
            // reply count.
            int commentNum = add ? 1 : -commentAddEvent.getReplyNum();
            ((MediaInfo) model.mediaList.get(getCurrentIndex())).setComment_num(((MediaInfo) model.mediaList.get(getCurrentIndex())).getComment_num() + commentNum);
            notifyCommentChanged(getCurrentIndex());
        }
    }

    /**
     * Indexes into mediaList where the topic entry shows. computeTopicPositions rebuilds this on
     * each load.
     */
    HashSet<Integer> topicPositions = new HashSet<>();
    private int topicInterval;
    private boolean topicEnabled;

    // Marks the first media item, then every media item after skipping topicInterval media items, as a topic entry position
    private void computeTopicPositions() {
        if (model.mediaList == null || model.mediaList.isEmpty()) return;
        // For example, with interval 2 and list [X, M, M, M, M, M, M, M], where X is not media,
        // the first entry is 1. Indexes 2 and 3 count down, 4 is added and resets the count, and 7
        // follows, giving {1, 4, 7}.
        topicPositions.clear();
        int topicIndex = 0;
        int remainCount = topicInterval;
        while (!(model.mediaList.get(topicIndex) instanceof MediaInfo)) {
            topicIndex++;
        }
        topicPositions.add(topicIndex);
        for (int i = 0; i < model.mediaList.size(); i++) {
            if (i < topicIndex) {
                continue;
            }
            if (topicPositions.contains(i)) {
                continue;
            }
            if (!(model.mediaList.get(i) instanceof MediaInfo)) continue;
            if (remainCount == 0) {
                topicPositions.add(i);
                remainCount = topicInterval;
            } else {
                remainCount--;
            }
        }
        // Refreshes the entry for the current item, since its index may have joined or left the
        // set.
        updateTopicEnter();
    }

    /**
     * Does nothing when topics are off or the model has none. Otherwise it shows the entry only
     * when the current index is in topicPositions.
     */
    void updateTopicEnter() {
        if (!topicEnabled || !model.hasTopics()) return;
        doUITask(new Runnable() {
            @Override
            public void run() {
                int currentIndex = getCurrentIndex();
                if (topicPositions.contains(currentIndex)) {
                    ui.get().showTopicEnterView();
                } else {
                    ui.get().hideTopicEnterView();
                }
            }
        });
    }

    List<MediaInfo> getTopicVideos() {
        return model.getTopicVideos();
    }

    TopicList getTopicData() {
        return model.getTopicList();
    }

    TopicList.TopicEntity getCurrentTopic() {
        return model.getCurrentTopic();
    }

    void setCurrentTopic(TopicList.TopicEntity entity) {
        model.setCurrentTopic(entity);
    }

    /**
     * Returns the first video id of the current topic, or an empty string when there is no topic
     * or its video list is empty.
     */
    String getFirstTopicVideoId() {
        TopicList.TopicEntity t = getCurrentTopic();
        if (t == null || t.getVideo_list() == null || t.getVideo_list().isEmpty()) return "";
        MediaInfo m = t.getVideo_list().get(0);
        return m != null ? m.getVideo_id() : "";
    }

    /**
     * Returns the first topic whose video list contains the current media, using equals.
     */
    TopicList.TopicEntity findTopicByCurrentVideo() {
        TopicList topicList = getTopicData();
        if (topicList == null || topicList.getTopicList() == null) return null;
        for (TopicList.TopicEntity t : topicList.getTopicList()) {
            if (t.getVideo_list() != null && t.getVideo_list().contains(getCurrentMedia())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Picks a topic with a uniformly random index, stores it as the current topic in the model,
     * and returns it.
     */
    TopicList.TopicEntity pickRandomTopic() {
        TopicList topicList = getTopicData();
        if (topicList == null || topicList.getTopicList() == null) return null;
        Random rd = new Random();
        int index = rd.nextInt(topicList.getTopicList().size());
        if (index >= topicList.getTopicList().size()) {
            index = topicList.getTopicList().size() - 1;
        }
        setCurrentTopic(topicList.getTopicList().get(index));
        return getCurrentTopic();
    }

    /**
     * For each topic with a matching id and a non-empty video list, finds that topic's first video
     * in the feed (0 if absent) and scrolls there. selectPosition then runs 10 ms later, so the
     * topic entry and load-more checks run too.
     */
    void scrollToTopic(final String topicId) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                TopicList topicList = getTopicData();
                if (topicList == null || topicList.getTopicList() == null) return;
                for (TopicList.TopicEntity t : topicList.getTopicList()) {
                    if (TextUtils.equals(t.getTopic_id(), topicId)) {
                        final List<MediaInfo> videoList = t.getVideo_list();
                        if (videoList == null || videoList.isEmpty()) continue;
                        final int index = findPositionByVideoId(videoList.get(0).getVideo_id());
                        ui.get().recyclerView.scrollToPosition(index);
                        ui.get().recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectPosition(index);
                            }
                        }, 10);

                    }
                }
            }
        });
    }


    public JGLittleType getLittleType() {
        return model.littleType;
    }

    /**
     * True only when a config exists and its type is not LITTLE_VIDEO. shouldSkipPreload uses it
     * to skip preparing the player.
     */
    public boolean isNonLittleVideoType() {
        return pageConfig != null && pageConfig.littleType != JGLittleType.LITTLE_VIDEO;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any preload still pending so it can't run after teardown.
        if (delayedTask != null) {
            delayedTask.cancel();
            delayedTask = null;
        }
    }

    /**
     * Copies the like state from an updated copy into the current media, only when the video ids
     * match, then redraws it at the current index.
     */
    public void onMediaUpdated(final MediaInfo media) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (getCurrentMedia() != null && getCurrentMedia().getVideo_id().equals(media.getVideo_id())) {
                    getCurrentMedia().setIsLike(media.getIsLike());
                    getCurrentMedia().setLike_num(media.getLike_num());
                    notifyLikeChanged(getCurrentIndex());
                }
            }
        });
    }


    /**
     * Creators the user follows, loaded by the model for FOLLOW pages.
     */
    List<Provider> getProviderList() {
        return model.followedCps;
    }

    /**
     * Refreshes the creator adapter and opens the creator panel.
     */
    public void openCpPanel(final int index) {
        ui.get().cpAdapter.notifyDataChanged();
        ui.get().scrollToOpen();
    }
}
