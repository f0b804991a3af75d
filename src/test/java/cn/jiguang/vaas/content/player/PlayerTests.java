package cn.jiguang.vaas.content.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in player tests: media the decoder knows, the clock, and video surfaces. */
public final class PlayerTests {

    private PlayerTests() {
    }

    public static ShadowMediaPlayer.MediaInfo media(String url, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 10);
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    /** Lets ms of time pass, running the player thread and the main thread on the way. */
    public static void run(long ms) {
        for (long t = 0; t <= ms; t += 10) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Gives every player view under root the video surface a device's TextureView would get. */
    public static void surfaces(View root) {
        if (root instanceof JGPlayerView) {
            TextureView texture = (TextureView) ((JGPlayerView) root).getChildAt(0);
            if (!((JGPlayerView) root).isSurfaceAvailable()) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                surfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
