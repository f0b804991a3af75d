/*
 * Shows the follow page: a pull-to-refresh list whose header row is the provider strip, followed
 * by media cards and a loading footer, with an empty view for the login hint and errors. Data
 * lives in FollowPresenter and its model; the adapter's load-more, click and attach/detach
 * callbacks call into the presenter, which calls back into playInlineVideo, showEmpty,
 * notifyHeadChanged and refreshData. With player style 1 a named player plays inline in the card
 * crossing the list's middle when scrolling stops; other styles open the little-video page on
 * click. Follow, comment and like events patch or rebuild the list, and showing or hiding the page
 * resumes or pauses the current media.
 */
package cn.jiguang.vaas.content.ui.follow;

import android.content.Context;
import android.graphics.Rect;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.follow.FollowListChangeEvent;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.HolderAttachListener;
import cn.jiguang.vaas.content.adapter.ItemTypeResolver;
import cn.jiguang.vaas.content.adapter.LoadMoreCallback;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.ui.PlayerControllerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.TouchPlayerUi;
import cn.jiguang.vaas.content.playback.PlayerEngine;
import cn.jiguang.vaas.content.playback.PlayerManager;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.feed.LoadingFooterHolder;
import cn.jiguang.vaas.content.ui.feed.MediaItemHolder;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/**
 * 关注页：关注的媒体及其视频信息流
 */
public final class FollowFragment extends JGBaseFragment<FollowPresenter> {
    /**
     * View types picked by the type resolver from each video's size; each maps to a
     * FollowMediaHolder built with its own ratio.
     */
    final int TYPE_LANDSCAPE = 100, TYPE_PORTRAIT = 101;
    /*列表*/
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    LoadingFooterHolder footerHolder;
    LinearLayoutManager layoutManager;
    /**
     * Set when the adapter builds the header, so it stays null until the list creates that row;
     * notifyHeadChanged and refreshData check it first.
     */
    FollowCpStripHolder cpStripHolder;
    TypedListAdapter<MediaInfo> adapter;
    /*无数据提示*/
    View emptyView;
    TextView emptyText;
    /**
     * Uptime in milliseconds of the last handled item click, used to drop taps that arrive within
     * 350 ms.
     */
    long lastClickTime = 0L;
    /*视频播放器*/
    PlayerEngine videoPlayer;

