/*
 * A footer row for the feed list that shows a spinner with text, only text, or nothing, depending
 * on the Style passed to updateStyle. bindData is empty, so the row changes only through
 * updateStyle.
 */
package cn.jiguang.vaas.content.ui.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.ui.widget.LoadingView;

import java.util.List;

public class LoadingFooterHolder extends BaseViewHolder<Object> {

    /**
     * The footer looks that updateStyle can choose.
     */
    public enum Style {
        NONE,
        LOADING,
        NO_DATA,
        NO_NET,
    }

    private ViewGroup rootLayout;

    private LoadingView loadingView;

    private TextView loadingText;


    public LoadingFooterHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.feed_loading_footer);
    }

    @Override
    protected void initViews() {
        rootLayout = itemView.findViewById(R.id.root_layout);
        loadingView = itemView.findViewById(R.id.loading);
        loadingText = itemView.findViewById(R.id.loading_text);
        // The spinner gets a single color, taken from the channel title color resource.
        loadingView.setColors(new int[]{ContextCompat.getColor(itemView.getContext(), R.color.jg_pgc_channel_title)});
    }


    @Override
    public void bindData(Object o, List list) {

    }


    /**
     * The root, the spinner and the "loading" text are reset first, so a null style leaves the loading look.
     * NO_DATA and NO_NET hide the spinner and show only text. NONE hides the whole root layout.
     */
    public void updateStyle(Style style) {
        rootLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("加载中...");
        if (style == Style.NONE) {
            rootLayout.setVisibility(View.GONE);
        } else if (style == Style.LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText("加载中...");
        } else if (style == Style.NO_DATA) {
            loadingView.setVisibility(View.GONE);
            loadingText.setText("已经到底了~");
        } else if (style == Style.NO_NET) {
            loadingView.setVisibility(View.GONE);
            loadingText.setText("网络错误");
        }
    }
}
