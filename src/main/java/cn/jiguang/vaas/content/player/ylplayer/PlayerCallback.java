/*
 * Empty hooks for one view's playback events: a subclass overrides only those it needs, and each
 * call names the view it came from, so one callback object can serve several views.
 */
package cn.jiguang.vaas.content.player.ylplayer;

/**
 * Playback events of one JGPlayerView; every method does nothing unless overridden.
 */
public class PlayerCallback {

    public void onPrepared(JGPlayerView view) {
    }

    public void onCompletion(JGPlayerView view) {
    }

    public void onBufferingUpdate(JGPlayerView view, int percent) {
    }

    /**
     * The flag is true when buffering begins and false when it ends.
     */
    public void onBuffering(JGPlayerView view, boolean buffering) {
    }

    public void onLoopComplete(JGPlayerView view) {
    }

    public void onSeekStart(JGPlayerView view) {
    }

    public void onSeekComplete(JGPlayerView view) {
    }

    public void onError(JGPlayerView view, int what, int extra) {
    }

    public void onInfo(JGPlayerView view, int what, int extra) {
    }

    /**
     * Gets the view's position and the current video's duration together.
     */
    public void onProgress(JGPlayerView view, long position, long duration) {
    }
}
