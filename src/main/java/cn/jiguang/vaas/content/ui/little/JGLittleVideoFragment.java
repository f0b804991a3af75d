/*
 * Hosts a vertically paging short-video feed: a RecyclerView of LittleVideoHolder pages that snap
 * one at a time, one PlayerEngine field that is anchored onto the cover view of the chosen page,
 * and a refresh layout for pull-to-refresh and load-more. The presenter owns the media list and
 * the current index. The fragment reports idle scroll positions to it through selectPosition, and
 * the presenter drives the package-private methods such as playVideo, showLoading,
 * updateLoadingState and the topic view methods. Event-bus handlers pass follow, like, comment,
 * topic and seek changes to the presenter or the views. The follow feed type also gets a login
 * overlay and a pull-down header of providers, driven by touch offsets on an EventRelativeLayout.
 */
package cn.jiguang.vaas.content.ui.little;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.HolderAttachListener;
import cn.jiguang.vaas.content.adapter.MultiTypeAdapter;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.callback.DataCallback;
import cn.jiguang.vaas.content.comment.CommentDialog;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.common.ui.widget.jelly.JellyLayout;
import cn.jiguang.vaas.content.common.ui.widget.jelly.RefreshLayout;
import cn.jiguang.vaas.content.common.ui.widget.jelly.RefreshListener;
import cn.jiguang.vaas.content.common.util.AnimUtil;
import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.config.InitConfig;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.event.VideoUpdateEvent;
import cn.jiguang.vaas.content.event.TopicClickEvent;
import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.guide.GuidePrefs;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.listener.ItemCallback;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.loading.LoadingDialog;
import cn.jiguang.vaas.content.playback.PlayerEngine;
import cn.jiguang.vaas.content.playback.PlayerManager;
import cn.jiguang.vaas.content.playback.PreloadCache;
import cn.jiguang.vaas.content.player.utils.PlayCache;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.callback.PlayerCallBackAdapter;
import cn.jiguang.vaas.content.player.ylplayer.ui.LittlePlayerUi;
import cn.jiguang.vaas.content.relate.ExitConfirmDialog;
import cn.jiguang.vaas.content.relate.RelateDialog;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.event.SeekStateEvent;
import cn.jiguang.vaas.content.thread.CancelableTask;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LittleVideoConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.cp.JGCpFollowActivity;
import cn.jiguang.vaas.content.ui.follow.FollowHeadHolder;
import cn.jiguang.vaas.content.ui.little.topic.TopicBottomView;
import cn.jiguang.vaas.content.ui.little.topic.TopicInfoView;
import cn.jiguang.vaas.content.ui.little.topic.TopicListDialog;
import cn.jiguang.vaas.content.ui.search.JGSearchActivity;
import cn.jiguang.vaas.content.ui.view.DrawableBuilder;
import cn.jiguang.vaas.content.ui.view.GestureGuide;
import cn.jiguang.vaas.content.ui.view.TopContainer;
import cn.jiguang.vaas.content.ui.web.WebActivity;
import cn.jiguang.vaas.content.uibase.ui.widget.EventRelativeLayout;

import com.google.gson.Gson;

import java.util.LinkedList;

/**
 * Little Video UI Page Fragment
 */
public final class JGLittleVideoFragment extends JGBaseFragment<LittleVideoPresenter> {

    /**
     * Log tag used by the Logger.error calls in playVideo and onShow.
     */
    public final String TAG = "JG_LITTLE_UI";

    /**
     * Passed to setInitialPrefetchItemCount, so the layout manager prepares two pages ahead during
     * prefetch.
     */
    public static final int PRE_FETCH_COUNT = 2;
    RelativeLayout rootLayout;
    TopContainer topContainer;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager manager;
    PlayerEngine playerEngine;
    GestureGuide gestureGuide;
    LoadingDialog dialog;

    MultiTypeAdapter multiRecycleAdapter;

    /**
     * Pool of prebuilt holders. initCacheHolders fills it with five, and the item creator takes
     * from the end before it constructs anything. The first five holders the adapter asks for are
     * reused, and every later request builds a new one.
     */
    LinkedList<LittleVideoHolder> videoHolders = new LinkedList<>();

    /**
     * When false, the layout manager's canScrollVertically returns false whatever the superclass
     * says, so the user cannot swipe to another page.
     */
    boolean canScroll = true;

    /**
     * True while the built-in comment dialog is open. onLoopComplete checks it so the loop limit
     * does not skip to the next video under the dialog.
     */
    boolean commentShow;

    /**
     * Cancelled and cleared in onDestroy when set.
     */
    CancelableTask job;

    ImageView imageLogo;
    /**
     * Optional outside listener that receives every scroll change of the refresh layout before the
     * follow button alpha is updated. When null, nothing is forwarded.
     */
    private JellyLayout.OnScrollChangeListener onRefreshScrollListener;

