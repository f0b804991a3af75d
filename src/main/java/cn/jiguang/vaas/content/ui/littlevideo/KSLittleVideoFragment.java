/*
 * Fragment that shows short videos in two columns, backed by a list owned by the presenter's
 * model. LittleVideoConfig's ksStyle chooses the layout: a staggered grid for 1, otherwise a plain
 * grid whose footer spans both columns. Pull-to-refresh, retry and load-more are forwarded to the
 * presenter. The presenter calls back into stopRefresh and onError, and notifies the adapter when
 * data arrives. Like-change events are handled on the main thread. A top bar with game and search
 * entries is added only when the show_search argument is set.
 */
package cn.jiguang.vaas.content.ui.littlevideo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.LoadMoreCallback;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.config.InitConfig;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LittleVideoConfig;
import cn.jiguang.vaas.content.ui.feed.LoadingFooterHolder;
import cn.jiguang.vaas.content.ui.search.JGSearchActivity;
import cn.jiguang.vaas.content.ui.view.TopContainer;
import cn.jiguang.vaas.content.ui.web.WebActivity;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

public final class KSLittleVideoFragment extends JGBaseFragment<KSLittleVideoPresenter> {

    /**
     * Leaves channel_id unset, so the presenter falls back to an empty channel id.
     */
    @Keep
    public static KSLittleVideoFragment newInstance() {
        KSLittleVideoFragment fragment = new KSLittleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_search", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Keep
    public static KSLittleVideoFragment newInstance(String channelId) {
        KSLittleVideoFragment fragment = new KSLittleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_search", true);
        bundle.putString("channel_id", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The annotation asks for delivery on the main thread. The presenter updates the matching item
     * and refreshes only that row.
     */
    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onGetLikeChangeEvent(LikeChangeEvent event) {
        presenter.onLikeChanged(event);
    }

    @Override
    protected boolean useEvent() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.jg_fragment_little_video, null);
    }

    RecyclerView recyclerView;
    TypedListAdapter<MediaInfo> adapter;
    SwipeRefreshLayout refreshLayout;
    LoadingView loadingView;

    RecyclerView.LayoutManager layoutManager;


    RelativeLayout titleLayout;
    TopContainer topContainer;

    /**
     * The column count used by both layout managers, the spacing decoration and the span lookup.
     */
    public static final int spanCount = 2;

    @Override
    public void initView(View view) {
        view.setBackgroundColor(JGUIConfig.getInstance().getTheme().getBackgroundColor());
        titleLayout = (RelativeLayout) view.findViewById(R.id.ks_title);
        topContainer = view.findViewById(R.id.top_container);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        // The layout manager has to exist before the recycler view is set up, and the holder
        // factory also reads it to pick a size helper.
        final int ksStyle = LittleVideoConfig.getInstance().getKsStyle();
        initLayoutManager(ksStyle);
        recyclerView = view.findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // In a staggered grid the adapter position does not tell the column, since each
                // item goes to whichever column is shorter. The span index gives the real column
                // there.
                int itemPosition = parent.getChildAdapterPosition(view);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    itemPosition = ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
                }
                // Column 0 gets 2 dp on its right and column 1 gets 2 dp on its left, which leaves
                // a 4 dp gap between the columns. In the plain grid, parity is taken from the
                // adapter position, so position 4 is left and position 5 is right.
                if (itemPosition % spanCount == 0) {
                    outRect.right = DensityUtil.dp2px(2);
                } else {
                    outRect.left = DensityUtil.dp2px(2);
                }
                // Every item, the footer included, gets 4 dp above it.
                outRect.top = DensityUtil.dp2px(4);
            }
        });
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        loadingView.setBackgroundColor(JGUIConfig.getInstance().getTheme().getBackgroundColor());
        // Kept hidden until onError shows a state.
        loadingView.hide();
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadingView.showLoading();
                presenter.loadInitial();
            }
        });
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadingView.showLoading();
                presenter.loadInitial();
            }
        });
        // The size helper matches the layout manager type; with any other manager, no helper is
        // set.
        adapter = new TypedListAdapter<MediaInfo>().setItemCreator(new ViewHolderFactory<MediaInfo>() {
            @Override
            public BaseViewHolder<MediaInfo> create(Context context, ViewGroup parent, int viewType) {
                LittleVideoHolder holder = new LittleVideoHolder(context, R.layout.jg_item_qsvideoview);
                if (layoutManager instanceof GridLayoutManager) {
                    holder.setSizeHelper(new GridSizeHelper(layoutManager));
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    holder.setSizeHelper(new StaggeredSizeHelper(layoutManager));
                }
                return holder;
            }
        }).setFooterCreator(new ViewHolderFactory<Object>() {
            @Override
            public BaseViewHolder<Object> create(Context context, ViewGroup parent, int viewType) {
                // The latest footer is kept in a field so stopRefresh and onError can restyle it.
                footerView = new LoadingFooterHolder(context, parent);
                footerView.updateStyle(LoadingFooterHolder.Style.LOADING);
                return footerView;
            }
        }).setItemClickListener(new ItemClickListener<MediaInfo>() {
            @Override
            public void onItemClick(View view, int position, MediaInfo item) {
                // onHeadClick handles taps on the author's head icon and returns true; any other
                // tap opens the player at this position.
                if (!presenter.onHeadClick(view, position, item)) {
                    presenter.openPlayer(view, position, item);
                }
            }
        }).setLoadMoreListener(new LoadMoreCallback() {
            @Override
            public boolean canLoadMore() {
                // Always true, so repeated load-more calls are held back only by the model's
                // loading flag.
                return true;
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        // The adapter is given the model's list. Later loads only call notify methods on the
        // adapter; no new list is passed.
        adapter.setItems(presenter.getMediaList());
        recyclerView.setAdapter(adapter);

        initTopContainer();
    }

    private void initLayoutManager(int ksStyle) {
        if (ksStyle == 1) {
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), spanCount);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Any position past the last media item is the footer and spans both columns.
                    // With 10 items, position 10 returns 2. The size is read on every call, so the
                    // rule stays right as the list grows.
                    if (position > presenter.getMediaList().size() - 1) {
                        return spanCount;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    private void initTopContainer() {
        // showSearch comes from the arguments and is set by the presenter. When it is false, no
        // entries are added and the title bar keeps its layout visibility.
        if (!presenter.showSearch) {
            return;
        }
        // Each enabled entry adds one icon and makes the title bar visible. When both are enabled,
        // the game entry comes first.
        if (InitConfig.isGameDisplay()) {
            String icon = InitConfig.getGameIconUrl();
            topContainer.addItem(icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = InitConfig.getGameLandingUrl();
                    WebActivity.start(getActivity(), url, "");

                }
            });
            titleLayout.setVisibility(View.VISIBLE);
        }

        if (InitConfig.isSearchDisplay()) {
            String icon = InitConfig.getSearchIconUrl();
            topContainer.addItem(icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JGSearchActivity.start(getActivity());
                }
            });
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    LoadingFooterHolder footerView;

    /**
     * Called after data or a message arrives. Putting the footer back to LOADING means the next
     * load-more shows a spinner even after a no-network error.
     */
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
        if (footerView != null) {
            footerView.updateStyle(LoadingFooterHolder.Style.LOADING);
        }
    }

    public void onError(LoadingView.Type type, String message) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // A null type is treated as no network.
        if (type == null) {
            type = LoadingView.Type.NONET;
        }
        // No network shows a fixed toast and switches the footer to its no-network style. Other
        // types toast the message only when it is not blank.
        if (LoadingView.Type.NONET == type) {
            showToast("网络错误，请稍后重试");
            if (footerView != null) {
                footerView.updateStyle(LoadingFooterHolder.Style.NO_NET);
            }
        } else {
            if (message != null && !TextUtils.isEmpty(message.trim())) {
                showToast(message);
            }
        }
        // The presenter passes NONET when the list is empty, giving a full-page state, and DISMISS
        // when items are already shown.
        if (loadingView != null) {
            loadingView.showState(type);
        }
    }

}
