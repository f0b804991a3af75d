/*
 * Loads pages of media for one channel from DataService and keeps the accumulated list shared with
 * the presenter and adapter. The three entry points send the page codes 2 (initial), 1 (refresh)
 * and 0 (load more). A loading flag drops any request made while another is pending; both
 * callbacks clear it. handleResult merges each result into the list and tells the presenter
 * whether to redraw everything or insert a range.
 */
package cn.jiguang.vaas.content.ui.littlevideo;

import android.text.TextUtils;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;

import java.util.ArrayList;
import java.util.List;

public class KSLittleVideoModel extends BaseModel<KSLittleVideoPresenter> {

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    boolean loading = false;
    private List<MediaInfo> mediaList = new ArrayList<>();
    /**
     * An empty string is used when no channel was given.
     */
    private String channelId = "";


    /**
     * 初始加载
     */
    void loadInitial() {
        loadPage(2);
    }


    /**
     * 去刷新
     */
    void refresh() {
        loadPage(1);
    }


    /**
     * 加载更多
     */
    void loadMore() {
        loadPage(0);
    }


    public void loadPage(final int page) {
        // A request made while another is pending is dropped, not queued. For example, a load-more
        // during a refresh does nothing.
        if (loading) {
            return;
        }
        loading = true;
        DataService.instance.getMoreMedia(channelId, page, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                onList((MediaList) data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                loading = false;
                presenter.onLoadError(code, message, detail);
            }

            // Not part of the callback interface; onSuccess casts the data to MediaList and calls
            // it.
            public void onList(MediaList data) {
                loading = false;
                handleResult(data, page);
            }
        });
    }

    private void handleResult(MediaList data, int page) {
        // A null or empty page leaves the list untouched and shows a message, which also stops the
        // refresh spinner.
        if (data.getData() != null && data.getData().size() > 0) {
            if (page == 1) {
                // A refresh replaces the list rather than appending to it.
                mediaList.clear();
            }
            // The size is taken before appending, so it is the start of the inserted range. With
            // 20 items and 10 new ones, the range is (20, 10).
            int itemCount = mediaList.size();
            int insertSize = data.getData().size();
            mediaList.addAll(data.getData());
            if (page == 1) {
                //refresh 刷新就刷新
                presenter.onDataLoaded(true, itemCount, insertSize);
            } else if (page == 2 && itemCount == 0) {
                presenter.onDataLoaded(true, itemCount, insertSize);
            } else {
                presenter.onDataLoaded(false, itemCount, insertSize);
            }
        } else {
            presenter.showMessage("没有视频啦～");
        }
    }

    public List<MediaInfo> getMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        return mediaList;
    }

    /**
     * 根据事件更新列表，返回数据position
     */
    public int updateLikeState(MediaInfo media) {
        String video_id = media.getVideo_id();
        List<MediaInfo> list = getMediaList();
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(video_id, list.get(i).getVideo_id())) {
                list.get(i).setIsLike(media.getIsLike());
                list.get(i).setLike_num(media.getLike_num());
                return i;
            }
        }
        return -1;
    }
}