    /**
     * Handed to the presenter's doUITaskOnShow when the follow list changes.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.jg_layout_fragment_follow, null);
    }

    @Override
    public void initView(View view) {
        emptyView = view.findViewById(R.id.ll_empty);
        emptyView.setBackgroundColor(JGUIConfig.getInstance().getTheme().getBackgroundColor());
        emptyText = view.findViewById(R.id.empty_text);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycle_follow);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // load more
        footerHolder = new LoadingFooterHolder(requireContext(), recyclerView);
        // The footer starts in LOADING so a spinner shows while the first page is fetched.
        footerHolder.updateStyle(LoadingFooterHolder.Style.LOADING);
        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row, the header strip included, gets 12dp margins left and right, 4dp
                // above and 1dp below.
                outRect.set(DensityUtil.dp2px(12), DensityUtil.dp2px(4), DensityUtil.dp2px(12), DensityUtil.dp2px(1));
            }
        });
        // 视频播放器
        videoPlayer = PlayerManager.findByName("CHANNEL_PLAYER");
        // A player already registered as CHANNEL_PLAYER is reused; only when none is found is a
        // new one created and wrapped under that name.
        if (videoPlayer == null) {
            // Looping is off. Playback starts only when an item is selected and playInlineVideo
            // attaches the player.
            videoPlayer = PlayerManager.wrap(PlayerManager.create(view.getContext()), "CHANNEL_PLAYER")
                    .setPage("PAGE_FEED")
                    .setLoop(false)
                    .setController(new PlayerControllerUi().addChild(new TouchPlayerUi()));
        }
    }

    private void initAdapter() {
        adapter = new TypedListAdapter<MediaInfo>()
                .setPreloadCount(3)
                .setHeaderCreator(new ViewHolderFactory<Object>() {
                    @Override
                    public BaseViewHolder<Object> create(Context context, ViewGroup parent, int viewType) {
                        // The header holder is kept so later provider updates can reach it, and it
                        // starts with the presenter's current provider list.
                        cpStripHolder = new FollowCpStripHolder(context, parent);
                        cpStripHolder.setProviders(presenter.getProviderList());
                        return cpStripHolder;
                    }
                })
                .setItemCreator(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public BaseViewHolder<MediaInfo> create(Context context, ViewGroup parent, int viewType) {
                        // Landscape holders get ratio 1.7777, close to 16/9; portrait holders get
                        // 9/16, its inverse.
                        if (viewType == TYPE_LANDSCAPE) {
                            return new FollowMediaHolder(context, parent, 1.7777F);
                        } else {
                            return new FollowMediaHolder(context, parent, 9f / 16f);
                        }
                    }
                })
                .setTypeResolver(new ItemTypeResolver<MediaInfo>() {
                    @Override
                    public int resolve(MediaInfo data, int position) {
                        int videoW, videoH;
                        videoW = data.getVideo_w();
                        videoH = data.getVideo_h();
                        // Height over width above 1.6 counts as portrait: 1080x1920 gives 1.78,
                        // portrait; 1920x1080 gives 0.56, landscape. A width of zero or less,
                        // where no ratio can be taken, falls back to landscape.
                        if (videoW > 0) {
                            if (videoH * 1f / videoW > 1.6) {
                                return TYPE_PORTRAIT;
                            } else {
                                return TYPE_LANDSCAPE;
                            }
                        }
                        return TYPE_LANDSCAPE;
                    }
                })
                .setItemClickListener(new ItemClickListener<MediaInfo>() {
                    @Override
                    public void onItemClick(View view, int position, MediaInfo item) {
                        // The presenter handles like, share, comment and provider-header taps
                        // itself; only taps it returns false for reach the fragment's own
                        // onItemClick.
                        if (!presenter.interceptItemClick(view, position, item)) {
                            FollowFragment.this.onItemClick(view, position, item);
                        }
                    }
                })
                .setLoadMoreListener(new LoadMoreCallback() {
                    @Override
                    public void onLoadMore() {
                        // Repeated calls while a page is pending are absorbed by the presenter's
                        // mediaAsked guard.
                        presenter.loadMedia();
                    }

                    @Override
                    public boolean canLoadMore() {
                        // Load-more is offered only while the last page received was non-empty.
                        return presenter.hasMoreMedia();
                    }
                })
                .setFooterCreator(new ViewHolderFactory<Object>() {
                    @Override
                    public BaseViewHolder<Object> create(Context context, ViewGroup parent, int viewType) {
                        // Always returns the one footer made in initView, so the fragment and
                        // presenter can switch its style directly.
                        return footerHolder;
                    }
                })
                .setViewAttachListener(new HolderAttachListener() {
                    @Override
                    public void onAttached(BaseViewHolder viewHolder) {
                        // Each media card coming on screen asks the presenter to load comments for
                        // its media.
                        if (viewHolder instanceof FollowMediaHolder) {
                            FollowMediaHolder holder = (FollowMediaHolder) viewHolder;
                            presenter.onMediaAttached(holder.getData());
                        }
                    }

                    @Override
                    public void onDetached(BaseViewHolder viewHolder) {
                        // Detaches while the list is idle leave the selection alone; only a card
                        // leaving during a drag or fling, and holding the current media, deselects
                        // with -1.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            return;
                        }
                        if (presenter.getCurrentMedia() == viewHolder.getData()) {
                            presenter.selectPosition(-1);
                        }
                    }
                });
        adapter.setItems(presenter.getMediaList());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 选择处于recyclerview中间的项进行播放
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    // Midpoint of the list's vertical bounds, e.g. top 0 and bottom 1600 give 800;
                    // the first visible row whose top lies above that line and bottom below it is
                    // picked.
                    int containerCenterY = (recyclerView.getBottom() + recyclerView.getTop()) / 2;
                    int selected = -1;
                    for(int i = firstItem; i <= lastItem; ++i) {
                        View child = layoutManager.findViewByPosition(i);
                        if(child != null && (child.getBottom() > containerCenterY)
                                && child.getTop() < containerCenterY) {
                            selected = i;
                            break;
                        }
                    }
                    // A row is selected for playing only when one crosses the middle, the player
                    // style is 1 and feed auto play is on.
                    if(selected >= 0
                            && FeedConfig.getInstance().getPlayerStyle() == 1
                            && FeedConfig.getInstance().getFeedPlayAuto()) {
                        presenter.selectPosition(selected);
                    }
                }
            }
        });
    }

    /**
     * 播放视频
     */
    void playInlineVideo(final int current, final MediaInfo item) {
        // Only the inline style plays inside the list; other styles return at once.
        if (FeedConfig.getInstance().getPlayerStyle() != 1) {
            return;
        }
        if (isShow() && videoPlayer != null && current >= 0) {
            // An item without a video id stops whatever is playing rather than starting anything.
            if (item == null || TextUtils.isEmpty(item.getVideo_id())) {
                videoPlayer.stop();
                return;
            }
            // The row must still have a view; when it is off screen and unbound, the request is
            // only logged.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(current);
            if (holder != null) {
                // The player attaches into the holder's itemContainer under layout_content, so
                // only a MediaItemHolder can host it.
                if (holder instanceof MediaItemHolder) {
                    MediaItemHolder h = (MediaItemHolder) holder;
                    videoPlayer.playMedia(item, h.itemContainer, R.id.layout_content);
                }
            } else {
                Logger.log("JG_BaseFrag", "播放错误：" + isShow() + "  current:" + current);
            }
        } else {
            Logger.log("JG_BaseFrag", "当前状态：" + isShow());
        }
    }

