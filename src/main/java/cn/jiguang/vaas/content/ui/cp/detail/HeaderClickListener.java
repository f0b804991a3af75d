package cn.jiguang.vaas.content.ui.cp.detail;

import android.view.View;

/** Clicks on the CP page header's buttons. */
public interface HeaderClickListener {
    void onHeaderClick(View view);
}
