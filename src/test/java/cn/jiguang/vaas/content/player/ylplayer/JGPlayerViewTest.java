/*
 * Checks the player view's state rules and its keep-screen-on flag against Robolectric's shadow
 * media player. Each test gets a new activity holding one view, with a 10-second clip registered
 * for the test URL and a surface handed to the view before anything plays. Tests drive the view,
 * then advance simulated time with PlayerTests.run before reading its state. Teardown releases the
 * view and runs the loopers so the release completes.
 */
package cn.jiguang.vaas.content.player.ylplayer;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.player.PlayerTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player view's state rules, on the system engine. */
@RunWith(RobolectricTestRunner.class)
public class JGPlayerViewTest {

    /**
     * Only a key for the shadow player's registered media info; the loopback address on port 1 is
     * never fetched.
     */
    static final String URL = "http://127.0.0.1:1/media/clip.mp4";

    JGPlayerView view;

    @Before
    public void setUp() {
        AppContext.set(RuntimeEnvironment.getApplication());
        // A 10000 ms clip, so the seek bounds and the completion time in the tests are measured
        // against that length.
        PlayerTests.media(URL, 10000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new JGPlayerView(activity);
        activity.setContentView(view);
        PlayerTests.surfaces(view);
    }

    @After
    public void tearDown() {
        view.release();
        // 20 ms of simulated time lets the release work queued on the player and main loopers run
        // before the next test builds a new view.
        PlayerTests.run(20);
    }


    void startPlaying() {
        view.setDataSource(URL);
        view.prepareAndPlay();
        // run(100) takes eleven 10 ms steps, 110 ms in all, which covers the shadow player's 10 ms
        // preparation and the rendering-start info scheduled at 100 ms.
        PlayerTests.run(100);
        assertEquals(PlayerState.START, view.getState());
    }

    @Test
    public void pauseOnlyActsFromPreparingToResumeAndTheScreenSleepsWhenNotPlaying() {
        // With no data source set, pause leaves the view in RESET.
        view.pause();
        assertEquals(PlayerState.RESET, view.getState());
        startPlaying();
        assertTrue(view.getKeepScreenOn());
        view.pause();
        assertEquals(PlayerState.PAUSE, view.getState());
        // The keep-screen-on flag changes one clock step after pause rather than during the call,
        // so the clock must run before it is read.
        PlayerTests.run(10);
        assertFalse(view.getKeepScreenOn());
        view.start();
        assertEquals(PlayerState.RESUME, view.getState());
        PlayerTests.run(10);
        assertTrue(view.getKeepScreenOn());
        // 10500 ms is longer than the rest of the 10 s clip, so playback reaches COMPLETE. A pause
        // after that leaves the state unchanged.
        PlayerTests.run(10500);
        assertEquals(PlayerState.COMPLETE, view.getState());
        assertFalse(view.getKeepScreenOn());
        view.pause();
        assertEquals(PlayerState.COMPLETE, view.getState());
    }

    @Test
    public void startIsRefusedAfterStop() {
        startPlaying();
        view.stopPlayback();
        view.start();
        PlayerTests.run(50);
        assertEquals(PlayerState.STOP, view.getState());
        assertFalse(view.getKeepScreenOn());
    }

    @Test
    public void aBriefStallLongAfterASeekIsNoBuffering() {
        // Re-registering the URL replaces its media info with one that stalls for 190 ms at 5000
        // ms. After the seek to 3000, the 3000 ms run plays through that stall.
        PlayerTests.media(URL, 10000).scheduleBufferUnderrunAtOffset(5000, 190);
        List<Boolean> buffering = new ArrayList<>();
        view.setPlayerCallback(new PlayerCallback() {
            @Override
            public void onBuffering(JGPlayerView view, boolean on) {
                buffering.add(on);
            }
        });
        startPlaying();
        view.seekTo(3000);
        PlayerTests.run(3000);
        // No callbacks at all are expected, neither on nor off, whether from the seek or from the
        // stall.
        assertEquals(new ArrayList<Boolean>(), buffering);
    }

    @Test
    public void seekIsClampedInsideTheClip() {
        startPlaying();
        view.seekTo(50000);
        PlayerTests.run(50);
        long end = view.getCurrentPosition();
        // 50000 lies past the 10000 ms clip; the position read back after the 60 ms run must lie
        // in [9700, 10000).
        assertTrue("" + end, end >= 9700 && end < 10000);
        view.seekTo(0);
        PlayerTests.run(50);
        long start = view.getCurrentPosition();
        // A seek to 0 reads back in [300, 500), so the start is clamped inside the clip as well.
        assertTrue("" + start, start >= 300 && start < 500);
    }
}
