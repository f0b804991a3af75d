package cn.jiguang.vaas.content.listener;

import android.view.View;

/** Single and double taps on a row. */
public interface ItemCallback<D> {
    void onItemClick(View view, int position, D item);

    void onItemDoubleClick(View view, int position, D item);
}
