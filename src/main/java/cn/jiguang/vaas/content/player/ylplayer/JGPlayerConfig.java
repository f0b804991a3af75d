package cn.jiguang.vaas.content.player.ylplayer;

import android.graphics.Color;

import cn.jiguang.vaas.content.config.app.AppIdProvider;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;

/**
 * The player's global settings, read by every player view and manager.
 */
public class JGPlayerConfig {

    public static final JGPlayerConfig config = new JGPlayerConfig();

    /** bit 0 set: crop the picture to the view; clear: fit it inside. */
    private int videoSurfaceModel = 0;
    /** 0 and 2 ijkplayer, 1 exoplayer, 3 the system player. */
    private int mediaModel = 3;
    private int seekBarBottomPadding = 0;
    private int themeColor = Color.parseColor("#FF3D5A");
    private OnPlayerCallBack playerCallBack;

    public static JGPlayerConfig config() {
        return config;
    }

    public int getVideoSurfaceModel() {
        return videoSurfaceModel;
    }

    public int getMediaModel() {
        return mediaModel;
    }

    public String getPrid() {
        return AppIdProvider.getAppId();
    }

    public int getSeekBarBottomPadding() {
        return seekBarBottomPadding;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public OnPlayerCallBack getPlayerCallBack() {
        return playerCallBack;
    }

    /** The host's player callback: every player tells it of start, pause, complete and more. */
    public void setPlayerCallBack(OnPlayerCallBack playerCallBack) {
        this.playerCallBack = playerCallBack;
    }
}
