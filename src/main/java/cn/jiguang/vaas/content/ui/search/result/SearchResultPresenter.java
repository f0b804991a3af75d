/*
 * Connects the result fragment and the model: refresh, load more and search go down to the model,
 * and the model's results and errors come back up and run on the UI through doUITask. A click
 * opens the little video pager for UGC results, carrying the keyword, page, list and position, or
 * a single video page otherwise.
 */
package cn.jiguang.vaas.content.ui.search.result;

import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;
import cn.jiguang.vaas.content.ui.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPresenter extends BasePresenter<SearchResultFragment, SearchResultModel> {

    public void onItemClick(final MediaInfo mediaInfo, final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // The type checked is the model's, set from the fragment arguments in initView.
                if(model.getVideoType() == VideoType.TYPE_UGC){
                    // The config carries the shared result list, the current page and the keyword,
                    // with the clicked position and video id marking where to start.
                    LittlePageConfig config = new LittlePageConfig()
                            .setKeyword(getKeyword())
                            .setVideoType(VideoType.TYPE_UGC)
                            .setNowPage(model.getPage())
                            .setMediaList(getMediaList())
                            .setNowPosition(position)
                            .setLittleType(JGLittleType.SEARCH)
                            .setNowVideoId(mediaInfo.getVideo_id());
                    JGLittleVideoActivity.start(ui.get().getContext(), config);
                }else{
                    VideoActivity.start(ui.get().getActivity(), mediaInfo);
                }

            }
        });
    }

    private String getKeyword(){
        return model.getKeyword();
    }

    public void search(String keyWords){
        // The model's current type is kept, which the fragment set in initView.
        this.model.search(keyWords, model.getVideoType());
    }

    public void reload() {
        model.reload();
    }

    public void loadMore(){
        model.loadMore();
    }

    public void showError(final String errorMsg) {
        // The message is shown as a toast and the refresh indicator is stopped, leaving the list
        // as it was.
        showToast(errorMsg);
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().stopRefreshing();
            }
        });
    }

    public void onLoadFinished() {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().stopRefreshing();
            }
        });
    }

    public void showMediaList(final List<MediaInfo> list) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().showMediaList(list);
            }
        });
    }

    public void appendMediaList(final List<MediaInfo> list) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // Shows the whole list again, then scrolls down by the fragment's fixed step.
                ui.get().showMediaList(list);
                ui.get().scrollDown();
            }
        });
    }

    public ArrayList<MediaInfo> getMediaList(){
        return model.getMediaList();
    }

    public boolean hasMore(){
        return model.hasMore();
    }

    public void setVideoType(int videoType){
        model.setVideoType(videoType);
    }
}
