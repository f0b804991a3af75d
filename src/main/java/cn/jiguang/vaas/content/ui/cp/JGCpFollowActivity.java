/*
 * Shows every provider the user follows in a four-column grid and loads them in pages of 20 from
 * getFollowedCps. The first page is requested in onCreate. Later pages come through the adapter's
 * load-more callback, which runs only while hasMore is true and no request is in flight. The page
 * number moves on only after a response with a list, so a failed request leaves the next call on
 * the same page. Tapping a provider opens its CpDetailActivity.
 */
package cn.jiguang.vaas.content.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.LoadMoreCallback;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.ui.follow.FollowHeadHolder;

/**
 * 全部关注：用户关注的所有媒体，分页加载
 */
public class JGCpFollowActivity extends FragmentActivity {
    /**
     * This is both the requested page size and the hasMore threshold. A page of 20 keeps paging
     * on, while 19 or fewer ends it.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Given to the adapter in onCreate and appended to as pages arrive, after which the adapter is
     * told the inserted range.
     */
    private final List<Provider> providers = new ArrayList<>();
    private TypedListAdapter<Provider> adapter;
    /**
     * The number of the next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * Both start false, so load-more stays off until the first page comes back full.
     */
    private boolean loading, hasMore;

    public static void start(Context context) {
        Intent intent = new Intent(context, JGCpFollowActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg_activity_cp_follow);
        RecyclerView recyclerView = findViewById(R.id.recycle_follow);
        // Four columns per row, with one provider per cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new TypedListAdapter<Provider>()
                .setItemCreator(new ViewHolderFactory<Provider>() {
                    @Override
                    public BaseViewHolder<Provider> create(Context context, ViewGroup parent, int viewType) {
                        return new FollowHeadHolder(context, parent);
                    }
                })
                .setItemClickListener(new ItemClickListener<Provider>() {
                    @Override
                    public void onItemClick(View view, int position, Provider item) {
                        // The provider's own type is passed on as the page's video type.
                        CpDetailActivity.start(view.getContext(), item, item.getType());
                    }
                })
                .setLoadMoreListener(new LoadMoreCallback() {
                    @Override
                    public void onLoadMore() {
                        loadPage();
                    }

                    @Override
                    public boolean canLoadMore() {
                        // Blocks load-more while a request is in flight and after a short page.
                        return hasMore && !loading;
                    }
                });
        adapter.setItems(providers);
        recyclerView.setAdapter(adapter);
        // Called directly because canLoadMore is false until a first page sets hasMore.
        loadPage();
    }

    private void loadPage() {
        // Set before the request and cleared in both callbacks, so canLoadMore reopens either way.
        loading = true;
        DataService.instance.getFollowedCps(page, PAGE_SIZE, new ResponseCallback<FollowCpListEntity>() {
            @Override
            public void onSuccess(FollowCpListEntity data) {
                loading = false;
                // A response without a list clears loading but leaves hasMore and page as they
                // were, so after an empty first reply paging stays off.
                if (data == null || data.getData() == null || data.getData().cp == null) {
                    return;
                }
                List<Provider> list = data.getData().cp;
                // For example, a page of 20 sets hasMore to true, while a page of 12 sets it to
                // false and ends paging.
                hasMore = list.size() >= PAGE_SIZE;
                // Advanced only here, so an error or an empty response makes the next call ask for
                // the same page again.
                page++;
                // Taken before addAll. With 40 providers shown and a new page of 20, the range
                // inserted is 40 to 59.
                int start = providers.size();
                providers.addAll(list);
                adapter.notifyRangeInserted(start, list.size());
            }

            @Override
            public void onError(int code, String message, String detail) {
                // Page and hasMore are left unchanged, so if hasMore was true the next scroll
                // retries the same page.
                loading = false;
            }
        });
    }
}
