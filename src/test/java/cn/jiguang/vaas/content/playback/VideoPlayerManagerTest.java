/*
 * Robolectric tests that drive the engine PlayerManager hands out for a list, playing items over
 * list cells and checking stub requests, the URLs the device opened and the reports sent. setUp
 * installs a ShadowMediaPlayer media-info provider that records each URL, reads its whole stream
 * and returns a scripted 60 s clip, so every test shares the played and read lists and the
 * proxyFails switch. The play helper waits for the item's play URL, creates surfaces, advances the
 * looper and checks START. The requests and report helpers then inspect what the stub received.
 */
package cn.jiguang.vaas.content.playback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.common.util.ThreadHelper;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.player.utils.PlayCache;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.ui.PlayerControllerUi;
import cn.jiguang.vaas.content.stub.ContentStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** List items played over their cells from the stub's play URLs, preloaded, and reported. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    /**
     * Comes from TestHost.init; it answers /video/play and /media/ requests, counts them and
     * collects the reports the player sends.
     */
    ContentStub stub;
    Activity activity;
    FrameLayout list;
    PlayerEngine player;
    /** The URLs the device was asked to play, in order, and the bytes it read from each. */
    final List<String> played = new CopyOnWriteArrayList<>();
    final List<Integer> read = new CopyOnWriteArrayList<>();
    /**
     * When set, every URL not on the stub's base, such as the loopback proxy's, gets an error at
     * 300 ms, so only the proxied attempt fails and a direct URL plays.
     */
    boolean proxyFails;

    @Before
    public void setUp() throws Exception {
        stub = TestHost.init();
        // DataSource keeps its URL in a private field, so the provider reads it reflectively to
        // learn which address the engine handed the device.
        final Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        // The device: reads the stream it is given, as a decoder does, and plays 60 s of it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                String url = (String) source.get(dataSource);
                played.add(url);
                // The whole stream is drained so that a proxy serving from cache or network is
                // exercised exactly as a decoder would, and the byte total is kept for later
                // checks.
                int bytes = 0;
                try (InputStream in = new URL(url).openStream()) {
                    for (int n; (n = in.read(new byte[8192])) > 0; ) {
                        bytes += n;
                    }
                }
                read.add(bytes);
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 10);
                // The buffer underrun from 1 s to 1.5 s lies within the 2 s that
                // playbackIsReported advances before it looks for reports.
                info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                info.scheduleBufferUnderrunAtOffset(1000, 500);
                if (proxyFails && !url.startsWith(stub.baseUrl())) {
                    info.scheduleErrorAtOffset(300, -10000, 0);
                }
                return info;
            } catch (Exception e) {
                // The provider lambda cannot throw checked exceptions, so a failed read is
                // rethrown unchecked and surfaces in the test instead of being swallowed.
                throw new IllegalStateException(e);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new FrameLayout(activity);
        activity.setContentView(list);
        // A second obtain for the same list must return the same engine, which the tests rely on
        // when they later query player state.
        player = PlayerManager.obtain(list);
        assertSame(player, PlayerManager.obtain(list));
    }

    @After
    public void tearDown() {
        // The /video/play error is cleared first so a failing test cannot leave the shared stub
        // returning 500 for the next one; the 20 ms run lets release finish.
        stub.setError("/video/play", 0);
        player.release();
        PlayerTests.run(20);
    }

    /**
     * Builds an item carrying only video_id and title; its play field stays null until the engine
     * fills it, which the play helper waits on.
     */
    static MediaInfo media(String id) {
        return new Gson().fromJson("{\"video_id\":\"" + id + "\",\"title\":\"T " + id + "\"}", MediaInfo.class);
    }

    /**
     * Every cell holds a cover view under the given id and is added to the list; passing the same
     * id to playMedia lets the test check that the engine hides that cover.
     */
    FrameLayout cell(int coverId) {
        FrameLayout cell = new FrameLayout(activity);
        View cover = new View(activity);
        cover.setId(coverId);
        cell.addView(cover, 320, 180);
        list.addView(cell, 320, 180);
        return cell;
    }

    /**
     * After surfaces exist, 300 ms of looper time passes the scripted first frame at 100 ms, so
     * START should be reached.
     */
    void play(MediaInfo media, FrameLayout cell) {
        player.playMedia(media, cell, 7);
        TestHost.waitFor(() -> media.play != null);
        PlayerTests.surfaces(list);
        PlayerTests.run(300);
        assertEquals(PlayerState.START, player.getPlayerState());
    }

    /**
     * Counts stub requests containing the substring; for example "/media/v1001.mp4" counts only
     * that clip's fetches.
     */
    int requests(String part) {
        int n = 0;
        for (String r : stub.requests()) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    /**
     * Polls for up to 10 s in 20 ms steps and returns the body of the first report whose type and
     * body.videoid match; on timeout the error lists every report received.
     */
    JsonObject report(String type, String videoId) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            TestHost.waitFor(() -> true);
            for (JsonObject r : stub.reports()) {
                JsonObject body = r.getAsJsonObject("junion").getAsJsonObject("body");
                if (type.equals(r.get("type").getAsString()) && videoId.equals(body.get("videoid").getAsString())) {
                    return body;
                }
            }
        }
        throw new AssertionError("no " + type + " for " + videoId + " in " + stub.reports());
    }

    @Test
    public void playsItemsOverTheirCoversThroughTheProxy() {
        FrameLayout cell = cell(7);
        MediaInfo first = media("v1001");
        int fetches = requests("/video/play");
        play(first, cell);
        assertEquals(fetches + 1, requests("/video/play"));
        // The device must open a loopback proxy URL, not the stub's own address.
        assertTrue(played.get(0), played.get(0).startsWith("http://127.0.0.1:") && !played.get(0).startsWith(stub.baseUrl()));
        assertEquals(1, requests("/media/v1001.mp4"));
        assertEquals(View.INVISIBLE, cell.findViewById(7).getVisibility());

        JGPlayerView view = player.getCurrentPlayerView();
        play(media("v1002"), cell(7));
        // Moving to a second cell reuses the same JGPlayerView, and the first cell's cover becomes
        // visible again.
        assertSame(view, player.getCurrentPlayerView());
        assertEquals(View.VISIBLE, cell.findViewById(7).getVisibility());

        first.play.lastTime -= 46 * 60 * 1000;
        play(first, cell);
        assertEquals(fetches + 3, requests("/video/play"));
    }

    @Test
    public void errorRetriesOnceWithTheRealUrl() {
        proxyFails = true;
        int fetches = requests("/video/play");
        MediaInfo media = media("v1003");
        player.playMedia(media, cell(7), 7);
        TestHost.waitFor(() -> played.size() == 1);
        PlayerTests.surfaces(list);
        PlayerTests.run(400);
        TestHost.waitFor(() -> played.size() == 2);
        PlayerTests.surfaces(list);
        PlayerTests.run(300);
        assertEquals(PlayerState.START, player.getPlayerState());
        // The second open uses the stub's direct media URL, and a second /video/play fetch is
        // expected alongside it.
        assertEquals(stub.baseUrl() + "/media/v1003.mp4", played.get(1));
        assertEquals(fetches + 2, requests("/video/play"));
    }

    @Test
    public void preloadedItemStartsAtOnceAndColdStartIsCached() {
        MediaInfo next = media("v1004");
        player.prepare(next);
        TestHost.waitFor(() -> played.size() == 1);
        PlayerTests.surfaces(list);
        PlayerTests.run(50);
        player.playMedia(next, cell(7), 7);
        assertEquals(PlayerState.START, player.getPlayerState());
        assertEquals(1, played.size());

        MediaInfo[] first = new MediaInfo[1];
        // preloadList reports its first item through the callback; the test then waits until
        // PreloadCache marks it cached and PlayCache's JSON names it.
        PreloadCache.getInstance().preloadList(media -> first[0] = media);
        TestHost.waitFor(() -> first[0] != null && PreloadCache.getInstance().isCached(first[0].getVideo_id()));
        String id = first[0].getVideo_id();
        assertTrue(PlayCache.getCacheJson().contains(id));
        TestHost.waitFor(() -> requests("/media/" + id + ".mp4") == 1);
        // once the writer is done, the device reads the whole clip through the proxy, not fetched again
        TestHost.waitFor(() -> ((ThreadPoolExecutor) ThreadHelper.EXECUTOR).getActiveCount() == 0);
        play(first[0], cell(7));
        assertFalse(played.get(1).startsWith(stub.baseUrl()));
        // The second open reads through the proxy, its byte count must equal the fixed value, and
        // the media fetch count must stay at the one made while preloading.
        assertEquals(16416, (int) read.get(1));
        assertEquals(1, requests("/media/" + id + ".mp4"));
    }

    @Test
    public void aFailedUrlFetchShowsTheErrorPanelAndRetryPlays() {
        player.setController(new PlayerControllerUi());
        stub.setError("/video/play", 500);
        FrameLayout cell = cell(7);
        player.playMedia(media("v1006"), cell, 7);
        View panel = cell.findViewById(R.id.container_error);
        TestHost.waitFor(() -> player.getPlayerState() == PlayerState.ERROR);
        assertEquals(View.VISIBLE, panel.getVisibility());
        stub.setError("/video/play", 0);
        cell.findViewById(R.id.player_err_retry_text).performClick();
        TestHost.waitFor(() -> played.size() == 1);
        PlayerTests.surfaces(list);
        PlayerTests.run(300);
        assertEquals(PlayerState.START, player.getPlayerState());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void playbackIsReported() throws Exception {
        play(media("v1005"), cell(7));
        PlayerTests.run(2000);
        player.pause();
        JsonObject play = report("vaas_play", "v1005");
        String task = play.get("taskid").getAsString();
        assertEquals(task, report("vaas_buffer", "v1005").get("taskid").getAsString());
        assertEquals(task, report("vaas_stuck", "v1005").get("taskid").getAsString());
        JsonObject tick = report("vaas_play_tm", "v1005");
        assertEquals(task, tick.get("taskid").getAsString());
        assertTrue(tick.get("et").getAsLong() > 1000);
    }
}
