/*
 * Base player contract covering callback, views, radius and loop settings, playback control,
 * position, volume, speed and fullscreen queries. PlayerEngine extends it, and PlayerProxy keeps
 * the callback, container, anchor, radius, loop, page and controller per proxy and forwards the
 * rest to the real player.
 */
package cn.jiguang.vaas.content.playback;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.VideoSource;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;

/**
 * 视频播放器 高度封装 对外暴露
 */
public interface VideoPlayer {

    void setPlayerCallBack(OnPlayerCallBack callBack);

    OnPlayerCallBack getPlayerCallBack();

    void setContainer(ViewGroup container);

    ViewGroup getContainer();

    void setAnchorView(ViewGroup anchorView, int cover);

    VideoPlayer setRadius(int radius);

    int getRadius();

    boolean isLoop();

    long getCurrentPosition();

    long getDuration();

    /**
     * PlayerProxy compares this state's value with RESET's and STOP's before switching videos.
     */
    PlayerState getPlayerState();

    String getCurrentVideoID();

    void setSpeed(float speed);

    float getSpeed();

    int setVolume(int volume);

    int getMaxVolume();

    int getCurrentVolume();

    Bitmap getBitmap();

    boolean retry();

    JGPlayerView getCurrentPlayerView();

    void holdPause();

    void restore();

    ViewGroup getAnchorView();

    String getPage();

    UiComponent getController();

    VideoPlayer play(final VideoSource videoSource, final ViewGroup anchorView);

    boolean seekTo(long progress);

    void pause();

    void resume();

    void stop();

    /**
     * On a PlayerProxy this drops one reference, and the real player is released only when the
     * count of the proxy directly above it reaches zero.
     */
    void release();

    boolean enterFullscreen();

    boolean exitFullscreen();

    boolean isFullScreen();

    /**
     * True when the current video offers several sizes to switch between.
     */
    boolean canSwitchRate();
}
