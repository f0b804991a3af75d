package cn.jiguang.vaas.content.player.ylplayer;

import android.view.Surface;

import java.util.ArrayList;

/**
 * A playback engine driven by JGPlayerView on the player thread; it reports to its PlayerListener.
 */
public interface Player {

    void setListener(PlayerListener listener);

    void setDataSource(String url);

    void start();

    void prepareAsync();

    void pause();

    void stop();

    void seekTo(long timeMs);

    boolean isLooping();

    void release();

    long getCurrentPosition();

    long getDuration();

    void setSurface(Surface surface);

    void reset();

    void setSpeed(float speed);

    void setLooping(boolean looping);

    int[] getVideoSize();

    /**
     * Plays the variant of this size from the current position; width 0 selects the original source.
     */
    void switchQuality(int width, int height);

    /**
     * Sizes of the variants as {width, height}, widest first.
     */
    ArrayList<int[]> getResolutions();
}
