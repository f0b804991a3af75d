/*
 * Robolectric tests of the short-video feed's extras: the first-start guide, the top bar, the
 * album strip, related videos, topics and the follow page. Every activity controller a test builds
 * goes into pages in creation order. openStarted follows the intent that the last page started,
 * onto a new short-video page, and points fragment at that page's fragment. until, playing,
 * presenter and ids therefore always refer to the newest fragment, while tearDown destroys
 * whatever pages are still alive.
 */
package cn.jiguang.vaas.content.ui.little;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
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

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.relate.RelateDialog;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.album.LittleAlbumActivity;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.little.topic.TopicListDialog;
import cn.jiguang.vaas.content.ui.search.JGSearchActivity;
import cn.jiguang.vaas.content.ui.web.WebActivity;

/** The short-video feed's extras: guide, top bar, album, related videos and topics. */
@RunWith(RobolectricTestRunner.class)
public class LittleExtrasTest {

    private ContentStub stub;
    private JGLittleVideoFragment fragment;
    /**
     * The last entry is the page currently in front, which openStarted relies on to find the next
     * intent.
     */
    private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

    @Before
    public void setUp() {
        stub = TestHost.init();
        TestHost.signOut();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 10);
            info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // The play cache is cleared before every test, and again in showFeed, so no kept video
        // changes what plays first.
        RuntimeEnvironment.getApplication().getSharedPreferences("jg_play_cache", 0).edit().clear().commit();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> page : pages) {
            // Pages that are already destroyed are skipped, so destroy is never run on them twice.
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
    }

    private FragmentActivity showFeed() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        pages.add(host);
        // no video kept from an earlier start (another test's late preload may have left one)
        RuntimeEnvironment.getApplication().getSharedPreferences("jg_play_cache", 0).edit().clear().commit();
        fragment = JGLittleVideoFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        until(() -> "u2037".equals(playing()));
        return host.get();
    }

    /** Follows the intent the current page started, as the system would, onto a new short-video page. */
    private void openStarted(Class<? extends FragmentActivity> type) {
        // The intent is read from the newest page, because that page is the one the click came
        // from.
        ActivityController<? extends Activity> from = pages.get(pages.size() - 1);
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The page being left is paused and stopped before the new one is created, as the system
        // orders it.
        from.pause().stop();
        ActivityController<? extends FragmentActivity> page = Robolectric.buildActivity(type, intent);
        pages.add(page);
        page.create().start();
        fragment = (JGLittleVideoFragment) page.get().getSupportFragmentManager().getFragments().get(0);
        // The player gets its surfaces between start and postCreate, before the new page resumes
        // and begins playback.
        PlayerTests.surfaces(fragment.getView());
        page.postCreate(null).resume().visible();
    }

    private void until(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            PlayerTests.surfaces(fragment.getView());
            PlayerTests.run(20);
        }
        // The failure message carries the player state, the media it holds and the current ids.
        assertTrue("timed out: " + fragment.playerEngine.getPlayerState() + " " + fragment.playerEngine.getMediaInfo()
                + " " + ids(), done.getAsBoolean());
    }

    private String playing() {
        PlayerState state = fragment.playerEngine.getPlayerState();
        MediaInfo media = fragment.playerEngine.getMediaInfo();
        // A video id only while the player is in START or RESUME, and null otherwise.
        return (state == PlayerState.START || state == PlayerState.RESUME) && media != null ? media.getVideo_id() : null;
    }

    private LittleVideoPresenter presenter() {
        try {
            Field field = JGBaseFragment.class.getDeclaredField("presenter");
            field.setAccessible(true);
            return (LittleVideoPresenter) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Object media : presenter().getMediaList()) {
            ids.add(((MediaInfo) media).getVideo_id());
        }
        return ids;
    }

    private View page(int position) {
        // Gives a null-pointer failure for positions the RecyclerView has not laid out.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private View guide() {
        return fragment.getView().findViewById(R.id.little_guide);
    }

    @Test
    public void theGuideShowsOnTheFirstStartOnly() {
        showFeed();
        assertEquals(View.VISIBLE, guide().getVisibility());
        // Tapping the guide hides it. The first feed is then torn down, and a second feed started
        // afterwards must not show it again.
        guide().performClick();
        assertEquals(View.GONE, guide().getVisibility());
        pages.remove(0).pause().stop().destroy();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        pages.add(host);
        fragment = JGLittleVideoFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PlayerTests.run(100);
        assertEquals(View.GONE, guide().getVisibility());
    }

    @Test
    public void aGuideLeftBeforeItStartedShowsAgain() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // This feed is destroyed right after being added, without waiting for playback. The next
        // feed must still show the guide.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, JGLittleVideoFragment.newInstance()).commitNow();
        host.pause().stop().destroy();
        showFeed();
        assertEquals(View.VISIBLE, guide().getVisibility());
    }

    @Test
    public void topBarOpensTheStubsWebPageAndSearch() {
        FragmentActivity host = showFeed();
        // The stub configures two top-bar entries: index 0 opens the web page and index 1 opens
        // search.
        assertEquals(2, fragment.topContainer.getChildCount());
        fragment.topContainer.getChildAt(1).performClick();
        assertEquals(JGSearchActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        fragment.topContainer.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // WebActivity's WebView is the first child of the content frame. Its last loaded URL must
        // be the stub's web page.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(stub.baseUrl() + "/web/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theAlbumStripOpensTheAlbumsVideos() {
        showFeed();
        View album = page(0).findViewById(R.id.album_view);
        assertEquals(View.VISIBLE, album.getVisibility());
        album.performClick();
        // The album strip on the first video opens LittleAlbumActivity, which must list the
        // album's four videos starting at u2037.
        openStarted(LittleAlbumActivity.class);
        until(() -> "u2037".equals(playing()) && fragment.multiRecycleAdapter.getItemCount() == 4);
        assertEquals(JGLittleType.ALBUM, presenter().getLittleType());
        assertEquals(java.util.Arrays.asList("u2037", "u2038", "u2039", "u2040"), ids());
        // The album strip is hidden on the album page itself.
        assertEquals(View.GONE, page(0).findViewById(R.id.album_view).getVisibility());
    }

    @Test
    public void relatedVideosPlayThePickAndTheEndAsksToExit() {
        showFeed();
        page(0).findViewById(R.id.ll_relate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RelateDialog);
        // The RelateDialog content is a ScrollView wrapping a LinearLayout with one child per
        // related video.
        ScrollView scroll = (ScrollView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout list = (LinearLayout) scroll.getChildAt(0);
        TestHost.waitFor(() -> list.getChildCount() > 0);
        assertEquals("Cat in a box", ((TextView) list.getChildAt(0)).getText().toString());
        // The second related entry opens a new short-video page that starts with u2039.
        list.getChildAt(1).performClick();
        openStarted(JGLittleVideoActivity.class);
        until(() -> "u2039".equals(playing()) && fragment.multiRecycleAdapter.getItemCount() > 1);
        assertEquals("u2039", ids().get(0));
        int last = ids().size() - 1;
        // The list is scrolled to its last item and stepped for 50, so that position is laid out
        // before it is selected.
        fragment.recyclerView.scrollToPosition(last);
        PlayerTests.run(50);
        presenter().selectPosition(last);
        until(() -> ids().get(last).equals(playing()));
        // Skipping past the last related video shows the exit confirmation, and confirming
        // finishes the activity.
        fragment.playNextVideo();
        PlayerTests.run(100);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(fragment.getString(R.string.jg_little_exit_relate),
                ((TextView) exit.findViewById(R.id.jg_confirm_title)).getText().toString());
        exit.findViewById(R.id.jg_confirm_ok).performClick();
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void theTopicBarOpensTheTopicPageWhoseListScrollsToAnotherTopic() {
        showFeed();
        until(() -> fragment.topicView != null && fragment.topicView.getVisibility() == View.VISIBLE);
        fragment.topicView.performClick();
        openStarted(JGLittleVideoActivity.class);
        // The topic page starts at the video named in its page config. The expected topic title
        // and the other topic's first video both depend on which video that is.
        String first = presenter().getPageConfig().nowVideoId;
        until(() -> first.equals(playing()));
        assertEquals(JGLittleType.TOPIC, presenter().getLittleType());
        assertEquals(9, ids().size());
        TextView topic = (TextView) ((ViewGroup) fragment.topicInfoView.getChildAt(0)).getChildAt(0);
        assertEquals("u2037".equals(first) ? "# Cats of the week" : "# Dance moves", topic.getText().toString());
        fragment.topicInfoView.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TopicListDialog);
        RecyclerView topics = dialog.findViewById(R.id.recycle_view);
        TestHost.waitFor(() -> topics.getChildCount() == 2);
        // The dialog lists two topics. The one not already shown is tapped, and its first video,
        // u2045 or u2037, must start playing.
        int other = "u2037".equals(first) ? 1 : 0;
        String next = "u2037".equals(first) ? "u2045" : "u2037";
        topics.getChildAt(other).performClick();
        until(() -> next.equals(playing()));
    }

    @Test
    public void theTopicBarShowsOnTheFirstAndEveryFifthVideoOnly() {
        showFeed();
        until(() -> fragment.topicView != null && fragment.topicView.getVisibility() == View.VISIBLE);
        // Selecting position 7 makes the feed append a second page, giving 16 items.
        presenter().selectPosition(7);
        until(() -> ids().size() == 16);
        // Of positions 1 to 15, only 5, 10 and 15 satisfy i % 5 == 0 and show the topic bar.
        // Position 0 was already checked by the wait above.
        for (int i = 1; i < 16; i++) {
            presenter().selectPosition(i);
            PlayerTests.run(10);
            assertEquals("position " + i, i % 5 == 0, fragment.topicView.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theFollowPageAsksToSignInThenPlaysFollowedVideosUnderTheCpPanel() {
        int[] logins = {0};
        JGUIConfig.getInstance().setLoginCallback(() -> logins[0]++);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        pages.add(host);
        // A FOLLOW page shown while signed out shows the login button, and tapping it calls the
        // host's callback once.
        fragment = JGLittleVideoFragment.newInstance(new LittlePageConfig().setLittleType(JGLittleType.FOLLOW));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PlayerTests.run(100);
        View login = fragment.getView().findViewById(R.id.bt_login);
        assertTrue(login.isShown());
        login.performClick();
        assertEquals(1, logins[0]);
        TestHost.Answer<BaseEntity> follow = new TestHost.Answer<>();
        // The follow of cp3 is set on the stub under the signed-in user. After that, JGUser.login
        // reports the sign-in the way a host would, and the page has to react to it.
        TestHost.signIn("follow-user");
        DataService.instance.unfollowCp("cp3", 0, follow);
        follow.get();
        JGUser.getInstance().login("follow-user");
        until(() -> !ids().isEmpty() && ids().get(0).equals(playing()));
        assertTrue(!login.isShown());
        // A negative scrollY on the container means the videos moved down to make room for the cp
        // panel above them. That panel lists the single followed cp.
        until(() -> fragment.getView().findViewById(R.id.little_container).getScrollY() < 0);
        assertEquals(1, fragment.cpAdapter.getItemCount());
    }

    @Test
    public void theHostsSignOutEmptiesTheFollowPage() {
        TestHost.signIn("follow-user");
        TestHost.Answer<BaseEntity> follow = new TestHost.Answer<>();
        DataService.instance.unfollowCp("cp3", 0, follow);
        follow.get();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        pages.add(host);
        fragment = JGLittleVideoFragment.newInstance(new LittlePageConfig().setLittleType(JGLittleType.FOLLOW));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        until(() -> !ids().isEmpty() && ids().get(0).equals(playing()));
        // Signing out through JGUser, as a host does, clears the list, stops playback and brings
        // back the login button.
        JGUser.getInstance().logout();
        PlayerTests.run(10);
        assertTrue(fragment.getView().findViewById(R.id.bt_login).isShown());
        assertTrue(ids().isEmpty() && playing() == null);
        assertFalse(JGUser.getInstance().isLogin());
        TestHost.Answer<BaseEntity> like = new TestHost.Answer<>();
        DataService.instance.followCp("u2037", 0, like);
        // A stub call made after sign-out fails with the stub's sign-in error.
        assertEquals("0 please login first！", like.error());
    }

    @Test
    public void aShortVideoOfTheCpPagePlaysOnTheCpsShortVideoPage() {
        showFeed();
        page(0).findViewById(R.id.ic_head).performClick();
        // The avatar click came from the first feed page, so the CpDetailActivity intent is read
        // from pages.get(0).
        ActivityController<? extends Activity> feed = pages.get(0);
        Intent intent = shadowOf(feed.get()).getNextStartedActivity();
        ActivityController<CpDetailActivity> cp = Robolectric.buildActivity(CpDetailActivity.class, intent).setup();
        pages.add(cp);
        RecyclerView grid = cp.get().findViewById(R.id.rv_video);
        TestHost.waitFor(() -> grid.getChildCount() > 2);
        // The third tile of the cp's video grid is tapped. The wait above makes sure at least
        // three tiles are laid out.
        grid.getChildAt(2).performClick();
        openStarted(JGLittleVideoActivity.class);
        String picked = presenter().getPageConfig().nowVideoId;
        until(() -> picked.equals(playing()));
        assertEquals(JGLittleType.CP, presenter().getLittleType());
        // The CP page lists only cp3's videos, starting at the tapped one.
        for (Object media : presenter().getMediaList()) {
            assertEquals("cp3", ((MediaInfo) media).getProvider().getId());
        }
    }
}
