package cn.jiguang.vaas.content.common.ui.widget.jelly;

/** Told when the user pulls a RefreshLayout down to refresh or up to load more. */
public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
