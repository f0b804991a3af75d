package cn.jiguang.vaas.content.ui.configs;

/** Told when the feed is scrolled to its top or its bottom. */
public interface OnFeedScrollListener {
    void onScrollTop();

    void onScrollBottom();
}
