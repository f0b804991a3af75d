/*
 * Builds a vertical list of labels from SelectableItem values each time show runs and colours the
 * selected one. A tap moves the selection to the tapped item, tells the listener with its index,
 * then closes the popup. setItems and setListener must come before show. The list is kept by
 * reference, so the selection change lands in the caller's own items.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import cn.jiguang.vaas.content.R;

/**
 * A pick list over the player's right edge. The selected item is highlighted; a tap selects the
 * item, tells the listener and closes the list.
 */
public class PgcPopSelector<T extends SelectableItem> {

    public interface OnItemSelectListener<T> {
        void onItemSelect(int index, T item);
    }

    private final Context context;
    /**
     * Null until setItems runs; show then builds an empty popup.
     */
    private List<T> items;
    private OnItemSelectListener<T> listener;
    /**
     * The popup from the latest show; a new show replaces it without closing the old one.
     */
    private PopupWindow window;

    public PgcPopSelector(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setListener(OnItemSelectListener<T> listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        list.setBackgroundColor(context.getResources().getColor(R.color.jg_player_popup_bg));
        // 12 dp in pixels; each row gets twice that left and right and once above and below. On a
        // density of 2 that is 24 px, so rows are padded 48 by 24.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; items != null && i < items.size(); i++) {
            final int index = i;
            final T item = items.get(i);
            TextView text = new TextView(context);
            text.setText(item.getLabel());
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad * 2, pad, pad * 2, pad);
            text.setTextColor(context.getResources().getColor(item.isSelected()
                    ? R.color.jg_player_item_selected : R.color.jg_player_text));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects only the tapped object, compared by identity, and clears every other
                    // item, so exactly one stays selected.
                    for (T other : items) {
                        other.setSelected(other == item);
                    }
                    if (listener != null) {
                        listener.onItemSelect(index, item);
                    }
                    dismiss();
                }
            });
            list.addView(text);
        }
        // The popup takes the anchor's height once it has been laid out, otherwise it wraps its
        // rows; the last argument makes it focusable, so it takes touches first.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, anchor.getHeight() > 0
                ? anchor.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets setOutsideTouchable close the popup on a touch outside it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.showAtLocation(anchor, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Does nothing if the popup was never shown or is already closed.
     */
    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
