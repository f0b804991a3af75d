/*
 * Renders the horizontal strip of followed providers above the follow feed. The holder inflates
 * its layout, and initViews wires an arrow that opens the full follow list and a horizontal
 * RecyclerView whose adapter builds one FollowHeadHolder per provider. The provider list arrives
 * through setProviders, which may run before or after initViews; whichever of the two runs later
 * hands the list to the adapter. notifyItemChangedRange lets the feed redraw strip rows after the
 * shared provider list has been refilled in place.
 */
package cn.jiguang.vaas.content.ui.follow;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.cp.JGCpFollowActivity;

import java.util.List;

public class FollowCpStripHolder extends BaseViewHolder<Object> {
    /**
     * Null until initViews runs, so setProviders and notifyItemChangedRange check it before use; a
     * list given earlier is kept in providers and applied once the adapter exists.
     */
    private TypedListAdapter<Provider> providerAdapter;
    // 媒体列表
    private List<Provider> providers;

    public FollowCpStripHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.jg_layout_fragment_follow_head);
    }

    public void setProviders(List<Provider> providers) {
        this.providers = providers;
        // When the adapter already exists the new list goes to it at once; otherwise initViews
        // picks up the stored field. A null list is stored but not passed on.
        if (providers != null && providerAdapter != null) {
            providerAdapter.setItems(providers);
        }
    }

    /**
     * The strip draws only from its provider list, so the feed's header binding has nothing to do
     * here.
     */
    @Override
    public void bindData(Object data, List<Object> items) {

    }

    @Override
    protected void initViews() {
        View next = itemView.findViewById(R.id.im_next);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycle_head);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JGCpFollowActivity.start(v.getContext());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));

        // Adds 7dp on both sides of every avatar, so neighbouring avatars end up 14dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = DensityUtil.dp2px(7);
                outRect.right = DensityUtil.dp2px(7);
            }
        });

        providerAdapter = new TypedListAdapter<Provider>()
                .setItemCreator(new ViewHolderFactory<Provider>() {
                    @Override
                    public BaseViewHolder<Provider> create(Context context, ViewGroup parent, int viewType) {
                        return new FollowHeadHolder(context, parent);
                    }
                })
                .setItemClickListener(new ItemClickListener<Provider>() {
                    @Override
                    public void onItemClick(View view, int position, Provider item) {
                        // A tap on a null provider opens nothing.
                        if (item == null) {
                            return;
                        }
                        CpDetailActivity.start(view.getContext(), item, item.getType());
                    }
                });
        providerAdapter.setItems(providers);
        recyclerView.setAdapter(providerAdapter);
    }

    void notifyItemChangedRange(int start, int count) {
        if (providerAdapter != null) {
            providerAdapter.notifyItemRangeChanged(start, count);
        }
    }
}
