/*
 * Shows one channel's feed of video cards in a RecyclerView inside a pull-to-refresh layout, with
 * a loading view and an inline player shared by name. initView wires the views, an adapter of
 * MediaItemHolder cards with a loading footer, and the scroll listeners. FeedPresenter takes the
 * clicks, refresh, load-more and visibility changes, and calls back into playVideo, hideLoading
 * and updateLoadingState. In inline style (player style 1) with auto-play, the card crossing the
 * list's vertical centre is selected when scrolling stops; in other styles a click opens the item
 * through FeedConfig.jump. Comment, like and follow events arrive on the main thread and go to the
 * presenter.
 */
package cn.jiguang.vaas.content.ui.feed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.HolderAttachListener;
import cn.jiguang.vaas.content.adapter.LoadMoreCallback;
import cn.jiguang.vaas.content.adapter.MultiTypeAdapter;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.ui.PlayerControllerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.TouchPlayerUi;
import cn.jiguang.vaas.content.playback.PlayerEngine;
import cn.jiguang.vaas.content.playback.PlayerManager;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

public final class JGFeedFragment extends JGBaseFragment<FeedPresenter> {

    /**
     * FeedPresenter.initIntentData reads the channel back under this key.
     */
    public static final String BUNDLE_CATEGORY = "category";
    final String TAG = "JG_FEED";
    ViewGroup insertContainer;
    SwipeRefreshLayout refreshLayout;
    LoadingView loadingView;
    RecyclerView recyclerView;
    LinearLayoutManager manager;
    MultiTypeAdapter multiAdapter;
    PlayerEngine playerEngine;
    /**
     * Uptime in ms of the last accepted card click, used to drop fast repeats.
     */
    long lastClickTime = 0;

    public static JGFeedFragment newInstance(Channel channel) {
        JGFeedFragment fragment = new JGFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(JGFeedFragment.BUNDLE_CATEGORY, channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.jg_fragment_feed, null);
    }

