package cn.jiguang.vaas.content.player.ylplayer;

/**
 * The ijkplayer engine is not bundled with this build, so creating it fails and
 * JGPlayerView falls back to the system player.
 */
public class IjkPlayerEngine extends JgMediaPlayer {

    public IjkPlayerEngine() {
        throw new UnsupportedOperationException("ijkplayer is not bundled");
    }
}
