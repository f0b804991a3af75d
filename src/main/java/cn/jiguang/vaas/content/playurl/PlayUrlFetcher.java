/*
 * Passes the video id to DataService.getPlayUrls and turns the answer into one Play or a failure
 * for OnPlayUrlCallback. On failure the callback gets only the video id.
 */
package cn.jiguang.vaas.content.playurl;

import java.util.List;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.data.entity.Play;
import cn.jiguang.vaas.content.data.entity.PlayUrlList;
import cn.jiguang.vaas.content.player.ylplayer.OnPlayUrlCallback;

/**
 * Asks the content service for a video's play URL. The Play is stamped with the time it arrived,
 * from which the player counts its 45 minutes of validity.
 */
public class PlayUrlFetcher {

    private static final PlayUrlFetcher INSTANCE = new PlayUrlFetcher();

    public static PlayUrlFetcher getInstance() {
        return INSTANCE;
    }

    public void fetch(final String videoId, final OnPlayUrlCallback callback) {
        DataService.instance.getPlayUrls(videoId, new ResponseCallback<PlayUrlList>() {
            @Override
            public void onSuccess(PlayUrlList list) {
                List<Play> plays = list == null ? null : list.getData();
                // A null list, null data, an empty list or a null first entry all count as
                // failure; only the first Play is used.
                if (plays == null || plays.isEmpty() || plays.get(0) == null) {
                    callback.onFailure(videoId);
                    return;
                }
                Play play = plays.get(0);
                // Arrival time in milliseconds since the epoch.
                play.lastTime = System.currentTimeMillis();
                callback.onSuccess(play);
            }

            @Override
            public void onError(int errorCode, String errorType, String errorMessage) {
                // Error code, type and message are dropped here.
                callback.onFailure(videoId);
            }
        });
    }
}
