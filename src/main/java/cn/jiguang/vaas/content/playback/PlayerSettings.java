/*
 * Mutable per-proxy record of player configuration that PlayerProxy fills from its setters and
 * copies onto the real player in syncState.
 */
package cn.jiguang.vaas.content.playback;

import android.view.ViewGroup;

import cn.jiguang.vaas.content.player.ylplayer.PlayerStyle;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;

public class PlayerSettings {
    ViewGroup container;
    ViewGroup anchorView;
    int coverId;
    OnPlayerCallBack callBack;
    int radius = 0;
    UiComponent controller;
    String videoId;
    boolean loop = true;
    String page = "";
    float style = PlayerStyle.STYLE_MATCH.value;

    /**
     * Radius, loop and style keep their values.
     */
    void reset() {
        container = null;
        callBack = null;

        anchorView = null;
        coverId = 0;

        controller = null;
        videoId = null;
        // Reset to the empty string rather than null, because syncState calls equals on it.
        page = "";
    }
}
