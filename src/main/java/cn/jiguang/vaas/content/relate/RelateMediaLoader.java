package cn.jiguang.vaas.content.relate;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** The videos related to the one the page was opened with. */
public class RelateMediaLoader extends LittleVideoModel {

    @Override
    protected void requestMedia(int page, ResponseCallback<MediaList> callback, LittlePageConfig config) {
        // The related videos come in one answer, with the page's first load.
        if (page != 2) {
            callback.onError(0, "0", "no more related videos");
            return;
        }
        String videoId = config.nowVideoId;
        if ((videoId == null || videoId.isEmpty()) && config.mediaList != null && !config.mediaList.isEmpty()) {
            videoId = config.mediaList.get(0).getVideo_id();
        }
        DataService.instance.getMediaList(videoId, callback);
    }
}
