/*
 * Pages through the videos of the first handed-over video's provider, twenty at a time, through
 * DataService.getFeedMedia with the config's video type. The page counter is seeded from the
 * config's nowPage when videos were handed over, so loading goes on after what the provider screen
 * already showed.
 */
package cn.jiguang.vaas.content.loader;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** Videos of the CP of the handed-over videos, 20 a page, going on from the page the CP screen reached. */
public class CpMediaLoader extends LittleVideoModel {

    /**
     * -1 means not yet seeded; only the first request seeds it.
     */
    private int loadedPage = -1;

    @Override
    protected void requestMedia(int page, final ResponseCallback<MediaList> callback, LittlePageConfig config) {
        if (loadedPage < 0) {
            // For example, nowPage 3 with a non-empty list makes the first load-more ask for pg=4;
            // an empty list starts from 0, which gives pg=1.
            loadedPage = config.mediaList != null && !config.mediaList.isEmpty() ? config.nowPage : 0;
        }
        // Load code 1 starts again at page 1, and other codes ask for the next page; loadedPage
        // changes only on success.
        final int pg = page == 1 ? 1 : loadedPage + 1;
        DataService.instance.getFeedMedia(cpId(config), config.videoType, pg, 20, new ResponseCallback<MediaList>() {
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

    private static String cpId(LittlePageConfig config) {
        // With no handed-over video, or one without a provider, an empty id is sent.
        if (config.mediaList == null || config.mediaList.isEmpty() || config.mediaList.get(0).getProvider() == null) {
            return "";
        }
        return config.mediaList.get(0).getProvider().getId();
    }
}
