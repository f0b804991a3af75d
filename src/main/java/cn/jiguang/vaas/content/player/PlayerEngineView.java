/*
 * Wraps a lazily created PlayerEngine so the view can be configured before any player exists.
 * Setters always store loop, radius, controller, callback and page in fields, and also forward
 * them when a player is present. The first play() looks up an existing engine for the video id or
 * wraps a newly obtained one in PlayerProxy, then replays the stored settings onto it. Commands
 * and getters forward to the player when there is one; otherwise commands do nothing and getters
 * return 0, false or null. release() drops the player, so the next play() builds a new one from
 * the same stored settings.
 */
package cn.jiguang.vaas.content.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.VideoSource;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;
import cn.jiguang.vaas.content.playback.PlayerEngine;
import cn.jiguang.vaas.content.playback.PlayerManager;
import cn.jiguang.vaas.content.playback.PlayerProxy;
import cn.jiguang.vaas.content.playback.VideoPlayer;

/**
 * A view that creates its PlayerEngine lazily on the first play(). Until then, and after
 * release(), loop, radius, controller, callback and page are kept in fields. They are applied when
 * a player is created.
 */
public class PlayerEngineView extends FrameLayout implements VideoPlayer {

    /**
     * Null until the first play() and again after release(); every forwarding method checks it
     * first.
     */
    private PlayerEngine player;

    // player config
    private boolean loop;
    /**
     * Corner radius read from XML (default 0), then kept in step by setRadius so it can be applied
     * to a later player.
     */
    private int radius;
    private UiComponent controller;
    private OnPlayerCallBack callBack;
    /**
     * Starts as an empty string rather than null, so initPlayer passes "" to setPage when no page
     * was ever set.
     */
    private String page = "";


