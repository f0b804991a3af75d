/*
 * Each proxy records the wrapped player's settings when it is built, registers itself at the front
 * of the static instances list, and retains the wrapped player. Calls then either forward straight
 * to the real player found by getRealPlayer, or update settings and push them through syncState.
 * Getters for callback, container, loop, controller, anchor, radius, video id and page answer from
 * the proxy's own settings, not from the real player. release detaches whatever of the proxy's
 * settings the real player still carries, stops playback unless another user still needs it, and
 * walks the release down the chain of wrapped proxies.
 */
package cn.jiguang.vaas.content.playback;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.VideoSource;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;

import java.util.LinkedList;

/**
 * Decorator around a shared PlayerEngine that keeps its own PlayerSettings and copies them onto
 * the innermost player before playback calls. Several proxies can wrap the same real player.
 */
public class PlayerProxy extends VideoPlayerManager {

    private final String tag = "JG_CLOUD_PLAYER";

    /**
     * Shared by all proxies and read by the PlayerManager lookups and by release. The constructor
     * adds each new proxy at the front, so lookups find the most recent match first.
     */
    static LinkedList<PlayerEngine> instances = new LinkedList<>();

    private final PlayerEngine wrapped;
    private final PlayerSettings settings;
    /**
     * True only when the wrapped object's runtime class is exactly VideoPlayerManager, so a proxy
     * over another proxy (a subclass) is not direct. Only direct proxies copy the container in the
     * constructor.
     */
    private final boolean isDirect;
    private String name = null;
    /**
     * Starts at 1 on construction and goes up by one per retain. release and releaseReference each
     * drop one, and at zero the proxy resets its settings and leaves instances.
     */
    private int refCount = 0;

    /**
     * Stores this proxy's name for findByName and returns this for chaining.
     */
    public PlayerProxy setName(String name) {
        this.name = name;
        return this;
    }

    String getName() {
        return name;
    }

    /**
     * Seeds settings from the wrapped player's current loop, controller, radius and video id (plus
     * the container when direct), so a fresh proxy first mirrors what it wraps. For example,
     * wrapping proxy P1 calls P1.retain, which bumps P1's count and recurses into P1's own wrapped
     * player.
     */
    public PlayerProxy(PlayerEngine player) {
        wrapped = player;
        refCount = 1;
        isDirect = player.getClass() == VideoPlayerManager.class;
        settings = new PlayerSettings();
        settings.loop = player.isLoop();
        if (isDirect) {
            settings.container = player.getContainer();
        }
        settings.controller = player.getController();
        settings.radius = player.getRadius();
        settings.videoId = player.getCurrentVideoID();
        instances.addFirst(this);
        // Keeps the wrapped player alive for this proxy's lifetime. The matching decrement happens
        // in release or releaseReference.
        player.retain();
    }

    /**
     * This getter and the others that read settings return this proxy's stored values, which can
     * differ from what the shared real player holds at that moment.
     */
    @Override
    public OnPlayerCallBack getPlayerCallBack() {
        return settings.callBack;
    }

    @Override
    public ViewGroup getContainer() {
        return settings.container;
    }

    @Override
    public boolean isLoop() {
        return settings.loop;
    }

    /**
     * Bitmap, speed and volume calls go straight to the real player and are not kept per proxy.
     */
    @Override
    public Bitmap getBitmap() {
        return getRealPlayer().getBitmap();
    }

    @Override
    public UiComponent getController() {
        return settings.controller;
    }

    @Override
    public ViewGroup getAnchorView() {
        return settings.anchorView;
    }

    @Override
    public int getRadius() {
        return settings.radius;
    }

    @Override
    public String getCurrentVideoID() {
        return settings.videoId;
    }

    @Override
    public String getPage() {
        return settings.page;
    }

    @Override
    public void setSpeed(float speed) {
        getRealPlayer().setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return getRealPlayer().getSpeed();
    }

    @Override
    public int setVolume(int volume) {
        return getRealPlayer().setVolume(volume);
    }


    @Override
    public int getCurrentVolume() {
        return getRealPlayer().getCurrentVolume();
    }

    @Override
    public int getMaxVolume() {
        return getRealPlayer().getMaxVolume();
    }

    @Override
    public void setPlayerCallBack(OnPlayerCallBack callBack) {
        settings.callBack = callBack;
    }

    /**
     * The value is only recorded here. The real player receives it at the next syncState, which
     * play, playMedia, resume, setAnchorView and a loaded playIfLoaded all run.
     */
    @Override
    public PlayerEngine setLoop(boolean loop) {
        settings.loop = loop;
        return this;
    }

    /**
     * Pushes the container to the real player at once and records it, so syncState and release can
     * compare against it later.
     */
    @Override
    public void setContainer(ViewGroup container) {
        getRealPlayer().setContainer(container);
        settings.container = container;
    }

