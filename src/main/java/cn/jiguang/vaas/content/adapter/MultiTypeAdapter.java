/*
 * Drives a RecyclerView over a mixed list by handing each item to the TypedListAdapter whose item
 * class matches it. getItemViewType picks the sub-adapter and records which one owns each view
 * type; onCreateViewHolder and the attach hooks look that record up. Binding happens here,
 * directly on the holder, not through the sub-adapter's bind methods. The RecyclerView reference
 * set on attach gates every notify helper, so changes made while detached are seen only at the
 * next layout.
 */
package cn.jiguang.vaas.content.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over one untyped list: each item is made and bound by the sub-adapter whose item class
 * (TypedListAdapter.getItemClass) it belongs to. It owns an optional footer after the list and
 * asks for more when a position within the load-more threshold of the end is bound.
 */
@SuppressWarnings("unchecked")
public class MultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The footer type is an offset of this adapter's hashCode. A sub-adapter type equal to it
     * would be routed to the footer factory.
     */
    private final int footerType = -3 + hashCode();
    /**
     * Filled lazily by getItemViewType. RecyclerView asks for a position's type before it creates
     * the holder, so the entry is present when onCreateViewHolder reads it.
     */
    private final Map<Integer, TypedListAdapter> typeToAdapter = new HashMap<>();
    /**
     * Checked in array order, so the first sub-adapter whose item class matches wins.
     */
    private TypedListAdapter[] subAdapters = new TypedListAdapter[0];
    private ViewHolderFactory footerFactory;
    /**
     * With the default of 0, the test position >= getItemCount() never holds, so loading more
     * needs a threshold of at least 1. A threshold of 1 fires on the last position.
     */
    private int loadMoreThreshold;
    private LoadMoreCallback loadMoreCallback;
    private HolderAttachListener viewAttachListener;
    private List data = new ArrayList();
    private RecyclerView recyclerView;

    public MultiTypeAdapter setSubAdapters(TypedListAdapter[] subAdapters) {
        this.subAdapters = subAdapters;
        return this;
    }

    public MultiTypeAdapter setFooterFactory(ViewHolderFactory<Object> footerFactory) {
        this.footerFactory = footerFactory;
        return this;
    }

    public MultiTypeAdapter setLoadMoreThreshold(int threshold) {
        this.loadMoreThreshold = threshold;
        return this;
    }

    public MultiTypeAdapter setLoadMoreCallback(LoadMoreCallback callback) {
        this.loadMoreCallback = callback;
        return this;
    }

    public MultiTypeAdapter setViewAttachListener(HolderAttachListener listener) {
        this.viewAttachListener = listener;
        return this;
    }

    /** The list is kept, not copied: changes to it show after a notify. */
    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        refreshAll();
    }

    public void refreshAll() {
        post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void notifyRangeInserted(final int start, final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyItemRangeInserted(start, count);
            }
        });
    }

    public void notifyItemPayload(final int position, final Object payload) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position, payload);
            }
        });
    }

    /** Replaces the list's item equal to this one and rebinds its row. */
    public void updateItem(Object item) {
        // indexOf compares with equals, so an equal item, not necessarily the same object, is
        // replaced. Only the first match is updated.
        final int index = data.indexOf(item);
        if (index >= 0) {
            data.set(index, item);
            post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(index);
                }
            });
        }
    }

    // Notifying during layout throws, so such calls are posted; nothing happens while detached.
    private void post(Runnable notify) {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(notify);
        } else {
            notify.run();
        }
    }

    @Override
    public int getItemCount() {
        // The footer slot exists whenever a footer factory is set, even for an empty list.
        // Example: 10 items with a footer give 11.
        return data.size() + (footerFactory != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the end of the list is the footer.
        if (position >= data.size()) {
            return footerType;
        }
        Object item = data.get(position);
        for (TypedListAdapter adapter : subAdapters) {
            if (adapter.getItemClass().isInstance(item)) {
                // The resolver receives the index in this combined list, not in the sub-adapter's
                // own items.
                int type = adapter.resolveType(item, position);
                typeToAdapter.put(type, adapter);
                return type;
            }
        }
        // An item that no sub-adapter claims fails here, during layout.
        throw new IllegalArgumentException("no sub-adapter for " + item.getClass());
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == footerType) {
            return footerFactory.create(parent.getContext(), parent, viewType);
        }
        // The sub-adapter's createHolder also attaches its click listener and callback to the
        // holder.
        return typeToAdapter.get(viewType).createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only full binds (no payloads) can ask for more, and never on an empty list. Example: 20
        // items, a footer and threshold 3 give a count of 21. Binding positions 18 to 20 then
        // calls onLoadMore each time canLoadMore is true.
        if (payloads.isEmpty() && loadMoreCallback != null && !data.isEmpty()
                && position >= getItemCount() - loadMoreThreshold && loadMoreCallback.canLoadMore()) {
            loadMoreCallback.onLoadMore();
        }
        // Stored before binding, so clicks report this position.
        holder.position = position;
        if (position >= data.size()) {
            // The footer gets a null item and the whole list.
            holder.bindData(null, data);
            return;
        }
        Object item = data.get(position);
        // Both overloads run: the one-argument form records the item, then the full bind or the
        // payload bind follows.
        holder.bindData(item);
        if (payloads.isEmpty()) {
            holder.bindData(item, data);
        } else {
            holder.bindData(item, data, payloads);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // Footer holders have no entry in the map, so they get only their own onAttached hook.
        // Item holders go through their sub-adapter, which calls its own attach listener before
        // this adapter's listener runs.
        TypedListAdapter adapter = typeToAdapter.get(holder.getItemViewType());
        if (adapter != null) {
            adapter.attachHolder(holder);
        } else {
            holder.onAttached();
        }
        if (viewAttachListener != null) {
            viewAttachListener.onAttached(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        TypedListAdapter adapter = typeToAdapter.get(holder.getItemViewType());
        if (adapter != null) {
            adapter.detachHolder(holder);
        } else {
            holder.onDetached();
        }
        if (viewAttachListener != null) {
            viewAttachListener.onDetached(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so the notify helpers can check isComputingLayout and post.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
