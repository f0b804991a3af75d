package cn.jiguang.vaas.content.player.ylplayer;

/**
 * The ExoPlayer engine is not bundled with this build, so creating it fails and
 * JGPlayerView falls back to the system player.
 */
public class ExoPlayerEngine extends JgMediaPlayer {

    public ExoPlayerEngine() {
        throw new UnsupportedOperationException("exoplayer is not bundled");
    }
}