    public PlayerEngineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Reads the JGPlayer styleable. Missing attributes give radius 0 and loop false.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JGPlayer, 0, 0);
        radius = arr.getInt(R.styleable.JGPlayer_player_radius, 0);
        loop = arr.getBoolean(R.styleable.JGPlayer_video_loop, false);
        // Hands the TypedArray back to the framework once both values have been read.
        arr.recycle();
    }

    /**
     * Does nothing if a player exists, so an engine is never replaced while it is live.
     */
    private void initPlayer(String videoId) {
        if(player != null) {
            return;
        }

        // Reuses the engine already tied to this video id when PlayerManager has one.
        player = PlayerManager.findByVideoId(videoId);

        if(player == null) {
            player = new PlayerProxy(PlayerManager.obtain(this));
        }

        // These run after player is assigned, so each setter forwards its stored value to the new
        // engine. They also write the same value back to the field.
        this.setRadius(this.radius);
        this.setLoop(this.loop);
        this.setController(this.controller);
        this.setPlayerCallBack(this.callBack);
        this.setPage(this.page);
    }

    @Override
    public void setContainer(ViewGroup container) {

    }

    @Override
    public void setAnchorView(ViewGroup anchorView, int cover) {

    }

    @Override
    public boolean retry() {
        if(player != null) {
            return player.retry();
        } else {
            return false;
        }
    }

    @Override
    public VideoPlayer play(VideoSource source, ViewGroup container) {
        if(player == null) {
            // Only the first play() after construction or release() gets here; later calls reuse
            // the engine even if their video id differs.
            initPlayer(source.getVideoID());
        }
        player.play(source, container);
        return this;
    }

    /**
     * Forwards first and then caches, so the controller survives a release() and is re-applied on
     * the next play().
     */
    public VideoPlayer setController(UiComponent controller) {
        if(this.player != null) {
            player.setController(controller);
        }
        this.controller = controller;
        return this;
    }

    @Override
    public JGPlayerView getCurrentPlayerView() {
        if(player != null) {
            return player.getCurrentPlayerView();
        } else {
            return null;
        }
    }

    /**
     * Also overwrites the XML loop value; the latest call wins for any later player.
     */
    public VideoPlayer setLoop(boolean loop) {
        if(this.player != null) {
            this.player.setLoop(loop);
        }
        this.loop = loop;
        return this;
    }

    @Override
    public VideoPlayer setRadius(int radius) {
        if(this.player != null) {
            player.setRadius(radius);
        }
        this.radius = radius;
        return this;
    }

    @Override
    public void holdPause() {
        if(player != null) {
            player.holdPause();
        }
    }

    @Override
    public void restore() {
        if(player != null) {
            player.restore();
        }
    }

    @Override
    public void pause() {
        if(player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if(player != null) {
            player.resume();
        }
    }

    @Override
    public void stop() {
        if(player != null) {
            player.stop();
        }
    }

    @Override
    public void release() {
        if(player != null) {
            player.release();
            this.player = null;
        }
    }

    @Override
    public Bitmap getBitmap() {
        if(player != null) {
            return player.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Getters return 0, false or null while no player exists. They do not fall back to cached
     * fields, e.g. getRadius() gives 0 even after setRadius(8).
     */
    @Override
    public long getCurrentPosition() {
        if(player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if(player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public PlayerState getPlayerState() {
        if(player != null) {
            return player.getPlayerState();
        } else {
            return null;
        }
    }

    @Override
    public boolean enterFullscreen() {
        if(player != null) {
            return player.enterFullscreen();
        } else {
            return false;
        }
    }

    @Override
    public boolean exitFullscreen() {
        if(player != null) {
            return player.exitFullscreen();
        } else {
            return false;
        }
    }

    @Override
    public boolean isFullScreen() {
        if(player != null) {
            return player.isFullScreen();
        } else {
            return false;
        }
    }

    @Override
    public String getCurrentVideoID() {
        if(player != null) {
            return player.getCurrentVideoID();
        } else {
            return null;
        }
    }

    @Override
    public void setSpeed(float speed) {
        if(player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public int setVolume(int volume) {
        if(player != null) {
            return player.setVolume(volume);
        } else {
            return 0;
        }
    }

    @Override
    public float getSpeed() {
        if(player != null) {
            return player.getSpeed();
        } else {
            return 0f;
        }
    }

    @Override
    public int getCurrentVolume() {
        if(player != null) {
            return player.getCurrentVolume();
        } else {
            return 0;
        }
    }

    @Override
    public int getMaxVolume() {
        if(player != null) {
            return player.getMaxVolume();
        } else {
            return 0;
        }
    }

    @Override
    public boolean seekTo(long positionMs) {
        if(player != null) {
            return player.seekTo(positionMs);
        } else {
            return false;
        }
    }

    @Override
    public ViewGroup getContainer() {
        return this;
    }

    @Override
    public void setPlayerCallBack(OnPlayerCallBack callBack) {
        if(this.player != null) {
            player.setPlayerCallBack(callBack);
        }
        this.callBack = callBack;
    }

    @Override
    public OnPlayerCallBack getPlayerCallBack() {
        if(player != null) {
            return player.getPlayerCallBack();
        } else {
            return null;
        }
    }

    @Override
    public boolean isLoop() {
        if(player != null) {
            return player.isLoop();
        } else {
            return false;
        }
    }

    @Override
    public UiComponent getController() {
        if(player != null) {
            return player.getController();
        } else {
            return null;
        }
    }

    @Override
    public int getRadius() {
        if(player != null) {
            return player.getRadius();
        } else {
            return 0;
        }
    }

    @Override
    public boolean canSwitchRate() {
        // False while there is no player, without asking the engine.
        return player != null && player.canSwitchRate();
    }

    @Override
    public ViewGroup getAnchorView() {
        return this;
    }

    /**
     * Accepts null; initPlayer later passes whatever was stored here.
     */
    public VideoPlayer setPage(String page) {
        if(player != null) {
            player.setPage(page);
        }
        this.page = page;
        return this;
    }

    @Override
    public String getPage() {
        if(player != null) {
            return player.getPage();
        } else {
            return null;
        }
    }
}
