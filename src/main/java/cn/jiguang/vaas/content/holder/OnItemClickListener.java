/*
 * Callback for a click, given the clicked view and the item position.
 */
package cn.jiguang.vaas.content.holder;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