    public void onItemClick(View view, int position, MediaInfo item) {
        // Taps within 350 ms of the last handled one are dropped, and a dropped tap does not move
        // lastClickTime.
        if (SystemClock.uptimeMillis() - lastClickTime < 350) {
            return;
        }
        if (FeedConfig.getInstance().getPlayerStyle() == 1) {
            // 内嵌播放器
            if (!videoPlayer.isMediaLoaded(item)
                    || videoPlayer.getPlayerState().value < PlayerState.PREPARING.value
                    || videoPlayer.getPlayerState().value > PlayerState.COMPLETE.value) {
                recyclerView.smoothScrollToPosition(position);
                presenter.selectPosition(position);
            }
        } else {
            openLittleVideo(position, item);
        }
        lastClickTime = SystemClock.uptimeMillis();
    }

    /**
     * start and count are positions within the provider strip, not within the feed.
     */
    void notifyHeadChanged(int start, int count) {
        if (cpStripHolder != null) {
            cpStripHolder.notifyItemChangedRange(start, count);
        }
    }

    void showEmpty(boolean show, String message) {
        // Calls made before initView has found the views are ignored.
        if (emptyView != null) {
            emptyText.setText(message);
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onShow(boolean show) {
        super.onShow(show);
        // Nothing happens without a selected media. Showing replays the current media at its
        // stored position for the inline style; hiding pauses it whatever the style.
        if (videoPlayer != null && presenter.getCurrentMedia() != null) {
            if (show) {
                if (FeedConfig.getInstance().getPlayerStyle() == 1) {
                    playInlineVideo(presenter.getCurrentPosition(), presenter.getCurrentMedia());
                }
            } else {
                videoPlayer.pauseMedia(presenter.getCurrentMedia());
            }
        }
    }

    /**
     * 关注或取消关注CP通知
     */
    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowListChangeEvent event) {
        // Any follow or unfollow rebuilds the whole page, strip and feed, by handing refreshTask
        // to doUITaskOnShow.
        presenter.doUITaskOnShow(refreshTask);
    }

    /**
     * 评论发送通知
     */
    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onAddCommentEvent(CommentAddEvent event) {
        // layoutManager is null until initView, so events arriving before then are dropped, as are
        // events without a video id.
        if (layoutManager == null || event == null || TextUtils.isEmpty(event.getVideoId())) {
            return;
        }
        presenter.onCommentCountChanged(event.isAdd(), event.getVideoId(), event);
    }

    public void refreshData() {
        // resetPaging swaps in new provider and media lists, so the strip and adapter are given
        // those new lists here; otherwise they would keep showing the old ones while initData
        // fills the new.
        presenter.resetPaging();
        if (cpStripHolder != null) {
            cpStripHolder.setProviders(presenter.getProviderList());
        }
        if (adapter != null) {
            adapter.setItems(presenter.getMediaList());
        }
        // Back to LOADING, since an earlier page may have left the footer in NO_DATA or NO_NET.
        footerHolder.updateStyle(LoadingFooterHolder.Style.LOADING);
        presenter.initData();
    }

    private boolean refreshEnabled = true;

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        if (refreshLayout != null) {
            Toast.makeText(refreshLayout.getContext(), "关注下拉刷新：" + this.refreshEnabled, Toast.LENGTH_SHORT).show();
            refreshLayout.setEnabled(refreshEnabled);
        }
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onLikeChangeEvent(LikeChangeEvent event) {
        presenter.onLikeChanged(event);
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    @Override
    protected boolean useEvent() {
        return true;
    }

    /**
     * 暂停视频
     */
    @Keep
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Keep
    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public boolean onBackPressed() {
        return videoPlayer.exitFullscreen();
    }

    /**
     * 打开小视频
     */
    public void openLittleVideo(int position, MediaInfo item) {
        // Items whose provider has type 1 go to FeedConfig.jump instead of the little-video page.
        if (item.getProvider() != null && item.getProvider().getType() == 1) {
            FeedConfig.jump(getActivity(), item);
            return;
        }

        // The last page loaded (the presenter's page is the next to fetch) and the whole list are
        // passed on, so the little-video page starts on the clicked video and goes on from there.
        LittlePageConfig littlePageConfig = LittlePageConfig.DefaultConfig()
                .setLittleType(JGLittleType.FOLLOW)
                .setNowVideoId(item.getVideo_id())
                .setNowPage(presenter.getPage() - 1)
                .setMediaList(presenter.getMediaList());
        JGLittleVideoActivity.start(getActivity(), littlePageConfig);
    }
}
