/*
 * The view type of a row is the index of its delegate in registration order, so onCreateViewHolder
 * looks the delegate up directly by that number. onBindViewHolder repeats the class match to pick
 * the delegate for binding.
 */
package cn.jiguang.vaas.content.uibase.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Adapter over one list whose rows come from the delegate registered for each item's class. */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ItemViewDelegate> delegates = new ArrayList<>();
    private List<?> items = new ArrayList<>();

    public void register(ItemViewDelegate delegate) {
        delegates.add(delegate);
    }

    public void setItems(List<?> items) {
        // Null becomes an empty list. The given list is kept as it is and no change is notified,
        // so callers notify the adapter themselves.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The first registered delegate whose class matches wins, so a delegate for a superclass
        // registered earlier also takes the rows of its subclasses.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).getItemClass().isInstance(item)) {
                return i;
            }
        }
        // An item that no delegate accepts fails here, while the list is laid out.
        throw new IllegalStateException("no delegate for " + item.getClass());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        delegates.get(getItemViewType(position)).onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
