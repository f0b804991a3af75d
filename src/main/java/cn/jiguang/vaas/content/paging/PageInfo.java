/*
 * Tracks offset-based paging for one list: the next offset, the offset before the last advance,
 * whether more data exists, whether a load is in flight, and a count of advances. Pages build up
 * in allItems, while currentItems holds only the latest page. The expected order is:
 * advanceOffset, then startLoading, then setPageData with the result. A refused start is undone
 * with rollbackOffset.
 */
package cn.jiguang.vaas.content.paging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PageInfo<T> {

    private static final String TAG = PageInfo.class.getSimpleName();

    private int pageSize = 0;
    private int offset = 0;
    private int lastOffset = 0;
    private boolean hasMore = true;
    private boolean loading = false;
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    private List<T> allItems;
    private List<T> currentItems;

    public PageInfo(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 拼接当前页数据到列表里面
     */
    private void appendItems(List<T> items) {
        if (items == null) {
            return;
        }

        // The offset has already been advanced by the time data arrives. With pageSize 10, the
        // first page comes at offset 10 and extends the existing list. With pageSize 0 the offset
        // stays 0, so each page replaces allItems.
        if (offset == 0 || allItems == null) {
            allItems = new ArrayList<>();
        }
        allItems.addAll(items);
    }

    public List<T> getCurrentItems() {
        return currentItems;
    }

    private void replaceCurrentItems(List<T> items) {
        // The same list object is cleared and refilled, so a reference returned earlier by
        // getCurrentItems changes with later pages.
        if (currentItems == null) {
            currentItems = new ArrayList<>();
        }
        currentItems.clear();
        if (items != null) {
            currentItems.addAll(items);
        }
    }

    /**
     * 翻页后设置分页返回数据
     *
     * @param items 当前页的数据
     */
    public void setPageData(List<T> items, boolean hasMoreData) {
        this.appendItems(items);
        this.replaceCurrentItems(items);
        this.hasMore = hasMoreData;
        // loading is cleared only here. If a page never reports data, every later startLoading
        // returns false.
        this.loading = false;
    }

    public void rollbackOffset() {
        // Only one step of history is kept. With pageSize 10, a rollback after advancing from 10
        // to 20 returns the offset to 10.
        offset = lastOffset;
        if (pendingRequests == null) {
            pendingRequests = new AtomicInteger(0);
        } else {
            pendingRequests.decrementAndGet();
        }
    }

    public boolean startLoading() {
        if (loading) {
            Log.i(TAG, "request not finish,please try after");
            return false;
        }
        loading = true;
        return true;
    }

    public int getPendingCount() {
        return pendingRequests.intValue();
    }

    /**
     * 翻页，更新offset
     */
    public boolean advanceOffset() {
        // When hasMore is false, offset, lastOffset and the counter all stay unchanged.
        if (hasMoreData()) {
            lastOffset = offset;
            offset += pageSize;
            pendingRequests.incrementAndGet();


            return true;
        } else {
            Log.i(TAG, "no more data");
            return false;
        }
    }

    public List<T> getAllItems() {
        return allItems;
    }

    public boolean hasMoreData() {
        return hasMore;
    }
}
