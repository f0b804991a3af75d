/*
 * Contract for player UI pieces: attach to a VideoPlayer, build a view, receive playback state,
 * data, speed, mode, fullscreen and reset callbacks, and show or hide.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.playback.VideoPlayer;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayData;

public interface UiComponent {

    /**
     * Returns the component itself, so calls can be chained.
     */
    UiComponent attachPlayer(VideoPlayer player);

    void onReset();

    /**
     * PlayerControllerUi returns R.id.pgc_controller here.
     */
    int getControllerId();

    View getView();

    View createView(ViewGroup parent);

    void hide();

    void show();

    void showBuffering();

    void hideBuffering();

    void onEnterFullscreen();

    void onExitFullscreen();

    void onStateChanged(PlayData status, PlayerState oldState, PlayerState state);

    void onModeChanged(int playMode);

    void onSpeedChanged(float speed);

    void onDataChanged(PlayData status);

}
