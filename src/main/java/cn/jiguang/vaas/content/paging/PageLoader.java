/*
 * Drives a PageInfo for a subclass that supplies loadData. loadNextPage advances the offset, marks
 * loading and calls loadData. If a load is still running, the advance is rolled back. The subclass
 * must assign pageInfo before paging, and it reports results through onDataLoaded and the listener
 * methods.
 */
package cn.jiguang.vaas.content.paging;

import android.util.Log;

import java.util.List;

public abstract class PageLoader<T> {
    private static final String TAG = OnPageListener.class.getSimpleName();

    protected PageInfo<T> pageInfo;
    private OnPageListener<T> listener;

    /**
     * 数据加载
     */
    protected abstract void loadData();

    /**
     * 设置分页监听
     */
    public void setListener(OnPageListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Throws IllegalArgumentException when pageInfo is unset, before any paging state changes.
        checkInitialized();
        if (pageInfo.advanceOffset()) {
            // The offset is advanced before the loading flag is checked. Without this rollback, a
            // refused start would leave the offset one page ahead of the data.
            if (!requestNextPage()) {
                pageInfo.rollbackOffset();
            }
        } else {
            Log.e(TAG, "query next page not start");
        }
    }

    /**
     * 检查是否初始化
     **/
    private void checkInitialized() {
        if (null == pageInfo) {
            throw new IllegalArgumentException(" mListPageInfo has not been initialized.");
        }
    }

    /**
     * 执行数据加载
     */
    private boolean requestNextPage() {
        if (!pageInfo.startLoading()) {
            return false;
        }

        // 查询下一页
        loadData();
        return true;
    }

    /**
     * 加载完成后设置数据
     *
     * @param data
     * @param hasMore
     */
    protected void onDataLoaded(List<T> data, boolean hasMore) {
        pageInfo.setPageData(data, hasMore);
    }

    protected void notifyEmpty() {
        // Sends the current pageInfo with an empty PageParams. Nothing happens if no listener is
        // set.
        notifyListener(new PageParams());
    }

    protected void notifyListener(PageParams pageParams) {
        if (null != listener) {
            listener.onPageChanged(pageInfo, pageParams);
        }
    }

    /**
     * 分页通知监听
     */
    public interface OnPageListener<T> {
        /**
         * @param listPageInfo 翻页信息
         * @param pageParams
         */
        void onPageChanged(PageInfo<T> listPageInfo, PageParams pageParams);
    }

    public PageInfo<T> getPageInfo() {
        return pageInfo;
    }
}