    @Override
    public void setAnchorView(ViewGroup anchorView, int cover) {
        // Records the anchor and syncs all settings before handing the anchor and the caller's
        // cover to the real player.
        final PlayerEngine inner = getRealPlayer();
        settings.anchorView = anchorView;
        syncState();
        inner.setAnchorView(anchorView, cover);
    }

    @Override
    public long getCurrentPosition() {
        return getRealPlayer().getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return getRealPlayer().getDuration();
    }

    @Override
    public void prepare(MediaInfo mediaInfo) {
        getRealPlayer().prepare(mediaInfo);
    }

    @Override
    public PlayerEngine setController(UiComponent controller) {
        final PlayerEngine inner = getRealPlayer();
        settings.controller = controller;
        inner.setController(controller);
        return this;
    }

    @Override
    public PlayerEngine playMedia(MediaInfo mediaInfo, ViewGroup anchorView, int cover) {
        final PlayerEngine inner = getRealPlayer();
        // Switching to a different video stops the shared player first, but only when its state's
        // value lies strictly between RESET's and STOP's; the same video id leaves it running.
        // mediaInfo and its video id must be non-null, because equals is called on the id.
        if (!mediaInfo.getVideo_id().equals(inner.getCurrentVideoID()))
            if (inner.getPlayerState().value > PlayerState.RESET.value && inner.getPlayerState().value < PlayerState.STOP.value)
                inner.stop();
        settings.anchorView = anchorView;
        settings.coverId = cover;
        settings.videoId = mediaInfo.getVideo_id();
        // Pushes this proxy's callback, controller, anchor and the other settings onto the shared
        // player before it plays.
        syncState();
        inner.playMedia(mediaInfo, anchorView, cover);
        return this;
    }

    @Override
    public boolean retry() {
        return getRealPlayer().retry();
    }

    @Override
    public boolean pauseMedia(MediaInfo mediaInfo) {
        return getRealPlayer().pauseMedia(mediaInfo);
    }

    @Override
    public boolean isMediaLoaded(MediaInfo mediaInfo) {
        return getRealPlayer().isMediaLoaded(mediaInfo);
    }

    @Override
    public boolean playIfLoaded(MediaInfo mediaInfo) {
        final PlayerEngine inner = getRealPlayer();
        // Settings are pushed only when the media is already loaded, so a miss leaves the shared
        // player configured as it was.
        if (isMediaLoaded(mediaInfo))
            syncState();
        return inner.playIfLoaded(mediaInfo);
    }

    @Override
    public void pause() {
        getRealPlayer().pause();
    }

    @Override
    public void resume() {
        final PlayerEngine inner = getRealPlayer();
        syncState();
        inner.resume();
    }

    @Override
    public void stop() {
        final PlayerEngine inner = getRealPlayer();
        // Once the id is cleared, this proxy no longer matches that video in findByVideoId or in
        // other proxies' release checks.
        settings.videoId = null;
        inner.stop();
    }

    @Override
    public boolean removeMedia(MediaInfo mediaInfo) {
        final boolean remove = getRealPlayer().removeMedia(mediaInfo);
        // The id is kept when the real player reports that nothing was removed.
        if (remove)
            settings.videoId = null;
        return remove;
    }

    @Override
    public PlayerState getPlayerState() {
        return getRealPlayer().getPlayerState();
    }

    @Override
    public JGPlayerView getCurrentPlayerView() {
        return getRealPlayer().getCurrentPlayerView();
    }

    @Override
    public void holdPause() {
        getRealPlayer().holdPause();
    }

    @Override
    public void restore() {
        getRealPlayer().restore();
    }

    @Override
    public boolean enterFullscreen() {
        return getRealPlayer().enterFullscreen();
    }

    @Override
    public boolean exitFullscreen() {
        return getRealPlayer().exitFullscreen();
    }