    /**
     * A @Keep method that create default little video page fragment
     */
    @Keep
    public static JGLittleVideoFragment newInstance() {
        // Stores the default page config under the "page_config" argument key. Fragment arguments
        // are kept by the framework when the fragment is re-created.
        JGLittleVideoFragment fragment = new JGLittleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("page_config", LittlePageConfig.DefaultConfig());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A @Keep method that create little video page fragment with custom config
     */
    @Keep
    public static JGLittleVideoFragment newInstance(LittlePageConfig config) {
        // Same as the default factory but stores the caller's config. It is put as a Serializable,
        // so the config must be serializable to survive fragment re-creation.
        JGLittleVideoFragment fragment = new JGLittleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("page_config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        // Passing null as the root means the layout is not attached here and the XML root's layout
        // params are not resolved against a parent.
        return inflater.inflate(R.layout.jg_fragment_little, null);
    }

    /**
     * Wires the whole page in one pass, in this order: view lookups, the gated layout manager, the
     * choice of player engine, the refresh listener, the top container, the item adapters, the
     * snap helper, the idle-scroll listener, the holder pool, the gesture guide and, for the
     * follow type only, the follow UI. The holder pool is filled after recyclerView exists so
     * pooled holders get it as their parent.
     */
    @Override
    public void initView(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        imageLogo = (ImageView) view.findViewById(R.id.image_background_logo);
        gestureGuide = (GestureGuide) view.findViewById(R.id.little_guide);
        topContainer = (TopContainer) view.findViewById(R.id.top_container);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setTextColor(ContextCompat.getColor(view.getContext(), R.color.jg_ugc_loading_text));
        refreshLayout.setOnScrollChangeListener(new JellyLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldX, int oldY) {
                if (onRefreshScrollListener != null) {
                    onRefreshScrollListener.onScrollChange(v, scrollX, scrollY, oldX, oldY);
                }
                // followDown is only assigned by initFollowUI, so this fade runs only in the
                // follow feed. scrollProgress is 100 + scrollY clamped to 0..100. A pull of
                // scrollY = -40 gives 60 and alpha 0.6, a pull of -100 or more gives alpha 0, and
                // any non-negative scrollY gives full alpha.
                if (followDown != null) {
                    int scrollProgress = 100 + scrollY;
                    if (scrollProgress < 0) {
                        scrollProgress = 0;
                    }
                    if (scrollProgress > 100) {
                        scrollProgress = 100;
                    }
                    followDown.setAlpha(scrollProgress / 100f);
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        /**
         * 修改预刷新出的数据可扩大布局比例
         * */
        manager = new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Uses half the RecyclerView width, not its height, as extra space. A 1080 px wide
                // list, for example, gets 540 px laid out beyond the visible area.
                return recyclerView.getWidth() / 2;
            }

            @Override
            public boolean canScrollVertically() {
                return canScroll && super.canScrollVertically();
            }
        };

        ViewGroup playerContainer = (ViewGroup) view.findViewById(R.id.little_player);
        PlayerEngine cachePlayer = null;
        // When the page config carries a media list, the target video is nowVideoId, or the first
        // media's id if that is empty. PlayerManager is asked for an engine already bound to that
        // video id so it can be taken over instead of creating a new one.
        if (presenter.getPageConfig() != null && presenter.getPageConfig().mediaList != null
                && presenter.getPageConfig().mediaList.size() > 0) {
            String videoId = presenter.getPageConfig().nowVideoId;
            if (TextUtils.isEmpty(videoId)) {
                videoId = presenter.getPageConfig().mediaList.get(0).getVideo_id();
            }
            cachePlayer = PlayerManager.findByVideoId(videoId);
        }
        final LittlePlayerUi playerUI = new LittlePlayerUi();
        // Style 1 moves the player UI up by 30 + 12 dp plus the configured title bottom. With a
        // title bottom of 10, for example, the translation is -dp2px(52).
        if (LittleVideoConfig.getInstance().getLittleStyle() == 1) {
            playerUI.setTranslation(0f, -DensityUtil.dp2px(30 + 12 + LittleVideoConfig.getInstance().getDpTitleBottom()));
        }
        if (cachePlayer != null) {
            playerEngine = cachePlayer;
            // Posted because no holder exists before the first layout pass. After one frame,
            // findLastCompletelyVisibleItemPosition can return a real page. If no page is fully
            // visible or bound yet, the reused engine keeps its previous controller and anchor.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int visibleIndex = manager.findLastCompletelyVisibleItemPosition();
                    if (visibleIndex >= 0 && recyclerView.findViewHolderForAdapterPosition(visibleIndex) != null) {
                        playerEngine.setController(playerUI);
                        playerEngine.setRadius(0);
                        playerEngine.setLoop(LittleVideoConfig.getInstance().isVideoLoop());
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(visibleIndex);
                        if (holder != null) {
                            playerEngine.setContainer(playerContainer);
                            playerEngine.setAnchorView((ViewGroup) holder.itemView,
                                    R.id.little_video_cover);
                        }
                    }
                }
            });
        } else {
            // Without a cached engine, the one registered under "LITTLE_CHANNEL_PLAYER" is reused.
            // A new engine is created and wrapped under that name only when none exists, so every
            // instance of this fragment shares it.
            playerEngine = PlayerManager.findByName("LITTLE_CHANNEL_PLAYER");
            if (playerEngine == null) {
                playerEngine = PlayerManager.wrap(PlayerManager.create(playerContainer.getContext()),
                        "LITTLE_CHANNEL_PLAYER")
                        .setLoop(LittleVideoConfig.getInstance().isVideoLoop())
                        .setController(playerUI);
            }
        }
        // Applied on both paths, including a reused engine, so it always reports to this
        // fragment's callback and page name.
        playerEngine.setContainer(playerContainer);
        playerEngine.setPage("PAGE_LITTLE");
        playerEngine.setPlayerCallBack(onPlayerCallBack);

        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });

        initTopContainer();

        TypedListAdapter<MediaInfo> littleItemAdapter = new TypedListAdapter<MediaInfo>()
                .setItemCreator(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public BaseViewHolder<MediaInfo> create(Context context, ViewGroup parent, int viewType) {
                        // Takes the most recently added pooled holder. The null check also covers
                        // an empty pool, in which case a fresh holder is inflated against the
                        // parent.
                        LittleVideoHolder holder = null;
                        if (!videoHolders.isEmpty()) {
                            holder = videoHolders.removeLast();
                        }
                        if (holder == null) {
                            holder = new LittleVideoHolder(context, parent);
                        }
                        // Every holder, pooled or new, gets the presenter's album view state and
                        // feed type at creation time, not at bind time.
                        holder.setAlbumViewState(presenter.getAlbumViewState());
                        holder.setLittleType(presenter.getLittleType());
                        return holder;
                    }
                })
                .setItemClickListener(new ItemClickListener<MediaInfo>() {
                    @Override
                    public void onItemClick(View v, int position, MediaInfo element) {
                        // The presenter gets the first chance to handle the click. Only when
                        // onItemAction returns false does the tap toggle playback: PAUSE resumes,
                        // START or RESUME pauses, and any other state plays this element on the
                        // tapped item's cover if its holder is still bound.
                        if (!presenter.onItemAction(v, position, element)
                                && playerEngine != null) {
                            if (playerEngine.getPlayerState() == PlayerState.PAUSE) {
                                resumeVideo();
                            } else if (playerEngine.getPlayerState() == PlayerState.START ||
                                    playerEngine.getPlayerState() == PlayerState.RESUME) {
                                pauseVideo();
                            } else {
                                RecyclerView.ViewHolder item = recyclerView.findViewHolderForAdapterPosition(position);
                                if (item != null) {
                                    playerEngine.playMedia(element, (ViewGroup) item.itemView, R.id.little_video_cover);
                                }
                            }
                        }
                    }
                })
                .setItemCallback(new ItemCallback<MediaInfo>() {

                    // The holder-level single tap toggles playback the same way but skips
                    // presenter.onItemAction.
                    @Override
                    public void onItemClick(View v, int position, MediaInfo element) {
                        if (playerEngine != null) {
                            if (playerEngine.getPlayerState() == PlayerState.PAUSE) {
                                resumeVideo();
                            } else if (playerEngine.getPlayerState() == PlayerState.START ||
                                    playerEngine.getPlayerState() == PlayerState.RESUME) {
                                pauseVideo();
                            } else {
                                RecyclerView.ViewHolder item = recyclerView.findViewHolderForAdapterPosition(position);
                                if (item != null) {
                                    playerEngine.playMedia(element, (ViewGroup) item.itemView, R.id.little_video_cover);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemDoubleClick(View v, int position, MediaInfo element) {
                        // A double tap only ever likes. An item already liked is left as it is.
                        // The like is reported with CLICK_LIKE, the provider id, the video id and
                        // the value 2 before the presenter toggles it.
                        if (!element.isLike()) {
                            ReportManager.getInstance()
                                    .report(UserEvent.CLICK_LIKE, element.getProvider().getId(),
                                            element.getVideo_id(), 2);
                            presenter.toggleLike(position, element);
                        }
                    }
                })
                .setViewAttachListener(new HolderAttachListener<BaseViewHolder<MediaInfo>>() {
                    @Override
                    public void onAttached(BaseViewHolder<MediaInfo> attachHolder) {
                        // Refreshes the item's like, follow and comment count state.
                        presenter.refreshItemState(attachHolder.getAdapterPosition(), attachHolder.getData());
                    }

                    @Override
                    public void onDetached(BaseViewHolder<MediaInfo> detachHolder) {
                        // When a page leaves the window, its media is removed from the shared
                        // engine. Holders without data are skipped.
                        if (detachHolder.getData() != null) {
                            playerEngine.removeMedia(detachHolder.getData());
                        }
                    }
                });

        // The outer adapter only wraps the one media sub-adapter. Its own attach callbacks do
        // nothing, because attach and detach handling lives on littleItemAdapter's listener.
        multiRecycleAdapter = new MultiTypeAdapter()
                .setSubAdapters(new TypedListAdapter[]{littleItemAdapter})
                .setViewAttachListener(new HolderAttachListener() {
                    @Override
                    public void onAttached(BaseViewHolder attachHolder) {

                    }

                    @Override
                    public void onDetached(BaseViewHolder detachHolder) {

                    }
                });

        recyclerView.setAdapter(multiRecycleAdapter);
        // Keeps three off-screen pages cached, declares a fixed size and removes the item
        // animator, so item updates are applied without change animations.
        recyclerView.setItemViewCacheSize(3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        // PagerSnapHelper settles the list on a single page after each fling. The idle listener
        // below relies on this when it takes the first completely visible position as the current
        // page.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        manager.setInitialPrefetchItemCount(PRE_FETCH_COUNT);
        recyclerView.setLayoutManager(manager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Acts only when scrolling stops. findFirstCompletelyVisibleItemPosition returns
                // -1 when no page is fully visible, and that case is ignored. Otherwise both the
                // presenter and any host callback learn the new position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstCompletelyVisibleItem = manager.findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyVisibleItem >= 0) {
                        presenter.selectPosition(firstCompletelyVisibleItem);
                        if (LittleVideoConfig.getInstance().getLittleVideoCallBack() != null) {
                            LittleVideoConfig.getInstance().getLittleVideoCallBack()
                                    .onPositionChange(firstCompletelyVisibleItem);
                        }
                    }
                }
            }
        });
        initCacheHolders();
        checkShowGuide();
        // Follow-only UI: login overlay, empty view and provider header.
        if(presenter.getLittleType()== JGLittleType.FOLLOW){
            initFollowUI(view);
        }


    }

    /**
     * Replaces any previous listener. Pass null to stop forwarding.
     */
    public void setOnRefreshScrollListener(JellyLayout.OnScrollChangeListener onRefreshScrollListener){
            this.onRefreshScrollListener = onRefreshScrollListener;
    }

    /**
     * 只检查第一次进入需要检查
     */
    private void checkShowGuide() {
        // The guide is shown only when the config enables it and GuidePrefs says it has not been
        // shown. The 50 ms post gives the newly visible view time to lay out before the animation
        // starts.
        if (!LittleVideoConfig.getInstance().isShowGuide()) {
            return;
        }
        if (GuidePrefs.isShown()) {
            return;
        }
        gestureGuide.setVisibility(View.VISIBLE);
        gestureGuide.postDelayed(new Runnable() {
            @Override
            public void run() {
                gestureGuide.startGuide();
            }
        }, 50);
    }

    /**
     * A @Keep method that can be called on UI thread to trigger change to next video
     */
    @Keep
    public void playNextVideo() {
        // Also called by onLoopComplete when the loop limit is reached. The presenter decides how
        // to scroll.
        presenter.scrollToNext();
    }

    private void initCacheHolders() {
        // Five holders are built up front so the first pages do not pay the inflation cost while
        // scrolling.
        for (int i = 0; i < 5; i++) {
            videoHolders.add(new LittleVideoHolder(getContext(), recyclerView));
        }
    }

    private void initTopContainer() {
        // Shown only when the presenter allows a top container. The game and search entries are
        // each added when enabled, and either one makes the container visible. With neither, its
        // visibility stays as set by the layout.
        if (!presenter.isShowTopContainer()) {
            return;
        }
        if (InitConfig.isGameDisplay()) {
            String icon = InitConfig.getGameIconUrl();
            topContainer.addItem(icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = InitConfig.getGameLandingUrl();
                    WebActivity.start(getActivity(), uri, "");
                }
            });
            topContainer.setVisibility(View.VISIBLE);
        }
        if (InitConfig.isSearchDisplay()) {
            String icon = InitConfig.getSearchIconUrl();
            topContainer.addItem(icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JGSearchActivity.start(getActivity());
                }
            });
            topContainer.setVisibility(View.VISIBLE);
        }
    }

    private OnPlayerCallBack onPlayerCallBack = new PlayerCallBackAdapter() {
        @Override
        public void onComplete(String playUrl, String vid, String pageName) {
            super.onComplete(playUrl, vid, pageName);
            // After the super call, the presenter decides what follows a finished video.
            presenter.onVideoCompleted();
        }

        @Override
        public void onLoopComplete(String playUrl, String vid, String pageName, int count) {
            // 播放次数限制
            int times = InitConfig.getLoopNum();
            // The limit applies only when the loop number is positive. With a loop number of 3,
            // for example, counts 1 and 2 keep looping and count 3 moves to the next video. Zero
            // or a negative number means loop without limit.
            if (times > 0 && times <= count && !commentShow) {
                playNextVideo();
            }
        }
    };

    public void refresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * One-shot retry flag for playVideo. It is reset to true on every successful start, so each
     * new play request may retry once.
     */
    boolean tryAnotherPlayOnce = true;

    void playVideo(final int index, final MediaInfo info) {
        // Plays only while the fragment is shown and an engine exists. Null media or an empty
        // video id is ignored silently.
        if (isShow() && playerEngine != null) {
            if (info != null && !TextUtils.isEmpty(info.getVideo_id())) {
                RecyclerView.ViewHolder viewHolder =
                        recyclerView.findViewHolderForAdapterPosition(index);
                // The holder at index may not be bound yet, for example right after the data
                // changed and before layout. In that case playVideo retries once on the next frame
                // via post. A second miss is only logged until a later success resets the flag.
                if (viewHolder instanceof LittleVideoHolder) {
                    tryAnotherPlayOnce = true;
                    ReportManager.getInstance().reportVideoPlay(info, index);
                    // Album exposure is reported for media that carry album info, except inside
                    // the album feed itself.
                    if (info.getAlbumInfo() != null && presenter.getLittleType() != JGLittleType.ALBUM) {
                        ReportManager.getInstance()
                                .reportAlbumEvent(UserEvent.ALBUM_SHOW, info.getReferpage(),
                                        info.getAlbumInfo().getAlbum_id(),
                                        info.getVideo_id());
                    }
                    playerEngine.playMedia(info, (ViewGroup) viewHolder.itemView,
                            R.id.little_video_cover);
                } else {
                    Logger.error(TAG, "播放错误：" + isShow() + "  " + "current:" + index);
                    if (tryAnotherPlayOnce) {
                        tryAnotherPlayOnce = false;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                playVideo(index, info);
                            }
                        });
                    }
                }
            }
        } else {
            // When the page is hidden, the presenter's current media is detached from the engine
            // instead of being played.
            if (playerEngine != null) {
                playerEngine.removeMedia(presenter.getCurrentMedia());
            }
            Logger.error(TAG, "状态异常：" + isResume + "  "
                    + isVisible + "  " + isParentVisible);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onShow(boolean show) {
        super.onShow(show);
        Logger.error(TAG, "onShow：" + isResume + "  " + isVisible + "  " + isParentVisible);
        if (show) {
            if (playerEngine != null && presenter.getCurrentMedia() != null) {
                if (playerEngine.getMediaInfo() == presenter.getCurrentMedia()
                        && playerEngine.getPlayerState().value >= PlayerState.PREPARING.value
                        && playerEngine.getPlayerState().value < PlayerState.COMPLETE.value) {
                    resumeVideo();
                } else {
                    if (presenter.getCurrentIndex() >= 0 && presenter.getCurrentMedia() != null) {
                        playVideo(presenter.getCurrentIndex(), presenter.getCurrentMedia());
                    } else {
                        int firstIndex = manager.findFirstCompletelyVisibleItemPosition();
                        if (firstIndex >= 0) {
                            presenter.selectPosition(firstIndex);
                        } else {
                            if (playerEngine.getPlayerState().value >= PlayerState.PREPARING.value
                                    && playerEngine.getPlayerState().value < PlayerState.COMPLETE.value) {
                                playerEngine.stop();
                            }
                            Logger.error(TAG, "状态异常：位置计算错误");
                        }
                    }
                }
            }
        } else {
            // On hide, the loading dialog closes and playback pauses. If the first visible entry
            // is not a MediaInfo, the list is scrolled to it so it sits aligned at the top.
            hideLoading();
            pauseVideo();
            if (recyclerView != null) {
                int firstIndex = manager.findFirstVisibleItemPosition();
                if (firstIndex >= 0 && !presenter.getMediaList().isEmpty() &&
                        presenter.getMediaList().size() > firstIndex &&
                        !(presenter.getMediaList().get(firstIndex) instanceof MediaInfo)) {
                    recyclerView.scrollToPosition(firstIndex);
                }
            }
        }
    }

    /**
     * A @Keep method that pause current playing video
     */
    @Keep
    public void pauseVideo() {
        // Safe to call before initView, when no engine exists yet.
        if (playerEngine != null) {
            playerEngine.pause();
        }
    }

    /**
     * A @Keep method that resume current video
     */
    @Keep
    public void resumeVideo() {
        if (playerEngine != null) {
            playerEngine.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the engine and unregisters the login listener that initFollowUI added, if any.
        playerEngine.release();
        if (onLoginCallBack != null) {
            JGUser.getInstance().removeListener(onLoginCallBack);
        }
    }

    /**
     * Any host comment callback is always told about the click first. If its onCommentShow returns
     * true, the host shows its own UI and this method returns without touching looping or
     * commentShow.
     */
    void onCommentClick(int position, final MediaInfo info, boolean verifyLogin) {
        if (LittleVideoConfig.getInstance().getCommentCallback() != null) {
            LittleVideoConfig.getInstance().getCommentCallback().onCommentClick(info.getVideo_id());
        }
        if (LittleVideoConfig.getInstance().getCommentCallback() != null &&
                LittleVideoConfig.getInstance().getCommentCallback().onCommentShow(info.getVideo_id())) {
            return;
        }
        if (playerEngine != null) {
            // Looping is forced on while the dialog is open and set back to the loop setting on
            // dismiss. commentShow also stops the loop limit from advancing to the next video.
            playerEngine.setLoop(true);
        }
        commentShow = true;
        CommentDialog commentDialog = new CommentDialog(getActivity(), getFragmentManager(),
                info.getVideo_id(), LittleVideoConfig.getInstance().getCommentType(),
                10);
        // Asks the host to log in when verification is requested and the user is logged out. The
        // input box opens only if verifyLogin is set and the user is logged in when setOpenInput
        // is evaluated, which happens after the login request.
        if (verifyLogin && !JGUser.getInstance().isLogin() && JGUIConfig.getInstance().getLoginCallback() != null) {
            JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
        }
        commentDialog.setOpenInput(verifyLogin && JGUser.getInstance().isLogin());
        // Dismissal clears commentShow and restores the configured loop setting, undoing the two
        // changes made before the dialog opened.
        commentDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                commentShow = false;
                if (playerEngine != null) {
                    playerEngine.setLoop(LittleVideoConfig.getInstance().isVideoLoop());
                }
            }
        });
        commentDialog.show();
    }

    @Override
    protected boolean useEvent() {
        return true;
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowChangeEvent event) {
        Provider provider = event.getProvider();
        // Passes the last visible position, which may be only partly on screen, along with the
        // provider whose follow state changed.
        int visibleIndex = manager.findLastVisibleItemPosition();
        presenter.onFollowChanged(visibleIndex, provider);
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onLikeChangeEvent(LikeChangeEvent event) {
        MediaInfo media = event.getMediaInfo();
        // Like changes without media are ignored.
        if (media != null) {
            presenter.onMediaUpdated(media);
        }
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onVideoUpdateEvent(VideoUpdateEvent event) {
        // Lets the adapter replace the matching item with the event's data.
        multiRecycleAdapter.updateItem(event.getData());
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onAddCommentEvent(CommentAddEvent event) {
        // A new comment counts only when its video id is non-empty and equals the current media's
        // id. Comments for other videos are dropped.
        if (presenter.getCurrentMedia() == null) {
            return;
        }
        if (!TextUtils.isEmpty(event.getVideoId()) && event.getVideoId().equals(presenter.getCurrentMedia().getVideo_id())) {
            presenter.onCommentResult(event);
        }
    }

    TopicBottomView topicView;
    TopicInfoView topicInfoView;

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onTopicClickEvent(TopicClickEvent event) {
        // Ignored when the current video has no topic, or when the clicked topic is the one
        // already shown.
        TopicList.TopicEntity topicInfo = presenter.findTopicByCurrentVideo();
        if (topicInfo == null) {
            return;
        }
        // 跳转列表与当前显示的列表是同一个
        if (TextUtils.equals(topicInfo.getTopic_id(), event.getTopicId())) {
            return;
        }
        presenter.scrollToTopic(event.getTopicId());
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onSeekTrackingEvent(SeekStateEvent event) {
        // Finds the holder at the presenter's current index. If it is not bound or lacks the
        // overlay view, nothing changes.
        if (presenter == null || event == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(
                presenter.getCurrentIndex());
        if (viewHolder!=null) {
            View coverLayout = viewHolder.itemView.findViewById(R.id.little_ui_view);
            if (coverLayout != null) {
                // While the user drags the seek bar, the overlay and topic info fade out over 150
                // ms and looping is forced on. Releasing fades them back and restores the loop
                // setting.
                if (event.isTracking()) {
                    if (playerEngine != null) {
                        playerEngine.setLoop(true);
                    }
                    AnimUtil.animateAlpha(coverLayout, 1.0f, 0.0f, 150, null);
                    if (topicInfoView != null) {
                        AnimUtil.animateAlpha(topicInfoView, 1.0f, 0.0f, 150, null);
                    }
                } else {
                    if (playerEngine != null) {
                        playerEngine.setLoop(LittleVideoConfig.getInstance().isVideoLoop());
                    }
                    AnimUtil.animateAlpha(coverLayout, 0.0f, 1.0f, 150, null);
                    if (topicInfoView != null) {
                        AnimUtil.animateAlpha(topicInfoView, 0.0f, 1.0f, 150, null);
                    }
                }
            }
        }
    }

    @Keep
    public static void preloadVideo() {
        // prefs 缓存失效的问题，每间隔1天重新取一次
        if (System.currentTimeMillis() - PlayCache.getCacheTime() < 1 * 24 * 60 * 60 * 1000) {
            Logger.debug("JG_LITTLE", "has cache already");
            // 有缓存就不在请求视频列表
            MediaInfo cache = new Gson().fromJson(PlayCache.getCacheJson(), MediaInfo.class);
            // The cached JSON is used only if it parses into media with a non-empty video id.
            if (cache != null && !TextUtils.isEmpty(cache.getVideo_id())) {
                PreloadCache.getInstance().cacheMedia(cache);
            }
            return;
        }
        try {
            // Errors thrown while starting the preload are logged and swallowed. Each result with
            // a non-empty first-frame image URL has that image preloaded.
            PreloadCache.getInstance().preloadList(new DataCallback<MediaInfo>() {
                @Override
                public void onResult(MediaInfo mediaInfo) {
                    if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getFImg())) {
                        // 预加载首帧图
                        ImageLoader.preload(AppContext.getContext(), mediaInfo.getFImg());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("JG_LITTLE", "超前预加载失败");
            e.printStackTrace();
        }
    }

    void showLoading() {
        // Does nothing while hidden. The dialog is created lazily on first use and reused
        // afterwards. If no activity is attached when it is first needed, nothing is shown.
        if (!isShow) {
            return;
        }
        if (dialog == null && getActivity() != null) {
            dialog = new LoadingDialog(getActivity());
            dialog.setColors(new int[]{0xFFFFFFFF, 0xFF0099FF});
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    void hideLoading() {
        // Dismisses only a dialog that exists and is showing, so repeated calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    void setRefreshEnable(boolean enable) {
        // Null-guarded so the presenter may call it before initView has run.
        if (refreshLayout != null) {
            refreshLayout.setRefreshEnable(enable);
        }
    }

    void setLoadMoreEnable(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setLoadMoreEnable(enable);
        }
    }

    /**
     * Sets both switches together.
     */
    void updateLoadingState(boolean refreshEnable, boolean loadmoreEnable) {
        setRefreshEnable(refreshEnable);
        setLoadMoreEnable(loadmoreEnable);
    }

    // 底部话题UI实现
    void showTopicEnterView() {
        // The bottom topic bar is created once and bound to the root layout and the list. Each
        // call picks a random topic, shows the bar raised by the hot-bar offset, fades it in over
        // 500 ms and reports the exposure. It then tells the player UI the bottom offset changed
        // to 36 dp plus the hot-bar offset.
        if (getActivity() == null) {
            return;
        }
        if (topicView == null) {
            topicView = new TopicBottomView(getActivity(), rootLayout);
            topicView.attachToRecyclerView(recyclerView);
            topicView.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new feed activity of type TOPIC, seeded with the topic data, the
                    // first topic video and the topic video list. This happens only when topic
                    // videos exist and an activity is attached.
                    if (presenter.getTopicVideos() != null && getActivity() != null) {
                        LittlePageConfig config = new LittlePageConfig()
                                .setLittleType(JGLittleType.TOPIC)
                                .setExtra(presenter.getTopicData())
                                .setNowVideoId(presenter.getFirstTopicVideoId())
                                .setMediaList(presenter.getTopicVideos());
                        JGLittleVideoActivity.start(getActivity(), config);
                        if (presenter.getCurrentTopic() != null) {
                            ReportManager.getInstance().report(UserEvent.TOPIC_CLICK, "feed",
                                    presenter.getCurrentTopic().getTopic_id());
                        }
                    }
                }
            });
        }
        final TopicList.TopicEntity topicInfo = presenter.pickRandomTopic();
        topicView.bindTopic(topicInfo);
        topicView.setVisibility(View.VISIBLE);
        topicView.setTranslationY(-DensityUtil.dp2px(LittleVideoConfig.getInstance().getDpHotBarBottom()));
        topicView.animateAlpha(0f, 1f, 500);
        if (presenter.getCurrentTopic() != null) {
            ReportManager.getInstance().report(UserEvent.TOPIC_SHOW, "feed",
                    presenter.getCurrentTopic().getTopic_id());
        }
        if (playerEngine.getCurrentPlayerView() != null && playerEngine.getCurrentPlayerView()
                .getPlayerUI() != null) {
            playerEngine.getCurrentPlayerView().getPlayerUI().onModeChanged(DensityUtil.dp2px(36 + LittleVideoConfig
                    .getInstance().getDpHotBarBottom()));
        }
    }

    /**
     * Hides the bar and resets the player UI's bottom offset to 0. Does nothing if the bar was
     * never created.
     */
    void hideTopicEnterView() {
        if (topicView != null) {
            topicView.setVisibility(View.GONE);
            if (playerEngine.getCurrentPlayerView() != null
                    && playerEngine.getCurrentPlayerView().getPlayerUI() != null) {
                playerEngine.getCurrentPlayerView().getPlayerUI().onModeChanged(0);
            }
        }
    }

    /**
     * The full-size topic info view is created once and added to the root layout, with the topic
     * list set at that time. Later calls only rebind it to the current video's topic, which may be
     * null.
     */
    void updateTopicInfoView() {
        if (getActivity() == null) {
            return;
        }
        if (topicInfoView == null) {
            topicInfoView = new TopicInfoView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            topicInfoView.setTopicList(presenter.getTopicData());
            topicInfoView.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.getInstance().report(UserEvent.BOARD_CLICK, "topicfeed", "");
                    TopicListDialog dialog = new TopicListDialog(getActivity());
                    // The dialog is built for the current media's video id.
                    dialog.setVideoId(presenter.getCurrentMedia().getVideo_id());
                    dialog.setDisplayType(2);
                    dialog.setTopicList(presenter.getTopicData());
                    dialog.show();
                }
            });
            rootLayout.addView(topicInfoView, params);
        }
        topicInfoView.bindTopic(presenter.findTopicByCurrentVideo());
    }

    void onClickRelate(String videoId) {
        // The dismiss listener is attached before the dialog is shown, so restore() runs however
        // the dialog is closed.
        RelateDialog dialog = new RelateDialog(getActivity(), videoId);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (playerEngine != null) {
                    playerEngine.restore();
                }
            }
        });
        // holdPause() runs before the dialog shows and restore() after it is dismissed; keep the two
        // together.
        if (playerEngine != null) {
            playerEngine.holdPause();
        }
        dialog.show();
        ReportManager.getInstance().reportClick(UserEvent.REC_BTN_CLICK, videoId, "0");
    }

    @Override
    public void onDestroy() {
        // Releases the topic info view and cancels any pending job, clearing the field so it is
        // not cancelled twice.
        super.onDestroy();
        if (topicInfoView != null) {
            topicInfoView.release();
        }
        if (job != null) {
            job.cancel();
            job = null;
        }
    }

    void showExitConfirmDialog()
    {
        // Confirming finishes the host activity if one is attached. Cancelling only closes the
        // dialog.
        ExitConfirmDialog exitDialog = new ExitConfirmDialog(getContext());
        exitDialog.setConfirmListener(new ExitConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
                if(getActivity()!=null){
                    getActivity().finish();
                }
            }
        });
        exitDialog.show();
    }


    private View viewLogin;
    View viewEmpty;
    private JGUser.OnLoginCallBack onLoginCallBack;
    /**
     * Shows the loading dialog, then refreshes. After a login it is handed to
     * presenter.doUITaskOnShow.
     */
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showLoading();
            refresh();
        }
    };
    /**
     * Adapter for the horizontal provider header in the follow feed.
     */
    TypedListAdapter<Provider> cpAdapter;
    /**
     * Its scrollY is 0 when the provider header is closed and -135 dp when it is fully open.
     */
    private EventRelativeLayout eventRelativeLayout;
    private View followDown;
    private View followContainer;
    private RecyclerView recyclerHead;

    //*********************************************================================================================*********************************************
    //*********************************************=============================Follow CpList UI===================================*********************************************
    //*********************************************================================================================*********************************************

    void initFollowUI(View view) {
        // The login overlay is inflated from its stub. While the user is logged out it is visible
        // and both refresh and load-more are off, so the list cannot be pulled.
        viewLogin = ((ViewStub) view.findViewById(R.id.view_stub_login)).inflate();
        if (!JGUser.getInstance().isLogin()) {
            viewLogin.setVisibility(View.VISIBLE);
            refreshLayout.setLoadMoreEnable(false);
            refreshLayout.setRefreshEnable(false);
        } else {
            viewLogin.setVisibility(View.GONE);
        }
        viewLogin.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JGUIConfig.getInstance().getLoginCallback() != null) {
                    JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
                }
            }
        });
        // Login success hides the overlay, re-enables both gestures and schedules refreshTask. A
        // login error or a logout stops playback that is between PREPARING and COMPLETE while the
        // page is shown, clears the media list, shows the overlay, hides the empty view and
        // disables both gestures.
        onLoginCallBack = new JGUser.OnLoginCallBack() {
            @Override
            public void onLoginSuccess() {
                viewLogin.setVisibility(View.GONE);
                refreshLayout.setLoadMoreEnable(true);
                refreshLayout.setRefreshEnable(true);
                presenter.doUITaskOnShow(refreshTask);
            }

            @Override
            public void onLoginError(String message) {
                if (isShow() && playerEngine != null
                        && playerEngine.getPlayerState().value >= PlayerState.PREPARING.value
                        && playerEngine.getPlayerState().value < PlayerState.COMPLETE.value) {
                    playerEngine.stop();
                }
                presenter.clearMediaList();
                viewLogin.setVisibility(View.VISIBLE);
                if (viewEmpty != null) {
                    viewEmpty.setVisibility(View.GONE);
                }
                refreshLayout.setLoadMoreEnable(false);
                refreshLayout.setRefreshEnable(false);
            }

            @Override
            public void onLoginOut() {
                if (isShow() && playerEngine != null
                        && playerEngine.getPlayerState().value >= PlayerState.PREPARING.value
                        && playerEngine.getPlayerState().value < PlayerState.COMPLETE.value) {
                    playerEngine.stop();
                }
                presenter.clearMediaList();
                viewLogin.setVisibility(View.VISIBLE);
                refreshLayout.setLoadMoreEnable(false);
                refreshLayout.setRefreshEnable(false);
                if (viewEmpty != null) {
                    viewEmpty.setVisibility(View.GONE);
                }
            }
        };
        // Registered here and removed in onDestroyView.
        JGUser.getInstance().addListener(onLoginCallBack);
        // The empty view is inflated up front but kept hidden.
        viewEmpty = ((ViewStub) view.findViewById(R.id.view_stub_empty)).inflate();
        viewEmpty.setVisibility(View.GONE);
        eventRelativeLayout = (EventRelativeLayout) view.findViewById(R.id.little_container);
        followContainer = view.findViewById(R.id.fl_follow_container);
        followDown = view.findViewById(R.id.follow_down);
        recyclerHead = (RecyclerView) view.findViewById(R.id.recycle_head);
        followDown.setBackgroundDrawable(DrawableBuilder.builder()
                .shape(0)
                .cornerRadius(DensityUtil.dp2px(12))
                .solidColor(0x44000000)
                .build());
        followDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToOpen();
            }
        });
        eventRelativeLayout.setOnActionListener(new EventRelativeLayout.OnActionListener() {
            @Override
            public void onTouchDown(float x, float y) {
            }

            @Override
            public void onTouchMove(float x, float y, float offX, float offY) {
                // The new offset is the current scrollY minus the finger's offset, capped at 0.
                // For example, scrollY -50 with offY 30 gives -80, and scrollY -10 with offY -20
                // gives 10, which is capped to 0. Moves past -135 dp are ignored, so the header
                // never opens beyond that.
                int scroll = (int) (eventRelativeLayout.getScrollY() - offY);
                if (scroll > 0) {
                    scroll = 0;
                }
                if (scroll < -DensityUtil.dp2px(135)) {
                    return;
                }
                scrollContent(scroll);
                // Once the header is back at 0, interception stops and a synthetic ACTION_DOWN at
                // the finger position is dispatched, so children see a fresh gesture start from
                // this point.
                if (scroll == 0) {
                    eventRelativeLayout.setIntercepted(false);

                    MotionEvent motionEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis() - 1,
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN,
                            x, y, 0);
                    eventRelativeLayout.dispatchTouchEvent(motionEvent);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // Lifting or cancelling always stops interception and animates the header closed,
                // even from a partial pull.
                eventRelativeLayout.setIntercepted(false);
                scrollToClose();
            }

            @Override
            public void onTouchCancel(float x, float y) {
                eventRelativeLayout.setIntercepted(false);
                scrollToClose();
            }
        });
        view.findViewById(R.id.im_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the follow list only when the page config's type is FOLLOW.
                if (presenter.getPageConfig().littleType == JGLittleType.FOLLOW) {
                    JGCpFollowActivity.start(v.getContext());
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerHead.setLayoutManager(linearLayoutManager);
        recyclerHead.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 7 dp on each side, so neighbouring provider heads sit 14 dp apart.
                outRect.left = DensityUtil.dp2px(7);
                outRect.right = DensityUtil.dp2px(7);
            }
        });
        cpAdapter = new TypedListAdapter<Provider>()
                .setItemCreator(new ViewHolderFactory<Provider>() {
                    @Override
                    public BaseViewHolder<Provider> create(Context context, ViewGroup parent, int viewType) {
                        return new FollowHeadHolder(context, parent);
                    }
                })
                .setItemClickListener(new ItemClickListener<Provider>() {
                    @Override
                    public void onItemClick(View v, int position, Provider element) {
                        if (element == null) {
                            return;
                        }
                        CpDetailActivity.start(v.getContext(), element, element.getType());
                    }
                });
        // The header shows the presenter's provider list as it is at setup time.
        cpAdapter.setItems(((LittleVideoPresenter) presenter).getProviderList());
        recyclerHead.setAdapter(cpAdapter);
    }

    /**
     * Animates from the current offset to 0 over 150 ms, calling scrollContent on each frame. Does
     * nothing when already closed.
     */
    private void scrollToClose() {
        if (eventRelativeLayout != null && eventRelativeLayout.getScrollY() != 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(eventRelativeLayout.getScrollY(), 0);
            valueAnimator.setDuration(150);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer animatedValue = (Integer) animation.getAnimatedValue();
                    scrollContent(animatedValue);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * progress = (max + scrollY) / max, with max = 135 dp. At scrollY 0 the pull button is full
     * size and opaque and the header is transparent. At -135 dp the button is scaled to 0 and GONE
     * and the header is opaque. Halfway, at -67.5 dp, both are at 0.5.
     */
    void scrollContent(int scrollY) {
        if (eventRelativeLayout == null) {
            return;
        }
        eventRelativeLayout.scrollTo(0, scrollY);
        if (followDown != null) {
            int maxScroll = DensityUtil.dp2px(135);
            float scrollProgress = (maxScroll + scrollY) * 1f / maxScroll;
            followDown.setAlpha(scrollProgress);
            followDown.setScaleX(scrollProgress);
            followDown.setScaleY(scrollProgress);
            followContainer.setAlpha(1 - scrollProgress);
            if (-scrollY >= maxScroll) {
                followDown.setVisibility(View.GONE);
            } else {
                followDown.setVisibility(View.VISIBLE);
            }
            // 1 - progress is non-negative whenever scrollY is at most 0, which onTouchMove and
            // both animations ensure, so the header stays visible throughout a pull.
            if (1 - scrollProgress >= 0) {
                followContainer.setVisibility(View.VISIBLE);
            } else {
                followContainer.setVisibility(View.GONE);
            }
        }
    }

    void scrollToOpen() {
        // Interception is turned on and, once laid out, the event area is limited to the top 135
        // dp. The offset then animates to -135 dp over 150 ms. Does nothing when already fully
        // open.
        if (eventRelativeLayout != null && eventRelativeLayout.getScrollY() != -DensityUtil.dp2px(135)) {
            eventRelativeLayout.setIntercepted(true);
            eventRelativeLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so getWidth returns the laid-out width.
                    eventRelativeLayout.setEventRect(new Rect(0, 0, eventRelativeLayout.getWidth(), DensityUtil.dp2px(135)));
                }
            });
            ValueAnimator valueAnimator = ValueAnimator.ofInt(eventRelativeLayout.getScrollY(), -DensityUtil.dp2px(135));
            valueAnimator.setDuration(150);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer animatedValue = (Integer) animation.getAnimatedValue();
                    scrollContent(animatedValue);
                }
            });
            valueAnimator.start();
        }
    }


}
