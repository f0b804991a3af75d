/*
 * Robolectric tests of JGLittleVideoFragment in a bare FragmentActivity, driven by the stub's
 * short-video feed. The shadow media player reports the duration field as each clip's length and
 * signals that rendering started 100 ms in. showFeed adds the fragment and, through until(), steps
 * the player with PlayerTests until the first feed video plays. Tests then drive the feed through
 * synthetic touches, clicks, presenter calls and the fragment's public methods. They check what
 * plays through playing(), and check the stub's request log or DataService answers for server-side
 * effects.
 */
package cn.jiguang.vaas.content.ui.little;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.comment.CommentDialog;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.playback.PreloadCache;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.player.utils.PlayCache;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LittleVideoConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;

/** The short-video feed as a host shows it: JGLittleVideoFragment over the stub's short videos. */
@RunWith(RobolectricTestRunner.class)
public class JGLittleVideoFragmentTest {

    private ContentStub stub;
    private JGLittleVideoFragment fragment;
    private ActivityController<? extends FragmentActivity> host;
    /**
     * Counts calls to the login callback that setUp installs.
     */
    private int logins;
    /**
     * The media-info lambda reads this each time a clip is opened, so a test can shorten clips by
     * setting it before showFeed.
     */
    private int duration = 30000;

    @Before
    public void setUp() throws Exception {
        stub = TestHost.init();
        TestHost.signOut();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 10);
            // Rendering start is reported 100 ms into each clip.
            info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        JGUIConfig.getInstance().setLoginCallback(() -> logins++);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    private void show(JGLittleVideoFragment f) {
        fragment = f;
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    private void showFeed() {
        fragment = JGLittleVideoFragment.newInstance();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // no video kept from an earlier start: late preloads of another test, run while the host
        // started, may have left one
        RuntimeEnvironment.getApplication().getSharedPreferences("jg_play_cache", 0).edit().clear().commit();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // u2037 is the first video of the stub's feed, so showFeed returns only once playback has
        // actually begun.
        until(() -> "u2037".equals(playing()));
    }

    private void until(BooleanSupplier done) {
        // At most 600 rounds. Each round hands surfaces to the views the fragment has at that
        // moment and then advances PlayerTests by 20.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            PlayerTests.surfaces(fragment.getView());
            PlayerTests.run(20);
        }
        // The failure message carries the player state and item count, to show where the feed
        // stalled.
        assertTrue("timed out: player " + fragment.playerEngine.getPlayerState() + ", " + count() + " items",
                done.getAsBoolean());
    }

    private String playing() {
        PlayerState state = fragment.playerEngine.getPlayerState();
        MediaInfo media = fragment.playerEngine.getMediaInfo();
        // A video id only while the player is in START or RESUME, and null otherwise. This is why
        // assertNull(playing()) holds after a pause.
        return (state == PlayerState.START || state == PlayerState.RESUME) && media != null ? media.getVideo_id() : null;
    }

    private int count() {
        return fragment.multiRecycleAdapter.getItemCount();
    }

    private LittleVideoPresenter presenter() throws Exception {
        Field field = JGBaseFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (LittleVideoPresenter) field.get(fragment);
    }

