/*
 * The engine-side event set: a Player reports here without naming any view, and the error carries
 * a message as well as its two codes.
 */
package cn.jiguang.vaas.content.player.ylplayer;

/**
 * Engine events, delivered on the main thread.
 */
public interface PlayerListener {

    void onPrepared();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra, String msg);

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);
}
