/*
 * Pages through the album of the first handed-over video, ten at a time, through the album-videos
 * endpoint. requestMedia takes a load code: 1 restarts at page 1, and any other code asks for the
 * page after the last one loaded. Code 2 also removes the handed-over video from the reply.
 * loadedPage moves only on success, so a failed request retries the same page.
 */
package cn.jiguang.vaas.content.loader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.jiguang.vaas.content.api.ApiFactoryProvider;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.net.HttpRequester;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.ui.little.LittleVideoModel;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** The videos of the album of the handed-over video, 10 a page, through the album path. */
public class AlbumMediaLoader extends LittleVideoModel {

    /**
     * Holds the last page the service answered; it starts at 0, so the first non-refresh load asks
     * for page 1.
     */
    private int loadedPage;

    @Override
    protected void requestMedia(int page, final ResponseCallback<MediaList> callback, LittlePageConfig config) {
        // Without a handed-over video carrying album info, the loader fails at once with code 0
        // and sends no request.
        final MediaInfo media = config.mediaList == null || config.mediaList.isEmpty() ? null : config.mediaList.get(0);
        if (media == null || media.getAlbumInfo() == null) {
            callback.onError(0, "0", "no album");
            return;
        }
        // For example, after pages 1 and 2 have loaded, loadedPage is 2, so a load-more asks for
        // pg=3. A refresh asks for pg=1 and, on success, sets loadedPage back to 1.
        final int pg = page == 1 ? 1 : loadedPage + 1;
        // Code 2 marks the first load, whose reply may contain the handed-over video that the list
        // already shows.
        final boolean first = page == 2;
        Map<String, String> params = new HashMap<>();
        params.put("album_id", media.getAlbumInfo().getAlbum_id());
        params.put("pg", String.valueOf(pg));
        params.put("sz", "10");
        HttpRequester.request(HostProvider.getServiceHost()
                + ApiFactoryProvider.getInstance().getEndpoints().albumVideos().getPath(), params,
                new ResponseCallback<MediaList>() {
                    @Override
                    public void onSuccess(MediaList mediaList) {
                        // Recorded before filtering, so the page still counts when removal leaves
                        // it empty.
                        loadedPage = pg;
                        // The first load comes after the handed-over video, which it leaves out.
                        if (first && mediaList.getData() != null) {
                            // Removal goes through the iterator, because removing inside a
                            // for-each loop would throw ConcurrentModificationException; every
                            // copy with the same video id is removed.
                            for (Iterator<MediaInfo> it = mediaList.getData().iterator(); it.hasNext(); ) {
                                if (TextUtils.equals(it.next().getVideo_id(), media.getVideo_id())) {
                                    it.remove();
                                }
                            }
                        }
                        callback.onSuccess(mediaList);
                    }

                    @Override
                    public void onError(int code, String message, String detail) {
                        callback.onError(code, message, detail);
                    }
                });
    }
}