    /**
     * Use once per construction or retain. Example: wrap(real) gives P with refCount 1. P.release
     * drops it to 0, detaches P's callback, controller, container and anchor if real still holds
     * them, stops real unless the checks below say otherwise, resets P's settings, removes P from
     * instances, and calls real.release.
     */
    @Override
    public synchronized void release() {
        refCount--;
        final PlayerEngine inner = getRealPlayer();
        if (inner.getPlayerCallBack() == settings.callBack)
            inner.setPlayerCallBack(null);
        // The controller is taken off only while its view still sits inside this proxy's anchor,
        // so a controller whose view is parented elsewhere stays attached.
        if (inner.getController() == settings.controller && settings.controller != null
                && settings.controller.getView() != null
                && settings.controller.getView().getParent() == settings.anchorView)
            inner.setController(null);
        if (inner.getContainer() == settings.container)
            inner.setContainer(null);
        if (inner.getAnchorView() == settings.anchorView)
            inner.setAnchorView(null, 0);
        // Playback keeps running if any other proxy still holds the same video id, or if the real
        // player has a non-null anchor other than this proxy's.
        boolean stop = true;
        for (PlayerEngine test : instances) {
            if (test != this && settings.videoId != null && settings.videoId.equals(test.getCurrentVideoID())) {
                stop = false;
                break;
            }
        }
        if (inner.getAnchorView() != null && inner.getAnchorView() != settings.anchorView)
            stop = false;
        if (stop)
            inner.stop();
        // Settings are reset only after the checks above, because those checks still need this
        // proxy's video id and views.
        if (refCount <= 0) {
            settings.reset();
            instances.remove(this);
        }
        // Propagate the release down the wrapped chain
        if (wrapped instanceof PlayerProxy)
            ((PlayerProxy) wrapped).releaseReference();
        else if (refCount <= 0)
            wrapped.release();
    }


    /**
     * Drops one reference taken by a wrapping proxy's constructor or retain. Unlike release, it
     * leaves the real player's callback, views and playback alone and only updates this proxy's
     * count and registration before passing the drop further down.
     */
    private void releaseReference() {
        refCount--;
        if (refCount <= 0) {
            settings.reset();
            instances.remove(this);
        }
        // The real player is released only by the proxy directly above it, and only once that
        // proxy's count reaches zero.
        if (wrapped instanceof PlayerProxy)
            ((PlayerProxy) wrapped).releaseReference();
        else if (refCount <= 0)
            wrapped.release();
    }

    // Follows the proxy chain down to the real player
    private PlayerEngine getRealPlayer() {
        PlayerEngine player = this;
        // With P2 wrapping P1 wrapping the real player, the loop steps P2, then P1, then the real
        // player, and stops at the first object that is not a proxy.
        while (player instanceof PlayerProxy) {
            player = ((PlayerProxy) player).wrapped;
        }
        return player;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return getRealPlayer().getMediaInfo();
    }

    @Override
    public PlayerEngine setRadius(int radius) {
        // Like setLoop, the radius is stored only until the next syncState.
        settings.radius = radius;
        return this;
    }

    @Override
    public PlayerEngine setPage(String page) {
        final PlayerEngine inner = getRealPlayer();
        settings.page = page;
        inner.setPage(page);
        return this;
    }

    @Override
    public PlayerEngine play(VideoSource videoSource, ViewGroup anchorView) {
        final PlayerEngine inner = getRealPlayer();
        // Same switch-and-stop rule as playMedia, keyed by the source's video id; the cover id
        // also comes from the source.
        if (!videoSource.getVideoID().equals(inner.getCurrentVideoID()))
            if (inner.getPlayerState().value > PlayerState.RESET.value && inner.getPlayerState().value < PlayerState.STOP.value)
                inner.stop();
        settings.anchorView = anchorView;

        settings.coverId = videoSource.getCoverID();
        settings.videoId = videoSource.getVideoID();
        syncState();

        inner.play(videoSource, anchorView);
        return this;
    }

    @Override
    public boolean seekTo(long progress) {
        return getRealPlayer().seekTo(progress);
    }

    @Override
    public boolean isFullScreen() {
        return getRealPlayer().isFullScreen();
    }

    @Override
    public boolean canSwitchRate() {
        return getRealPlayer().canSwitchRate();
    }

    private void syncState() {
        // Each setter on the real player is called only when its current value differs from this
        // proxy's, so repeated syncs from the same proxy make no setter calls.
        final PlayerEngine inner = getRealPlayer();
        if (inner.getPlayerCallBack() != settings.callBack)
            inner.setPlayerCallBack(settings.callBack);
        // Style is compared only when a player view exists. Applying it requires the real player
        // to be a VideoPlayerManager, as the cast demands.
        if (inner.getCurrentPlayerView() != null && settings.style != inner.getCurrentPlayerView().getStyle())
            ((VideoPlayerManager) inner).applyStyle(settings.style);
        if (inner.getController() != settings.controller)
            inner.setController(settings.controller);

        if (inner.getContainer() != settings.container)
            inner.setContainer(settings.container);
        if (inner.getAnchorView() != settings.anchorView)
            inner.setAnchorView(settings.anchorView, settings.coverId);

        if (inner.getRadius() != settings.radius)
            inner.setRadius(settings.radius);
        if (settings.loop != inner.isLoop())
            inner.setLoop(settings.loop);
        // Compared with equals rather than identity because page is a string.
        if (!settings.page.equals(inner.getPage()))
            inner.setPage(settings.page);
    }

    @Override
    public synchronized void retain() {
        refCount++;
        wrapped.retain();
    }
}
