package cn.jiguang.vaas.content.listener;

import android.view.View;

/** A click on a row or on one of its registered child views. */
public interface ItemClickListener<D> {
    void onItemClick(View view, int position, D item);
}
