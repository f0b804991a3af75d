/*
 * Builds the provider page: a header with the provider's info, the provider's videos, and a
 * loading footer, all in one RecyclerView. CpDetailPresenter owns the media list, paging state and
 * provider. The fragment reads them to build the list and asks it for more media when the list
 * nears its end. The package-private methods bindProvider, setLineMode, setHasMore and showMediaAt
 * pass updates on to the header, the footer and the adapter. When presenter.isVerticalVideo is
 * true, the videos fill a three-column grid; otherwise they sit in a single column. Follow events
 * update the header, and like events go to the presenter.
 */
package cn.jiguang.vaas.content.ui.cp.detail;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.LoadMoreCallback;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.event.ThreadMode;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.feed.LoadingFooterHolder;

/**
 * 媒体主页：头部为媒体信息，其下为媒体的视频（长视频列表，小视频三列网格），每页20条
 */
public class CpDetailFragment extends JGBaseFragment<CpDetailPresenter> {
    /**
     * Used for the grid's column count, the full-row span of the header and footer, and the span
     * value given to each CpVideoItemHolder.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * Read inside the span lookup, which only runs after setAdapter, so it is assigned in time
     * even though the lookup is created first.
     */
    TypedListAdapter<MediaInfo> adapter;
    CpDetailHeaderHolder headerHolder;
    private LoadingFooterHolder footerHolder;
    private View emptyView;

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout_ attributes in the layout file are not
        // applied.
        return inflater.inflate(R.layout.jg_fragment_cp_detail, null);
    }

    @Override
    public void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_video);
        emptyView = view.findViewById(R.id.tv_empty);
        // The layout is chosen once, here; the item factory asks isVerticalVideo again for each
        // holder it makes.
        if (presenter.isVerticalVideo()) {
            final GridLayoutManager grid = new GridLayoutManager(view.getContext(), SPAN_COUNT);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the header and the footer take a whole row
                    return position == 0 || position == adapter.getItemCount() - 1 ? SPAN_COUNT : 1;
                }
            });
            recyclerView.setLayoutManager(grid);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }
        // Built once and returned by the header factory every time, so its provider and follow
        // state live on this single instance and can be updated directly.
        headerHolder = new CpDetailHeaderHolder(view.getContext(), recyclerView);
        headerHolder.setListener(new HeaderClickListener() {
            @Override
            public void onHeaderClick(View v) {
                presenter.onViewClick(v);
            }
        });
        footerHolder = new LoadingFooterHolder(view.getContext(), recyclerView);
        // Starts as LOADING until the first setHasMore call changes it.
        footerHolder.updateStyle(LoadingFooterHolder.Style.LOADING);
        adapter = new TypedListAdapter<MediaInfo>()
                .setHeaderCreator(new ViewHolderFactory<Object>() {
                    @Override
                    public BaseViewHolder<Object> create(Context context, ViewGroup parent, int viewType) {
                        return headerHolder;
                    }
                })
                .setItemCreator(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public BaseViewHolder<MediaInfo> create(Context context, ViewGroup parent, int viewType) {
                        if (presenter.isVerticalVideo()) {
                            return new CpVideoItemHolder(context, parent, SPAN_COUNT);
                        }
                        return new CpPgcItemHolder(context, parent);
                    }
                })
                .setFooterCreator(new ViewHolderFactory<Object>() {
                    @Override
                    public BaseViewHolder<Object> create(Context context, ViewGroup parent, int viewType) {
                        return footerHolder;
                    }
                })
                .setItemClickListener(new ItemClickListener<MediaInfo>() {
                    // Vertical videos open the short-video pager with the presenter's whole media
                    // list, the tapped video id and getPage() minus one, so a page of 3 is passed
                    // on as 2.
                    @Override
                    public void onItemClick(View v, int position, MediaInfo item) {
                        // header and footer clicks come without an item
                        if (item != null && !presenter.isVerticalVideo()) {
                            FeedConfig.jump(v.getContext(), item);
                        } else if (item != null) {
                            // a short video plays on the CP's short-video page, which pages on
                            JGLittleVideoActivity.start(v.getContext(), new LittlePageConfig()
                                    .setLittleType(JGLittleType.CP).setMediaList(presenter.getMediaList())
                                    .setNowVideoId(item.getVideo_id()).setNowPage(presenter.getPage() - 1)
                                    .setVideoType(presenter.getVideoType()));
                        }
                    }
                })
                .setLoadMoreListener(new LoadMoreCallback() {
                    @Override
                    public void onLoadMore() {
                        // canLoadMore checks only presenter.isHasMore, so any guard against
                        // requests that overlap must be in the presenter.
                        presenter.requestMedia();
                    }

                    @Override
                    public boolean canLoadMore() {
                        return presenter.isHasMore();
                    }
                });
        // The adapter is given the presenter's media list, so items reach the screen through that
        // list.
        adapter.setItems(presenter.getMediaList());
        recyclerView.setAdapter(adapter);
    }

    void bindProvider(Provider provider) {
        headerHolder.bindProvider(provider);
    }

    void setLineMode(int mode) {
        headerHolder.setLineMode(mode);
    }

    void setHasMore(boolean hasMore) {
        boolean empty = presenter.getMediaList().isEmpty();
        // If there is more to load, the footer shows LOADING and the empty view is hidden. With
        // nothing more and no media, the empty view shows and the footer shows nothing. With
        // nothing more and some media, the footer shows NO_DATA.
        emptyView.setVisibility(!hasMore && empty ? View.VISIBLE : View.GONE);
        footerHolder.updateStyle(hasMore ? LoadingFooterHolder.Style.LOADING
                : empty ? LoadingFooterHolder.Style.NONE : LoadingFooterHolder.Style.NO_DATA);
    }

    /** listIndex has no header offset. */
    void showMediaAt(int listIndex) {
        // Adds one for the header row, so list index 0 refreshes adapter position 1.
        adapter.notifyItemChangedAt(listIndex + 1);
    }

    @Override
    protected boolean useEvent() {
        // Opts into the base fragment's event handling, which the two JGSubscribe methods below
        // rely on.
        return true;
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowChangeEvent event) {
        // Only events for this page's provider, matched by id, refresh the header's follow button;
        // if either provider is null the event is ignored.
        if (event.getProvider() != null && presenter.getProvider() != null
                && TextUtils.equals(event.getProvider().getId(), presenter.getProvider().getId())) {
            headerHolder.bindFollowState(event.getProvider());
        }
    }

    @JGSubscribe(threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        // Every like event is forwarded; the presenter decides which media, if any, it concerns.
        presenter.onMediaEvent(event);
    }
}
