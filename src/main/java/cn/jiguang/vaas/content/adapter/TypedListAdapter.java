/*
 * A RecyclerView adapter that shows an optional header row, then a list of items, then an optional
 * footer row, each row built by its own pluggable factory. When a header creator is set,
 * getItemCount and getItemViewType count one extra leading slot, and the bind methods subtract it
 * again before reading the list. Holders get the click listener and item callback when they are
 * created, and attach/detach events go to the holder and then to an optional listener. Binding
 * near the end of the list can trigger the load-more callback. The notify helpers post to the
 * attached RecyclerView when it is computing layout.
 */
package cn.jiguang.vaas.content.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.listener.ItemCallback;
import cn.jiguang.vaas.content.listener.ItemClickListener;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class TypedListAdapter<D> extends RecyclerView.Adapter<BaseViewHolder<D>> {

    /**
     * The three built-in view types sit at fixed offsets from this instance's hashCode, so they
     * always differ from one another. If typeResolver returns a value equal to headerType or
     * footerType, createHolder sends it to that creator when that creator is set.
     */
    private int                   headerType   = -1 + hashCode();
    private int                   defaultType  =  1 + hashCode();
    private int                   footerType   = -3 + hashCode();
    /**
     * The number of trailing adapter positions whose binding asks for more data; see
     * shouldLoadMore.
     */
    private int                   preloadCount = 4;
    private List<D>               items;
    private ViewHolderFactory<D>  itemCreator;
    private ViewHolderFactory     headerCreator;
    private ViewHolderFactory     footerCreator;
    private ItemTypeResolver<D>   typeResolver;
    /**
     * Set only while the adapter is attached; while it is null, every notify helper does nothing.
     */
    private RecyclerView          recyclerView;
    private HolderAttachListener  viewAttachListener;
    private ItemCallback<D>       itemCallback;
    private ItemClickListener<D>  itemClickListener;
    private LoadMoreCallback      loadMoreListener;

    // Reads the item type from the generic interface of the first registered creator or listener.
    public Class getItemClass() {
        // Each candidate's class must list a parameterized interface first, with a concrete type
        // argument, or the casts fail. itemCreator wins over itemClickListener, which wins over
        // itemCallback.
        if (itemCreator != null) {
            ParameterizedType ptype = (ParameterizedType) itemCreator.getClass().getGenericInterfaces()[0];
            return (Class) ptype.getActualTypeArguments()[0];
        }
        else if (itemClickListener != null) {
            ParameterizedType ptype = (ParameterizedType) itemClickListener.getClass().getGenericInterfaces()[0];
            return (Class) ptype.getActualTypeArguments()[0];
        }

        else if (itemCallback != null) {
            ParameterizedType ptype = (ParameterizedType) itemCallback.getClass().getGenericInterfaces()[0];
            return (Class) ptype.getActualTypeArguments()[0];
        }
        else
            throw new IllegalArgumentException("无法获取具体item类型");
    }

    /**
     * H is independent of D and the creator is stored raw, so createHolder uses its holders as
     * BaseViewHolder<D>.
     */
    public <H> TypedListAdapter<D> setHeaderCreator(ViewHolderFactory<H> headerCreator) {
        this.headerCreator = headerCreator;
        return this;
    }

    public TypedListAdapter<D> setItemCreator(ViewHolderFactory<D> itemCreator) {
        this.itemCreator = itemCreator;
        return this;
    }

    public <F> TypedListAdapter<D> setFooterCreator(ViewHolderFactory<F> footerCreator) {
        this.footerCreator = footerCreator;
        return this;
    }

    public TypedListAdapter<D> setTypeResolver(ItemTypeResolver<D> typeResolver) {
        this.typeResolver = typeResolver;
        return this;
    }

    public TypedListAdapter<D> setPreloadCount(int count) {
        this.preloadCount = count;
        return this;
    }

    public TypedListAdapter<D> setLoadMoreListener(LoadMoreCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    public TypedListAdapter<D> setItemClickListener(ItemClickListener<D> itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public TypedListAdapter<D> setItemCallback(ItemCallback<D> itemCallback) {
        this.itemCallback = itemCallback;
        return this;
    }

    public TypedListAdapter<D> setViewAttachListener(HolderAttachListener viewAttachListener) {
        this.viewAttachListener = viewAttachListener;
        return this;
    }

    /**
     * Header and footer types go to their own creators only when those creators are set; every
     * other type, including a header type with no header creator, goes to itemCreator. Throws when
     * no creator is set, or when the chosen creator yields null, e.g. a footer type with neither a
     * footer nor an item creator.
     */
    @NonNull
    public BaseViewHolder<D> createHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerCreator ==  null && itemCreator ==  null && footerCreator ==  null)
            throw new IllegalArgumentException("所有item构造器不可以都是null");
        BaseViewHolder<D> holder = null;
        if (viewType == headerType && headerCreator != null) {
            holder = headerCreator.create(parent.getContext(), parent, viewType);
        }
        else if (viewType == footerType && footerCreator != null) {
            holder = footerCreator.create(parent.getContext(), parent, viewType);
        }
        else if (itemCreator != null) {
            holder = itemCreator.create(parent.getContext(), parent, viewType);
        }
        if (holder ==  null)
            throw new IllegalArgumentException();
        // Listeners are handed over only here, at creation, so a later setItemClickListener or
        // setItemCallback reaches only holders created afterward.
        if (itemClickListener != null) {
            holder.setItemClickListener(itemClickListener);
        }
        if (itemCallback != null) {
            holder.setItemCallback(itemCallback);
        }
        return holder;
    }

    /**
     * Example: header on, 10 items, footer on gives a count of 12. With preloadCount 4, binding
     * positions 8 to 11 calls onLoadMore on each bind while canLoadMore is true. Header and footer
     * rows get a null item plus the whole list. Item rows read the list at the position shifted
     * back past the header.
     */
    public void bindHolder(@NonNull BaseViewHolder<D> holder, @SuppressLint("RecyclerView") int position) {
        if (shouldLoadMore(position) && hasLoadMore()) {
            loadMoreListener.onLoadMore();
        }
        holder.position = position;
        int pos = position;
        if (getItemViewType(position) == headerType && headerCreator != null) {
            holder.bindData(null, items);
        }
        else if (getItemViewType(position) == footerType && footerCreator != null) {
            holder.bindData(null, items);
        }
        else {
            // With a header, adapter position 1 maps to items[0].
            if (headerCreator != null) pos--;
            // Positions that map past the end of the list, or any item position while items is
            // null, bind nothing.
            if (items != null && pos < items.size()) {
                holder.bindData(items.get(pos));
                holder.bindData(items.get(pos), items);
            }
        }
    }

    private boolean hasLoadMore() {
        return loadMoreListener != null && loadMoreListener.canLoadMore();
    }

    public void bindHolderWithPayloads(@NonNull BaseViewHolder<D> holder, @SuppressLint("RecyclerView") int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; the base RecyclerView implementation forwards
        // it to the two-argument onBindViewHolder, and so to bindHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
        else {
            // A partial bind applies only the header shift: no view-type check and no load-more
            // check. The header slot itself gets no item.
            holder.position = position;
            int pos = position;
            if (headerCreator != null) pos--;
            // The pos >= 0 check keeps the header slot (pos -1) from reading the list.
            if (items != null && pos >= 0 && pos < items.size()) {
                holder.bindData(items.get(pos));
                holder.bindData(items.get(pos), items, payloads);
            }
        }
    }

    /**
     * Stores the caller's list reference itself; changes the caller makes to that list later
     * appear only after a notify call. While the adapter is detached nothing is notified, and the
     * RecyclerView reads the new list once it attaches.
     */
    public TypedListAdapter<D> setItems(List<D> items) {
        this.items = items;
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyDataChanged();
            }
            else {
                // RecyclerView throws IllegalStateException on notify calls during layout
                // computation, so the refresh is deferred until after the current pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataChanged();
                    }
                });
            }
        }
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This reference enables the notify helpers and the deferred posting in setItems; it is
        // cleared again on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Example: 5 items with both header and footer gives 7; null items with only a header gives 1.
     */
    @Override
    public int getItemCount() {
        int offset = 0;
        if (headerCreator != null){
            offset += 1;
        }
        if (footerCreator != null){
            offset += 1;
        }
        return (items ==  null ? 0 : items.size()) + offset;
    }

    private boolean shouldLoadMore(int pos) {
        // The pos > 2 condition keeps the first three positions from triggering load-more even in
        // a short list, e.g. a count of 3 with preloadCount 4.
        return pos > 2 && pos >= (getItemCount() - preloadCount);
    }

    /**
     * Example with a header, 3 items and a footer: position 0 is headerType, positions 1 to 3
     * resolve items 0 to 2, and position 4 is footerType. A null list yields defaultType for
     * non-header, non-footer positions.
     */
    @Override
    public int getItemViewType(int position) {
        int size = items == null ? 0 : items.size();
        if (position == 0 && headerCreator != null)
            return headerType;
        else if (footerCreator != null && position == (size + (headerCreator == null ? 0 : 1)))
            return footerType;
        int realPos = position;
        if (headerCreator != null) {
           realPos--;
        }
        if (items != null) {
            return resolveType(items.get(realPos), realPos);
        }
        return defaultType;
    }

    /**
     * Receives the list index, not the adapter position, so a header does not shift what the
     * resolver sees.
     */
    int resolveType(D data, int pos) {
        if (typeResolver != null) {
            return typeResolver.resolve(data, pos);
        }
        return defaultType;
    }

    /**
     * Each notify helper is a no-op while detached and posts the call when layout is being
     * computed. Positions passed to the helpers below are adapter positions, so they include the
     * header slot.
     */
    public final void notifyDataChanged() {
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyDataSetChanged();
            }
            else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public final void notifyItemChangedAt(final int pos) {
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemChanged(pos);
            }
            else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(pos);
                    }
                });
            }
        }
    }

    /**
     * The payload reaches bindHolderWithPayloads as a non-empty list, so only the partial bind
     * runs.
     */
    public final void notifyItemChangedWithPayload(final int pos, @Nullable final Object payload) {
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemChanged(pos, payload);
            }
            else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(pos, payload);
                    }
                });
            }
        }
    }

    public final void notifyRangeInserted(final int startPos, final int count) {
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemRangeInserted(startPos, count);
            }
            else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeInserted(startPos, count);
                    }
                });
            }
        }
    }

    /**
     * Order: the base call first, then the holder's own hook, then the optional listener;
     * detachHolder uses the same order.
     */
    public void attachHolder(BaseViewHolder<D> holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
        if (viewAttachListener != null) {
            viewAttachListener.onAttached(holder);
        }
    }

    public void detachHolder(BaseViewHolder<D> holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
        if (viewAttachListener != null) {
            viewAttachListener.onDetached(holder);
        }
    }

    /**
     * The framework overrides delegate to the public methods, so those can also be called
     * directly.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder<D> holder) {
        detachHolder(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder<D> holder) {
        attachHolder(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<D> holder, @SuppressLint("RecyclerView") int position, @NonNull List<Object> payloads) {
        bindHolderWithPayloads(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<D> holder, @SuppressLint("RecyclerView") int position) {
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public BaseViewHolder<D> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
