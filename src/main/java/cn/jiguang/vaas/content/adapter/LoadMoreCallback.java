package cn.jiguang.vaas.content.adapter;

/** Asked for the next page when the list's end comes near. */
public interface LoadMoreCallback {
    void onLoadMore();

    boolean canLoadMore();
}
