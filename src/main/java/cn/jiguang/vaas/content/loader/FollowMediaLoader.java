/*
 * Pages through the videos of followed providers, twenty at a time, through
 * DataService.getFollowedVideos. The page counter is seeded from the config's nowPage when videos
 * were handed over, and it moves on only after a successful reply.
 */
package cn.jiguang.vaas.content.loader;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** Videos of the followed CPs, 20 a page, going on from the page the following screen reached. */
public class FollowMediaLoader extends LittleVideoModel {

    /**
     * -1 until the first request seeds it.
     */
    private int loadedPage = -1;

    @Override
    protected void requestMedia(int page, final ResponseCallback<MediaList> callback, LittlePageConfig config) {
        if (loadedPage < 0) {
            loadedPage = config.mediaList != null && !config.mediaList.isEmpty() ? config.nowPage : 0;
        }
        // For example, with nowPage 2 and videos handed over, the first load-more asks for pg=3; a
        // refresh with code 1 asks for pg=1, and on success loadedPage becomes 1.
        final int pg = page == 1 ? 1 : loadedPage + 1;
        DataService.instance.getFollowedVideos(pg, 20, new ResponseCallback<MediaList>() {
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