    private View page(int position) {
        // findViewHolderForAdapterPosition gives null for positions not laid out, so this is only
        // usable for pages the RecyclerView currently holds.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private long requests(String path) {
        return stub.requests().stream().filter(p -> p.contains(path)).count();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Event time is the current uptime, while downTime is shared by every event of one gesture
        // so the view sees them as one stream. The event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up fall at the same point, a third of the way into the view, with no time between
     * them, so the pair reads as a single tap.
     */
    private void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, view.getWidth() / 3f, view.getHeight() / 3f);
        touch(view, down, MotionEvent.ACTION_UP, view.getWidth() / 3f, view.getHeight() / 3f);
    }

    @Test
    public void firstVideoPlaysWithItsTexts() {
        showFeed();
        assertEquals(8, count());
        assertEquals("Cat meets the vacuum", text(0, R.id.tv_title));
        assertTrue(text(0, R.id.cpname).startsWith("@"));
    }

    @Test
    public void swipeSettlesOnTheNextVideoAndPlaysIt() {
        showFeed();
        // the next two were handed to the preload cache meanwhile
        until(() -> PreloadCache.getInstance().getCachedMedia() != null
                && "u2039".equals(PreloadCache.getInstance().getCachedMedia().getVideo_id()));
        View list = fragment.recyclerView;
        float x = list.getWidth() / 2f;
        float h = list.getHeight();
        long down = SystemClock.uptimeMillis();
        // Drags upward from 80% to 20% of the list height in six moves, each 10% of the height and
        // 10 ms apart. That is far and fast enough for the pager to settle on the next page.
        touch(list, down, MotionEvent.ACTION_DOWN, x, h * 0.8f);
        for (int i = 1; i <= 6; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            touch(list, down, MotionEvent.ACTION_MOVE, x, h * (0.8f - i * 0.1f));
        }
        touch(list, down, MotionEvent.ACTION_UP, x, h * 0.2f);
        until(() -> "u2038".equals(playing()));
    }

    @Test
    public void nearTheEndTheNextPageIsAppended() throws Exception {
        showFeed();
        // Selecting position 5 of 8 brings the feed near its end and makes it load the next page.
        presenter().selectPosition(5);
        until(() -> count() == 16);
        assertEquals("u2037", ((MediaInfo) presenter().getMediaList().get(0)).getVideo_id());
        // Item 0 is still u2037 and item 8 is u2045, so the second page was appended after the
        // first rather than replacing it.
        assertEquals("u2045", ((MediaInfo) presenter().getMediaList().get(8)).getVideo_id());
    }

    @Test
    public void pullingDownRefreshesAndReplacesTheList() throws Exception {
        showFeed();
        // A second page is loaded first, so the refresh can be seen shrinking the list from 16
        // back to 8.
        presenter().loadMore();
        until(() -> count() == 16);
        View layout = fragment.refreshLayout;
        long down = SystemClock.uptimeMillis();
        touch(layout, down, MotionEvent.ACTION_DOWN, 100, 20);
        // Pulls down from y=20 to y=340 in 16 moves of 20 px, each 10 ms apart.
        for (int y = 40; y <= 340; y += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            touch(layout, down, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(layout, down, MotionEvent.ACTION_UP, 100, 340);
        until(() -> count() == 8);
        assertEquals("u2037", ((MediaInfo) presenter().getMediaList().get(0)).getVideo_id());
        until(() -> "u2037".equals(playing()));
    }

    @Test
    public void noSecondLoadWhileOneIsInFlight() throws Exception {
        showFeed();
        // Baseline of feed requests before the two back-to-back loadMore calls.
        long before = requests("/video/ugcfeed");
        presenter().loadMore();
        presenter().loadMore();
        until(() -> count() == 16);
        // Extra time for any second request to show up before the log is checked. Only one request
        // may have been made, and the list must stay at 16.
        PlayerTests.run(200);
        assertEquals(before + 1, requests("/video/ugcfeed"));
        assertEquals(16, count());
    }

    @Test
    public void tapPausesAndTapResumes() {
        showFeed();
        tap(page(0));
        until(() -> fragment.playerEngine.getPlayerState() == PlayerState.PAUSE);
        tap(page(0));
        until(() -> "u2037".equals(playing()));
    }

    @Test
    public void doubleTapLikesForTheSignedInUser() {
        TestHost.signIn("little-user");
        showFeed();
        // Like count shown before the double tap, to compare against once the stub answers.
        int likes = Integer.parseInt(text(0, R.id.tv_like));
        View item = page(0);
        tap(item);
        // The second tap comes 100 ms after the first, close enough to count as a double tap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        tap(item);
        until(() -> text(0, R.id.tv_like).equals(String.valueOf(likes + 1)));
        TestHost.Answer<UgcIsLike> answer = new TestHost.Answer<>();
        DataService.instance.isUgcLiked("u2037", answer);
        // The stub confirms the like for u2037. playing() is then checked to show that the double
        // tap left the video playing rather than paused.
        assertEquals(1, answer.get().getData().video.get(0).islike);
        assertEquals("u2037", playing());
    }

    @Test
    public void signedOutFollowAsksTheHostToSignInAndLikeStaysLocal() {
        showFeed();
        int likes = Integer.parseInt(text(0, R.id.tv_like));
        // Baseline of all /community/ requests, so the test can show that neither tap reached the
        // server.
        long before = requests("/community/");
        page(0).findViewById(R.id.iv_follow).performClick();
        page(0).findViewById(R.id.ll_like).performClick();
        until(() -> text(0, R.id.tv_like).equals(String.valueOf(likes + 1)));
        PlayerTests.run(300);
        assertEquals(1, logins);
        // The follow label stays unchanged and the callback fired once, while the like count still
        // went up on screen.
        assertEquals(getString(R.string.jg_little_follow), text(0, R.id.iv_follow));
        assertEquals(before, requests("/community/"));
    }

    @Test
    public void signedInFollowTogglesTheStubsFollowState() {
        TestHost.signIn("little-user");
        showFeed();
        // Baseline for the follow request, so the wait below needs both the new label and a new
        // request.
        long before = requests("/community/attentioncp");
        page(0).findViewById(R.id.iv_follow).performClick();
        until(() -> text(0, R.id.iv_follow).equals(getString(R.string.jg_little_followed))
                && requests("/community/attentioncp") > before);
        PlayerTests.run(300);
        // The followed cp is taken from the playing media, then checked on the stub through
        // isFollowingCp.
        String cp = fragment.playerEngine.getMediaInfo().getProvider().getId();
        TestHost.Answer<CpIsFollowEntity> answer = new TestHost.Answer<>();
        DataService.instance.isFollowingCp(cp, answer);
        // answer.count() > 0 means the answer has come back. Waiting through until keeps the
        // player stepping meanwhile.
        until(() -> answer.count() > 0);
        assertEquals(1, answer.get().getData().cp.get(0).islike);
        assertEquals(0, logins);
    }

    @Test
    public void aCompletedClipMovesOnToTheNext() {
        // A three-second clip ends within until's bound, so the feed moves on to u2038 by itself.
        duration = 3000;
        showFeed();
        until(() -> "u2038".equals(playing()));
    }

    @Test
    public void theLoopLimitMovesOnAfterTwoLoops() {
        duration = 3000;
        // the host has clips loop; the stub's appinit allows 2 rounds
        LittleVideoConfig.getInstance().setVideoLoop(true);
        try {
            showFeed();
            // One clip length plus a second of running still leaves u2037 playing, so it has
            // looped at least once. Later it moves on to u2038.
            PlayerTests.run(duration + 1000);
            assertEquals("u2037", playing());
            until(() -> "u2038".equals(playing()));
        } finally {
            LittleVideoConfig.getInstance().setVideoLoop(false);
        }
    }

    @Test
    public void hostPausesResumesAndSkips() {
        showFeed();
        fragment.pauseVideo();
        until(() -> fragment.playerEngine.getPlayerState() == PlayerState.PAUSE);
        // playing() is null while paused, since it only reports START and RESUME.
        assertNull(playing());
        fragment.resumeVideo();
        until(() -> "u2037".equals(playing()));
        fragment.playNextVideo();
        until(() -> "u2038".equals(playing()));
    }

    @Test
    public void aPreloadedVideoShowsFirstOnTheNextStart() {
        // a first start: nothing kept yet
        RuntimeEnvironment.getApplication().getSharedPreferences("jg_play_cache", 0).edit().clear().commit();
        // preloadVideo stores a video in PlayCache without any fragment being shown. The wait
        // below is for the stored JSON to contain u2037.
        JGLittleVideoFragment.preloadVideo();
        fragment = new JGLittleVideoFragment();
        TestHost.waitFor(() -> PlayCache.getCacheJson().contains("u2037"));
        show(fragment);
        // Right after being shown, the list holds only the stored video. It grows to 9 once the
        // eight feed videos arrive behind it.
        assertEquals(1, count());
        until(() -> "u2037".equals(playing()) && count() == 9);
    }

    @Test
    public void shareAvatarAndCommentReachTheHostTheCpPageAndTheComments() {
        List<MediaInfo> shared = new ArrayList<>();
        LittleVideoConfig.getInstance().setShareCallback((context, media) -> shared.add(media));
        showFeed();
        page(0).findViewById(R.id.ll_share).performClick();
        page(0).findViewById(R.id.ic_head).performClick();
        page(0).findViewById(R.id.ll_comment).performClick();
        PlayerTests.run(100);
        // The callback is cleared before the asserts, so a failing assert does not leave it on the
        // singleton.
        LittleVideoConfig.getInstance().setShareCallback(null);
        assertEquals("u2037", shared.get(0).getVideo_id());
        assertEquals(CpDetailActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    @Test
    public void theActivityOpensAHandedOverSearchListAtTheChosenVideo() {
        TestHost.Answer<MediaList> search = new TestHost.Answer<>();
        // The search hits are fetched directly and handed to the activity, which is asked to start
        // at the third hit.
        DataService.instance.searchMedia("cat", 2, "", 1, search);
        List<MediaInfo> hits = search.get().getData();
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JGLittleVideoActivity.start(from, new LittlePageConfig().setLittleType(JGLittleType.SEARCH)
                .setKeyword("cat").setVideoType(2).setNowPage(1).setMediaList(hits).setNowVideoId(hits.get(2).getVideo_id()));
        ActivityController<JGLittleVideoActivity> page =
                Robolectric.buildActivity(JGLittleVideoActivity.class, shadowOf(from).getNextStartedActivity());
        // Stored in host so that tearDown destroys this activity.
        host = page;
        page.create().start();
        fragment = (JGLittleVideoFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        // the device gives the player its surface as the page comes up
        PlayerTests.surfaces(fragment.getView());
        page.postCreate(null).resume().visible();
        until(() -> hits.get(2).getVideo_id().equals(playing()));
        // the search goes on from the next page
        until(() -> count() > hits.size());
    }

    private String getString(int id) {
        // Resolved through the fragment, so it can only be used once a fragment has been attached.
        return fragment.getString(id);
    }
}