    @Override
    public void initView(View view) {
        view.setBackgroundColor(JGUIConfig.getInstance().getTheme().getBackgroundColor());
        insertContainer = view.findViewById(R.id.feed_insert_container);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnabled(FeedConfig.getInstance().isSwipeRefreshEnable());
        recyclerView = view.findViewById(R.id.rv_video);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setBackgroundColor(JGUIConfig.getInstance().getTheme().getBackgroundColor());
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry shows the spinner again and loads only if the list is still empty.
                updateLoadingState(LoadingView.Type.LOADING);
                presenter.loadDataIfEmpty();
            }
        });
        final ViewGroup playerContainer = view.findViewById(R.id.feed_player_container_inner);
        // An existing player under "CHANNEL_PLAYER" is reused. Only the first page to get here
        // creates and registers it, and only then are the page name, looping and UI layers applied.
        playerEngine = PlayerManager.findByName("CHANNEL_PLAYER");
        if (playerEngine == null) {
            playerEngine = PlayerManager.wrap(
                    PlayerManager.create(playerContainer.getContext()),
                    "CHANNEL_PLAYER"
            ).setPage("PAGE_FEED").setLoop(false).setController(
                    new PlayerControllerUi().addChild(new TouchPlayerUi()));
        }

        TypedListAdapter itemAdapter = new TypedListAdapter<MediaInfo>()
                .setItemCreator(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public BaseViewHolder<MediaInfo> create(Context context, ViewGroup viewGroup, int viewType) {
                        // Both view types build the same MediaItemHolder.
                        if (viewType == 0) {
                            return new MediaItemHolder(context, viewGroup);
                        } else {
                            return new MediaItemHolder(context, viewGroup);
                        }
                    }
                })
                .setItemClickListener(new ItemClickListener<MediaInfo>() {

                    @Override
                    public void onItemClick(View targetView, int position, MediaInfo item) {
                        // Child views the presenter doesn't handle fall through to playing or
                        // opening the whole item.
                        boolean handledByPresenter = presenter.onItemChildClick(targetView, position, item);
                        if (handledByPresenter) {
                            return;
                        }
                        playOnCurrentPageOrJumpToVideoAct(position, item);
                    }
                })
                .setViewAttachListener(new HolderAttachListener() {
                    @Override
                    public void onAttached(BaseViewHolder viewHolder) {
                        if (viewHolder instanceof MediaItemHolder && viewHolder.getData() != null) {
                            // Each card with data is reported as an exposure at its adapter
                            // position when it attaches.
                            ReportManager.getInstance().reportExpose(((MediaItemHolder) viewHolder).getData(), viewHolder.getAdapterPosition());
                        }
                    }

                    @Override
                    public void onDetached(BaseViewHolder viewHolder) {
                        // A detach counts only while the list is scrolling: if the card leaving is
                        // the model's current media, the selection is cleared with -1.
                        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            if (presenter.getCurrentMedia() == viewHolder.getData()) {
                                presenter.onVisibleIndex(-1);
                            }
                        }
                    }
                });

        multiAdapter = new MultiTypeAdapter()
                .setSubAdapters(new TypedListAdapter[]{itemAdapter})
                .setFooterFactory(new ViewHolderFactory<Object>() {
                    @Override
                    public BaseViewHolder<Object> create(Context context, ViewGroup viewGroup, int viewType) {
                        return new LoadingFooterHolder(context, viewGroup);
                    }
                })
                .setLoadMoreThreshold(2)
                .setLoadMoreCallback(new LoadMoreCallback() {
                    @Override
                    public void onLoadMore() {
                        presenter.loadMore();
                    }

                    // canLoadMore always returns true here, so every load-more request from the
                    // adapter reaches presenter.loadMore.
                    @Override
                    public boolean canLoadMore() {
                        return true;
                    }
                })
                .setViewAttachListener(new HolderAttachListener() {
                    @Override
                    public void onAttached(BaseViewHolder viewHolder) {

                    }

                    @Override
                    public void onDetached(BaseViewHolder viewHolder) {

                    }
                });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each card gets 12dp on both sides, 4dp above and 1dp below.
                outRect.set(DensityUtil.dp2px(12), DensityUtil.dp2px(4), DensityUtil.dp2px(12), DensityUtil.dp2px(1));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // find the visible item that crosses the vertical center of the list
                    int first = manager.findFirstVisibleItemPosition();
                    int last = manager.findLastVisibleItemPosition();
                    // Midpoint of the list's top and bottom, e.g. top 0 and bottom 1600 give 800.
                    int screenCenterMin = (recyclerView.getBottom() + recyclerView.getTop()) / 2;
                    int centerIndex = -1;
                    for (int i = first; i <= last; i++) {
                        View child = manager.findViewByPosition(i);
                        // The test is strict, so a card whose edge lies exactly on the centre
                        // doesn't match; the first match from the top wins.
                        if (child != null && child.getBottom() > screenCenterMin && child.getTop() < screenCenterMin) {
                            centerIndex = i;
                            break;
                        }
                    }

                    // Selection happens only in inline style with auto-play; if no card crosses
                    // the centre, the selection stays as it was.
                    if (centerIndex >= 0 && FeedConfig.getInstance().getPlayerStyle() == 1 &&
                            FeedConfig.getInstance().getFeedPlayAuto()) {
                        presenter.onVisibleIndex(centerIndex);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a scroll in progress reports the ends: canScrollVertically(-1) false means
                // the top is reached, and (1) false means the bottom.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) return;

                if (!recyclerView.canScrollVertically(-1)) {
                    if (FeedConfig.getInstance().getOnFeedScrollListener() != null) {
                        FeedConfig.getInstance().getOnFeedScrollListener().onScrollTop();
                    }
                } else if (!recyclerView.canScrollVertically(1)) {
                    if (FeedConfig.getInstance().getOnFeedScrollListener() != null) {
                        FeedConfig.getInstance().getOnFeedScrollListener().onScrollBottom();
                    }
                }
            }
        });
        // The layout manager is set before the adapter, and the adapter gets the presenter's list
        // before it is attached.
        manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        multiAdapter.setData(presenter.getItems());
        recyclerView.setAdapter(multiAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads and stops playback; the spinner is cleared later by the
                // presenter through hideLoading.
                presenter.reload();
                if (playerEngine != null) {
                    playerEngine.stop();
                }
            }
        });
    }

    public void refresh() {
        if (presenter != null) {
            presenter.reload();
        }
    }

    private void playOnCurrentPageOrJumpToVideoAct(int position, MediaInfo item) {
        // ignore repeated clicks within 350 ms
        if (SystemClock.uptimeMillis() - lastClickTime < 350) {
            return;
        }
        if (FeedConfig.getInstance().getPlayerStyle() == 1) {
            // The card is scrolled to and selected unless the player already has this item loaded
            // in a state from PREPARING through COMPLETE; in that case a tap does not select it
            // again.
            if (!playerEngine.isMediaLoaded(item) ||
                    playerEngine.getPlayerState().value < PlayerState.PREPARING.value ||
                    playerEngine.getPlayerState().value > PlayerState.COMPLETE.value) {
                recyclerView.smoothScrollToPosition(position);
                presenter.onVisibleIndex(position);
            }
        } else {
            FeedConfig.jump(getActivity(), item);
        }
        lastClickTime = SystemClock.uptimeMillis();
    }

    void playVideo(int current, MediaInfo mediaInfo) {
        // Plays only in inline style while the fragment is shown and has a player. A missing item,
        // empty video id or negative index stops playback instead.
        if (FeedConfig.getInstance().getPlayerStyle() != 1) return;
        if (!isShow() || playerEngine == null) {
            Logger.log(TAG, "当前状态：" + isShow());
            return;
        }
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.getVideo_id()) || current < 0) {
            playerEngine.stop();
            return;
        }
        // The video goes into the holder's itemContainer under R.id.layout_content; if the card at
        // current isn't laid out, nothing plays and the case is logged.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(current);
        if (holder != null) {
            if (holder instanceof MediaItemHolder) {
                playerEngine.playMedia(mediaInfo, ((MediaItemHolder) holder).itemContainer, R.id.layout_content);
            }
        } else {
            Logger.log(TAG, "播放错误：" + isShow() + "  current:" + current);
        }
    }


    @Override
    protected boolean useEvent() {
        return true;
    }

    void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onShow(boolean show) {
        super.onShow(show);

        // Becoming visible loads data if the list is empty. After that, if there is current media,
        // showing plays it again in inline style and hiding pauses it.
        if (show) {
            presenter.loadDataIfEmpty();
        }

        if (playerEngine == null || presenter.getCurrentMedia() == null) {
            return;
        }

        if (show) {
            if (FeedConfig.getInstance().getPlayerStyle() == 1) {
                playVideo(presenter.getSelectedIndex(), presenter.getCurrentMedia());
            }
        } else {
            playerEngine.pauseMedia(presenter.getCurrentMedia());
        }

    }

    void updateLoadingState(LoadingView.Type type) {
        if (loadingView != null) {
            loadingView.showState(type);
        }
    }

    public ViewGroup getInsertView() {
        return insertContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The named player is released together with the view.
        if (playerEngine != null) {
            playerEngine.release();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Keep
    public void pauseVideo(){
        if (playerEngine!=null){
            playerEngine.pause();
        }
    }

    @Keep
    public void resumeVideo(){
        if (playerEngine!=null){
            playerEngine.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns whatever exitFullscreen returns, and the base fragment's back handling uses that
        // value.
        return playerEngine.exitFullscreen();
    }


    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onAddCommentEvent(CommentAddEvent event) {
        // Only visible rows go to the presenter, which changes the row whose video id matches;
        // rows outside the visible range keep their counts.
        if (manager == null || event == null || TextUtils.isEmpty(event.getVideoId())) return;
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // A negative position means no rows are laid out yet.
        if (first < 0 || last < 0) {
            return;
        }
        for (int i = first; i <= last; i++) {
            presenter.onCommentCountChanged(event.isAdd(), i, event.getVideoId(), event);
        }
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onGetLikeChangeEvent(LikeChangeEvent event) {
        presenter.onLikeEvent(event);
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowChangeEvent event) {
        presenter.onFollowEvent(event);
    }


}
