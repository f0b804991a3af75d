/*
 * Holds the search state (keyword, type, page, accumulated results and whether more pages exist),
 * fetches pages from DataService and pushes the results through the presenter. search sets keyword
 * and type and then reloads; reload starts again from page 1 with an emptied list, and loadMore
 * asks for the next page and appends to the same list. A counter tags each request, so a page that
 * arrives after a newer search or reload is not added. The same list object is handed to the
 * presenter and returned by getMediaList, so it is shared with the UI.
 */
package cn.jiguang.vaas.content.ui.search.result;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.callback.ResponseCallback;

import java.util.ArrayList;

public class SearchResultModel extends BaseModel<SearchResultPresenter> {


    private String mKeyWords;
    private int mPage = 1;
    private int videoType = VideoType.TYPE_UGC;//搜索类型 1-点播  2-小视频
    /**
     * The list is cleared in place rather than replaced, so everyone holding this reference sees
     * the new results.
     */
    private ArrayList<MediaInfo> mediaList = new ArrayList<>();
    private boolean hasMore = true;
    /** Counts searches and reloads; an answer to an earlier one is dropped. */
    private int searches = 0;

    public void search(String keyWords, @VideoType int videoType){
        this.mKeyWords = keyWords;
        this.videoType = videoType;
        reload();
    }

    public void reload() {
        mPage = 1;
        hasMore = true;
        if(mediaList != null){
            mediaList.clear();
        }else{
            mediaList = new ArrayList<>();
        }
        // The emptied list is shown before the request, so old results disappear at once.
        presenter.showMediaList(mediaList);
        // Incrementing makes the answer to any still-pending reload or load more stale.
        final int search = ++searches;
        ResponseCallback<MediaList> callback = new ResponseCallback<MediaList>() {
            public void onMediaList(MediaList mediaList) {
                if (search != searches) {
                    return;
                }
                if(mediaList != null && mediaList.getData() != null ){
                    // An empty first page ends paging and only stops the refresh indicator; the
                    // list stays empty.
                    if(mediaList.getData().isEmpty()){
                        hasMore = false;
                        presenter.onLoadFinished();
                    }else{
                        SearchResultModel.this.mediaList.addAll(mediaList.getData());
                        presenter.showMediaList(SearchResultModel.this.mediaList);
                    }
                }else{
                    presenter.showError("数据返回异常");
                }
            }

            @Override
            public void onSuccess(MediaList mediaList) {
                onMediaList(mediaList);
            }

            @Override
            public void onError(int code, String message, String detail) {
                presenter.showError(detail);
            }
        };
        requestMedia(mKeyWords, videoType, mPage, callback);
    }

    public void loadMore() {
        // The page number is advanced before the request is sent, and put back when it fails.
        mPage++;
        if(mediaList == null){
            mediaList = new ArrayList<>();
        }
        // The current count is taken without incrementing, so only a later search or reload makes
        // this answer stale, while a second load more does not.
        final int search = searches;
        ResponseCallback<MediaList> callback = new ResponseCallback<MediaList>() {
            public void onMediaList(MediaList mediaList) {
                if (search != searches) {
                    return;
                }
                if(mediaList != null && mediaList.getData() != null ){
                    // A page with fewer than 8 items, an empty one too, is taken as the last one,
                    // so load more is then turned off.
                    hasMore = mediaList.getData().size() >= 8;
                    SearchResultModel.this.mediaList.addAll(mediaList.getData());
                    // The whole accumulated list is passed on, not just the new page.
                    presenter.appendMediaList(SearchResultModel.this.mediaList);
                }else{
                    // The page is asked for again on the next load more.
                    mPage--;
                    presenter.showError("数据返回异常");
                }
            }

            @Override
            public void onSuccess(MediaList mediaList) {
                onMediaList(mediaList);
            }

            @Override
            public void onError(int code, String message, String detail) {
                if (search == searches) {
                    mPage--;
                    presenter.showError(detail);
                }
            }
        };
        requestMedia(mKeyWords, videoType, mPage, callback);
    }

    public boolean hasMore(){
        return hasMore;
    }

    private void requestMedia(String keyWords, @VideoType int videoType, int page, ResponseCallback<MediaList> callback){
        DataService.instance.searchMedia(keyWords, videoType, "", page, callback);
    }

    public ArrayList<MediaInfo> getMediaList() {
        return mediaList;
    }

    public int getPage() {
        // This is the last page requested, which the presenter puts into the little video page
        // config.
        return mPage;
    }

    public String getKeyword() {
        return mKeyWords;
    }

    public @VideoType int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
