/*
 * Adds one footer row after the rows of a MultiTypeAdapter and forwards every other row to it;
 * binding the footer row is what drives paging through the listener.
 */
package cn.jiguang.vaas.content.uibase.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps an adapter and adds the LoadMoreView after its rows. Showing the footer asks for the next
 * page while there is more, and reports the state: 1 loading, 2 no more data. In mode 2 the
 * footer is left out while the list is empty.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();

        boolean hasMore();

        boolean isEmpty();

        void onStateChanged(int state);
    }

    /**
     * Integer.MIN_VALUE cannot collide with the inner adapter's view types, which are delegate
     * indices counting up from 0.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final MultiTypeAdapter inner;
    private final LoadMoreView footer;
    private LoadMoreListener listener;
    /**
     * Defaults to 0, and only the value 2 changes behaviour, in showFooter.
     */
    private int mode;

    public LoadMoreAdapter(MultiTypeAdapter inner, LoadMoreView footer) {
        this.inner = inner;
        this.footer = footer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    private boolean showFooter() {
        return !(mode == 2 && listener != null && listener.isEmpty());
    }

    @Override
    public int getItemCount() {
        // For example, 10 inner rows give 11 positions with the footer at position 10, while mode
        // 2 with an empty list gives 0 positions and no footer.
        return inner.getItemCount() + (showFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        if (listener == null) {
            return;
        }
        // This runs each time the footer row is bound, so onLoadMore can come again when the
        // footer scrolls back into view before the page arrives; hasMore decides whether to ask at
        // all.
        if (listener.hasMore()) {
            listener.onStateChanged(1);
            listener.onLoadMore();
        } else {
            listener.onStateChanged(2);
        }
    }
}
