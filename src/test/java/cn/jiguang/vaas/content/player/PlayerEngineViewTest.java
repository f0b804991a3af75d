/*
 * Robolectric tests of PlayerEngineView as an activity's content view, with a cover child whose id
 * is passed in each VideoSource so the engine can hide it. PlayerTests.media registers scripted
 * clips by URL. The play helper attaches a controller, starts a source, creates surfaces, advances
 * 300 ms and returns the controller's root view. The tests work the controls through clicks,
 * seek-bar listeners, popup picks and synthetic drags, then check state, position and callbacks.
 * The hls helper serves a master playlist from a local HttpServer behind a latch, so a test can
 * choose when variant lists arrive.
 */
package cn.jiguang.vaas.content.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.common.util.ThreadHelper;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.event.JGSubscribe;
import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.event.SeekStateEvent;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerConfig;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.VideoSource;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.ui.LittlePlayerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.PlayerControllerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.TouchPlayerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.UGCSeekBar;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;

import static cn.jiguang.vaas.content.player.PlayerTests.run;
import static cn.jiguang.vaas.content.player.PlayerTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A host layout with PlayerEngineView playing a VideoSource, driven through its controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerEngineViewTest {

    /**
     * Used only as a key for the scripted 60 s clip registered in setUp.
     */
    static final String MP4 = "http://127.0.0.1:1/media/v1.mp4";

    Activity activity;
    PlayerEngineView player;
    View cover;
    HttpServer server;

    @Before
    public void setUp() {
        // The global application context is set before the view is built.
        AppContext.set(RuntimeEnvironment.getApplication());
        PlayerTests.media(MP4, 60000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new PlayerEngineView(activity, null);
        cover = new View(activity);
        cover.setId(View.generateViewId());
        // The cover is a child of the player, and its id goes into each VideoSource;
        // playsWithOverlayControlsTellingTheHostsCallback checks that it turns INVISIBLE once
        // playback starts.
        player.addView(cover, 640, 360);
        activity.setContentView(player, new ViewGroup.LayoutParams(640, 360));
    }

    @After
    public void tearDown() {
        // The player callback is a global config setting, so it is cleared here to keep one test's
        // recorder out of the next; the server is stopped only if hls started one.
        player.release();
        JGPlayerConfig.config().setPlayerCallBack(null);
        run(50);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Checks PREPARING straight after play and START after surfaces and 300 ms, then returns the
     * controller found by its root id.
     */
    View play(String url, UiComponent controller, int controllerId) {
        player.setController(controller);
        player.play(new VideoSource(url, url, "First video", cover.getId()), player);
        assertEquals(PlayerState.PREPARING, player.getPlayerState());
        PlayerTests.surfaces(player);
        run(300);
        assertEquals(PlayerState.START, player.getPlayerState());
        return activity.findViewById(controllerId);
    }

    /**
     * The default controller is PlayerControllerUi with a TouchPlayerUi child, whose root is found
     * as pgc_controller.
     */
    View play(String url) {
        return play(url, new PlayerControllerUi().addChild(new TouchPlayerUi()), R.id.pgc_controller);
    }

    /**
     * Clicks the row of the most recent popup whose text equals the label exactly and fails if no
     * row matches.
     */
    static void pick(String label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) popup.getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Sends DOWN, then ten MOVE events 10 ms apart, each a tenth further along, then UP at 120 ms;
     * from 0.2w to 0.6w each step moves 0.04w.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void playsWithOverlayControlsTellingTheHostsCallback() {
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records every callback as its method name plus its second argument,
        // which the expected list shows to be the URL.
        JGPlayerConfig.config().setPlayerCallBack((OnPlayerCallBack) Proxy.newProxyInstance(
                OnPlayerCallBack.class.getClassLoader(), new Class<?>[] {OnPlayerCallBack.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + " " + args[1]);
                    return null;
                }));
        View ui = play(MP4);
        assertEquals("First video", text(ui, R.id.video_title));
        assertEquals("01:00", text(ui, R.id.total_time));
        assertEquals(View.INVISIBLE, cover.getVisibility());

        View controls = ui.findViewById(R.id.ui_container);
        // The first tap shows the overlay; the second hides it after the 300 ms run.
        ui.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        ui.performClick();
        run(300);
        assertEquals(View.GONE, controls.getVisibility());

        ui.findViewById(R.id.play_icon).performClick();
        assertEquals(PlayerState.PAUSE, player.getPlayerState());
        ui.findViewById(R.id.play_icon).performClick();
        assertEquals(PlayerState.RESUME, player.getPlayerState());

        SeekBar bar = ui.findViewById(R.id.progress_bar);
        // The seek bar's own listener is driven directly, as a user drag would call it: start
        // tracking, set 30 s, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        run(100);
        assertTrue(player.getCurrentPosition() >= 30000);
        // Running 30 s more reaches the end of the 60 s clip, so the recorded sequence ends with
        // onComplete.
        run(30000);
        assertEquals(Arrays.asList("onStart " + MP4, "onPause " + MP4, "onResume " + MP4, "onComplete " + MP4), heard);
    }

    @Test
    public void fullScreenWithSpeedAndBack() {
        View ui = play(MP4);
        // Expanding moves both the player view and the controller into jg_full_container; going
        // back returns the view to the player and hides the speed button.
        ui.findViewById(R.id.btn_expand).performClick();
        assertTrue(player.isFullScreen());
        View full = activity.findViewById(R.id.jg_full_container);
        assertEquals(full, player.getCurrentPlayerView().getParent());
        assertEquals(full, ui.getParent());

        ui.findViewById(R.id.btn_speed).performClick();
        pick("1.5x");
        assertEquals(1.5f, player.getSpeed(), 0f);

        ui.findViewById(R.id.ic_back).performClick();
        assertFalse(player.isFullScreen());
        assertEquals(player, player.getCurrentPlayerView().getParent());
        assertEquals(View.GONE, ui.findViewById(R.id.btn_speed).getVisibility());
    }

    @Test
    public void fullScreenGesturesSeekVolumeAndBrightness() {
        View ui = play(MP4);
        ui.findViewById(R.id.btn_expand).performClick();
        // The 50 ms run lets the full-screen layout settle so root_touch has a size to base the
        // drags on.
        run(50);
        View touch = ui.findViewById(R.id.root_touch);
        float w = touch.getWidth();
        float h = touch.getHeight();
        assertTrue(w > 0 && h > 0);

        // A horizontal drag across 40% of the width seeks forward past 40 s; a vertical upward
        // drag on the right raises music volume, and one on the left raises window brightness
        // above 0.5.
        drag(touch, w * 0.2f, h * 0.5f, w * 0.6f, h * 0.5f);
        run(50);
        assertTrue(player.getCurrentPosition() > 40000);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        drag(touch, w * 0.8f, h * 0.8f, w * 0.8f, h * 0.4f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        drag(touch, w * 0.2f, h * 0.8f, w * 0.2f, h * 0.3f);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
    }

    @Test
    public void littleSeekBarPostsSeekStateAndSeeks() {
        final List<Boolean> events = new ArrayList<>();
        // The receiver records isTracking from each SeekStateEvent; a start-then-stop on the
        // little seek bar must post true then false, and the seek must land at or past 40 s.
        Object receiver = new Object() {
            @JGSubscribe
            public void onSeek(SeekStateEvent event) {
                events.add(event.isTracking());
            }
        };
        EventBus.getInstance().register(receiver);
        View ui = play(MP4, new LittlePlayerUi(), R.id.controller_ugc);
        run(100);
        UGCSeekBar seek = ui.findViewById(R.id.little_video_progress);
        SeekBar bar = seek.findViewById(R.id.little_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        seek.onStartTrackingTouch(bar);
        bar.setProgress(40000);
        seek.onStopTrackingTouch(bar);
        run(100);
        EventBus.getInstance().unregister(receiver);
        assertEquals(Arrays.asList(true, false), events);
        assertTrue(player.getCurrentPosition() >= 40000);
    }

    @Test
    public void mediaErrorShowsPanelAndRetryPlaysAgain() {
        String url = "http://127.0.0.1:1/media/v2.mp4";
        // The error is scheduled at 500 ms; play already ran 300 ms, so running 500 more passes it
        // and the error panel shows.
        PlayerTests.media(url, 60000).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        View ui = play(url);
        run(500);
        assertEquals(PlayerState.ERROR, player.getPlayerState());
        View panel = ui.findViewById(R.id.container_error);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Retry hides the panel and returns to PREPARING at once, then reaches START within 200
        // ms.
        ui.findViewById(R.id.player_err_retry_text).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(PlayerState.PREPARING, player.getPlayerState());
        run(200);
        assertEquals(PlayerState.START, player.getPlayerState());
    }

    @Test
    public void withoutControlsReleaseEndsThePlayback() {
        // With no controller set, release must still move the playing view to RELEASE.
        player.play(new VideoSource(MP4, MP4, "First video", cover.getId()), player);
        PlayerTests.surfaces(player);
        run(300);
        JGPlayerView view = player.getCurrentPlayerView();
        player.release();
        assertEquals(PlayerState.RELEASE, view.getState());
    }

    @Test
    public void aDecoderErrorBeforeTheFirstFrameIsRetriedOnceThenShown() {
        String url = "http://127.0.0.1:1/media/v4.mp4";
        // The error at 50 ms stays scripted for this URL, so the single retry fails again and
        // within 1 s the state is ERROR with the panel visible.
        PlayerTests.media(url, 60000).scheduleErrorAtOffset(50, -10000, 0);
        player.setController(new PlayerControllerUi());
        player.play(new VideoSource(url, url, "V4", cover.getId()), player);
        PlayerTests.surfaces(player);
        run(1000);
        assertEquals(PlayerState.ERROR, player.getPlayerState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_error).getVisibility());
    }

    /** Serves the HLS master playlist /media/v3.m3u8 (360p and 720p) once answer opens; returns /media/'s URL. */
    String hls(CountDownLatch answer) throws Exception {
        // Port 0 takes a free port; the handler blocks up to 10 s on the latch before answering
        // with the two-variant master list.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/v3.m3u8", exchange -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nv3_360.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720\nv3_720.m3u8\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        // The master URL is registered as a 60 s clip so the device can open it while the variant
        // list is fetched separately.
        PlayerTests.media(base + "v3.m3u8", 60000);
        return base;
    }

    @Test
    public void aLateVariantListOfAReplacedSourceIsDropped() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        String base = hls(answer);
        // The HLS source starts and its playlist request is held back; the MP4 then replaces it
        // before the latch opens.
        player.play(new VideoSource("v3", base + "v3.m3u8", "HLS", cover.getId()), player);
        PlayerTests.surfaces(player);
        run(300);
        play(MP4);
        answer.countDown();
        // Once the pool is idle, the late variant list must have left no resolutions on the
        // current view and no rate switching.
        TestHost.waitFor(() -> ((ThreadPoolExecutor) ThreadHelper.EXECUTOR).getActiveCount() == 0);
        assertTrue(player.getCurrentPlayerView().getResolutions().isEmpty());
        assertFalse(player.canSwitchRate());
    }

    @Test
    public void hlsResolutionSwitchKeepsPositionAndLooping() throws Exception {
        // A latch of zero lets the playlist answer at once; the 360 variant is a 4 s clip, so
        // looping decides whether playback continues after the switch.
        String base = hls(new CountDownLatch(0));
        PlayerTests.media(base + "v3_360.m3u8", 4000);
        player.setLoop(true);
        player.setController(new PlayerControllerUi().addChild(new TouchPlayerUi()));
        player.play(new VideoSource("v3", base + "v3.m3u8", "HLS", cover.getId()), player);
        PlayerTests.surfaces(player);
        // Waits up to 100 × 50 ms for both variants to arrive before the rate button is expected
        // visible.
        for (int i = 0; i < 100 && player.getCurrentPlayerView().getResolutions().size() < 2; i++) {
            Thread.sleep(50);
        }
        run(2000);
        View ui = activity.findViewById(R.id.pgc_controller);
        View rate = ui.findViewById(R.id.btn_video_rate);
        assertEquals(View.VISIBLE, rate.getVisibility());

        rate.performClick();
        long before = player.getCurrentPosition();
        pick("640P");
        run(100);
        assertEquals("640P", text(ui, R.id.btn_video_rate));
        long after = player.getCurrentPosition();
        // Switching to "640P" must keep the position between its previous value and one second
        // later.
        assertTrue(before + " -> " + after, after >= before && after < before + 1000);
        // 3 s more runs past the end of the 4 s clip, and looping must keep the state at START.
        run(3000);
        assertEquals(PlayerState.START, player.getPlayerState());
    }
}
