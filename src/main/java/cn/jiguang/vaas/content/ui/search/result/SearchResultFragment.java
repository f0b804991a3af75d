/*
 * Shows search results for one video type in a pull-to-refresh list, reading the type from its
 * arguments so the same fragment serves both kinds. initView must run its steps in order: type
 * first, then layout manager, then adapter, because the grid-or-list choice, the column spacing
 * and the holder kind all branch on that type. Refresh and load-more gestures go to the presenter,
 * which later calls back showMediaList, stopRefreshing and scrollDown; item clicks are handed to
 * the presenter as well.
 */
package cn.jiguang.vaas.content.ui.search.result;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.common.ui.widget.jelly.RefreshLayout;
import cn.jiguang.vaas.content.common.ui.widget.jelly.RefreshListener;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.holder.MediaItemHolder;
import cn.jiguang.vaas.content.ui.search.JGSearchActivity;

import java.util.List;

/**
 * 搜索结果的Fragment
 * 由于搜索有pgc \ ugc 类型,故在此Fragment内共用
 */
public final class SearchResultFragment extends JGBaseFragment<SearchResultPresenter> {

    //类型
    private int videoType = VideoType.TYPE_UGC;

    /**
     * 创建一个SearchResult Fragment
     * @param videoType pgc|ugc
     * @return Framgment
     */
    public static SearchResultFragment newInstance(@VideoType int videoType){
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        // The type travels in the arguments under "videoType", which initView reads back, falling
        // back to UGC when it is absent.
        bundle.putInt("videoType", videoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set by createLayoutManager and handed to each UGC holder, which sizes its cover from this
     * manager's width; the local of the same name in initView holds the same object.
     */
    private RecyclerView.LayoutManager layoutManager;
    private TypedListAdapter<MediaInfo> adapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_search_result_fragment, null);
    }

    @Override public void initView(View view) {
        if(getArguments()!=null){
            // The model needs the type too, because the presenter's search reuses the model's type
            // rather than taking one from here.
            videoType = getArguments().getInt("videoType", VideoType.TYPE_UGC);
            presenter.setVideoType(videoType);
        }
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setEmptyText("这里啥也没有");
        refreshLayout.setSidePaddingEnabled(false);
        // Load more starts enabled and is switched afterwards by refreshList from
        // presenter.hasMore.
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override public void onRefresh() {
                presenter.reload();
            }

            @Override public void onLoadMore() {
                presenter.loadMore();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        //添加偏移
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The single-column PGC list gets no column spacing.
                if (videoType != VideoType.TYPE_UGC) {
                    return;
                }
                // Even positions sit in the left column of the two-column grid and odd ones in the
                // right, so each side of the gap gets half of 5 dp; where 5 dp is 10 px, that is 5
                // px right of the left item and 5 px left of the right one.
                if( parent.getChildAdapterPosition(view) % 2 == 0){
                    outRect.right = DensityUtil.dp2px(5) / 2;
                }else{
                    outRect.left = DensityUtil.dp2px(5) / 2;
                }
            }
        });
        // This must follow createLayoutManager, since UGC holders are given the layoutManager
        // field when they are created.
        recyclerView.setAdapter(createAdapter());
    }

    private TypedListAdapter<MediaInfo> createAdapter(){
        adapter = new TypedListAdapter<MediaInfo>()
                .setItemCreator(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public BaseViewHolder<MediaInfo> create(Context context, ViewGroup parent, int viewType) {
                        // UGC rows use the grid holder wired to the layout manager; any other type
                        // uses the shared media row holder.
                        if(videoType == VideoType.TYPE_UGC){
                            SearchResultHolder holder = new SearchResultHolder(context, parent, R.layout.jg_item_ks_search_result);
                            holder.setLayoutManager(layoutManager);
                            return holder;
                        }else{
                            return new MediaItemHolder(context, parent);
                        }
                    }
                }).setItemClickListener(new ItemClickListener<MediaInfo>() {
                    @Override
                    public void onItemClick(View itemView, int position, MediaInfo mediaInfo) {
                        presenter.onItemClick(mediaInfo, position);
                    }
                });
            // The adapter starts from the model's list object, which reload clears and refills.
            adapter.setItems(presenter.getMediaList());
        return adapter;
    }

    private RecyclerView.LayoutManager createLayoutManager(){
        if(videoType == VideoType.TYPE_UGC){
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }else{
            layoutManager = new LinearLayoutManager(getActivity());
        }
        return layoutManager;
    }

    public void search(String keyWords){
        presenter.search(keyWords);
    }

    @Override
    public boolean onBackPressed() {
        // While visible, back is consumed here and returns to the search panel instead of leaving
        // the screen; only when hidden does the base class handle it.
        if(this.isVisible()){
            closeSearch();
            return true;
        }
        return super.onBackPressed();
    }

    private void closeSearch(){
        if(getActivity() instanceof JGSearchActivity){
            JGSearchActivity searchActivity = (JGSearchActivity) getActivity();
            searchActivity.hideSearchResult();
            searchActivity.showSearchPanel();
        }
    }

    public void showMediaList(List<MediaInfo> list) {
        // Replaces the adapter's items with the given list, then ends any running refresh.
        adapter.setItems(list);
        refreshList();
    }

    public void refreshList(){
        if(refreshLayout!=null){
            refreshLayout.complete();
            // Load more stays on only while the model expects further pages, so after a short or
            // empty page the list stops asking.
            refreshLayout.setLoadMoreEnable(presenter.hasMore());
        }
    }

    public void stopRefreshing(){
        if(refreshLayout!=null){
            refreshLayout.complete();
        }
    }

    public void scrollDown(){
        if(recyclerView != null){
            // Moves the list a fixed 200 px further down; the presenter calls this after a page is
            // appended.
            recyclerView.smoothScrollBy(0, 200);
        }
    }
}
