/*
 * Pages through the search hits for the config's keyword and video type through
 * DataService.searchMedia, passing "" as the third argument and no page size. The counter is
 * seeded from the config's nowPage when hits were handed over, and it moves on only after a
 * successful reply.
 */
package cn.jiguang.vaas.content.loader;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** Search hits for the keyword, going on from the page the search screen reached. */
public class SearchMediaLoader extends LittleVideoModel {

    /**
     * -1 until the first request seeds it from the config.
     */
    private int loadedPage = -1;

    @Override
    protected void requestMedia(int page, final ResponseCallback<MediaList> callback, LittlePageConfig config) {
        if (loadedPage < 0) {
            loadedPage = config.mediaList != null && !config.mediaList.isEmpty() ? config.nowPage : 0;
        }
        // For example, if the search screen reached page 2, the first load-more asks for pg=3; a
        // failed request leaves loadedPage at 2, so the retry asks for pg=3 again.
        final int pg = page == 1 ? 1 : loadedPage + 1;
        DataService.instance.searchMedia(config.keyword, config.videoType, "", pg, new ResponseCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList mediaList) {
                loadedPage = pg;
                callback.onSuccess(mediaList);
            }

            @Override
            public void onError(int code, String message, String detail) {
                callback.onError(code, message, detail);
            }
        });
    }
}
