/*
 * Adds reference counting and MediaInfo-based playback to VideoPlayer; the setters return the
 * engine so that calls can be chained.
 */
package cn.jiguang.vaas.content.playback;

import android.support.annotation.IdRes;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;

/**
 * 视频播放器 高度封装 对外暴露
 */
public interface PlayerEngine extends VideoPlayer {

    /**
     * Each PlayerProxy calls this on the player it wraps, once when it is built and again on each
     * of its own retain calls; release drops these references.
     */
    void retain();

    void prepare(final MediaInfo mediaInfo);

    PlayerEngine setController(UiComponent controller);

    PlayerEngine playMedia(final MediaInfo mediaInfo, final ViewGroup anchorView, @IdRes final int cover);


    PlayerEngine setPage(String page);

    boolean pauseMedia(MediaInfo mediaInfo);

    boolean isMediaLoaded(MediaInfo mediaInfo);

    boolean playIfLoaded(MediaInfo mediaInfo);

    boolean removeMedia(MediaInfo mediaInfo);

    MediaInfo getMediaInfo();

    PlayerEngine setLoop(boolean loop);
}
