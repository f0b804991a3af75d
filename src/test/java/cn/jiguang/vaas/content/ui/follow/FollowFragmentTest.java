/*
 * Robolectric tests of FollowFragment placed in a bare FragmentActivity, with data served by the
 * ContentStub that TestHost.init starts. Each test signs a user in or out through TestHost, sets
 * that user's follows on the stub through DataService, and then shows the fragment with show(). It
 * then waits with TestHost.waitFor until the RecyclerView or the presenter reaches the expected
 * state. The presenter is read by reflection from JGBaseFragment, and tearDown destroys the host
 * and, if one was built, the short-video activity.
 */
package cn.jiguang.vaas.content.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.TestHost.Answer;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.JGBaseFragment;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LoginCallback;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.cp.CpPagesTest;
import cn.jiguang.vaas.content.ui.cp.JGCpFollowActivity;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoFragment;

/** The following screen, shown by a host as it embeds it. */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    /**
     * Kept so likeLookups can read the request paths the stub has recorded.
     */
    private ContentStub stub;
    /**
     * Stays null until show() runs, which is why tearDown checks it before destroying.
     */
    private ActivityController<FragmentActivity> host;
    /**
     * Set only by the test that opens a short video; tearDown destroys it as well.
     */
    private ActivityController<JGLittleVideoActivity> little;
    private FollowFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Each test starts on a fresh stub, signed out, with no login callback that an earlier
        // test left on the JGUIConfig singleton.
        stub = TestHost.init();
        TestHost.signOut();
        JGUIConfig.getInstance().setLoginCallback(null);
    }

    @After
    public void tearDown() {
        if (host != null) {
            // Tears the activity down in lifecycle order: pause, then stop, then destroy.
            host.pause().stop().destroy();
        }
        if (little != null) {
            little.pause().stop().destroy();
        }
    }

    private void show() {
        // setup() runs the activity through create, start, resume and visible, so the fragment is
        // added to a resumed host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new FollowFragment();
        // commitNow attaches the fragment synchronously, so its views exist as soon as show()
        // returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Sets the signed-in user's follows on the stub one cp at a time, in the order given, by
     * calling unfollowCp with 0 and blocking on each answer before moving to the next.
     */
    private static void follow(String... cps) {
        for (String cp : cps) {
            Answer<BaseEntity> done = new Answer<>();
            DataService.instance.unfollowCp(cp, 0, done);
            done.get();
        }
    }

    /**
     * The field is looked up on JGBaseFragment because that class declares it. Any reflection
     * failure becomes an AssertionError, so callers need no checked exception.
     */
    private FollowPresenter presenter() {
        try {
            Field field = JGBaseFragment.class.getDeclaredField("presenter");
            field.setAccessible(true);
            return (FollowPresenter) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView list() {
        return fragment.recyclerView;
    }

    /** The ids of the first pages of the signed-in user's followed videos, as the service pages them. */
    private static List<String> followedIds(int pages) {
        List<String> ids = new ArrayList<>();
        for (int pg = 1; pg <= pages; pg++) {
            Answer<MediaList> page = new Answer<>();
            DataService.instance.getFollowedVideos(pg, 10, page);
            ids.addAll(ids(page.get().getData()));
        }
        return ids;
    }

    private long likeLookups() {
        // Counts every recorded request whose path contains /community/islike. The scrolling test
        // uses this to tell that a page has arrived and its like states have been requested.
        return stub.requests().stream().filter(r -> r.contains("/community/islike")).count();
    }

    /**
     * Each element is cast to MediaInfo, so a list holding anything else throws
     * ClassCastException.
     */
    private static List<String> ids(List<?> media) {
        List<String> ids = new ArrayList<>();
        for (Object item : media) {
            ids.add(((MediaInfo) item).getVideo_id());
        }
        return ids;
    }

    @Test
    public void signedOutShowsLoginGateThenLoadsOnceTheHostSignsIn() {
        // A one-element array lets the anonymous callback count calls to onNeedLogin.
        final int[] asked = new int[1];
        JGUIConfig.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onNeedLogin() {
                asked[0]++;
            }
        });
        show();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals("登录后查看你关注的内容", fragment.emptyText.getText().toString());
        // Showing the fragment while signed out asks the host to sign in exactly once.
        assertEquals(1, asked[0]);

        // JGUser.login is called directly, as a host would call it, so the fragment has to notice
        // the sign-in without being shown again. With nothing followed, it moves from the sign-in
        // prompt to the no-data text.
        JGUser.getInstance().login("follow-1");
        TestHost.waitFor(() -> fragment.emptyView.getVisibility() == View.VISIBLE
                && "暂无数据，请稍后再试".equals(fragment.emptyText.getText().toString()));
    }

    @Test
    public void signedInShowsFollowedCpStripAndPagesTheirVideos() {
        TestHost.signIn("follow-2");
        follow("cp3", "cp1");
        Answer<MediaList> first = new Answer<>();
        DataService.instance.getFollowedVideos(1, 20, first);
        // The first followed video is handed to followCp with 0, and the assertions below expect
        // that same video to come first and show as liked.
        String liked = first.get().getData().get(0).getVideo_id();
        Answer<BaseEntity> like = new Answer<>();
        DataService.instance.followCp(liked, 0, like);
        like.get();

        show();
        // 12 adapter items after the first page. The scroll below brings 22, so each page adds ten
        // items.
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 12);
        MediaInfo top = presenter().getMediaList().get(0);
        assertEquals(liked, top.getVideo_id());
        assertTrue(top.isLike());
        // The first list row holds the strip of followed cps, and waitFor expects one entry for
        // each of the two follows.
        RecyclerView strip = list().getChildAt(0).findViewById(R.id.recycle_head);
        TestHost.waitFor(() -> strip.getChildCount() == 2);
        assertEquals("Kitchen Lab", ((TextView) strip.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());

        list().getChildAt(0).findViewById(R.id.im_next).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call below sees only
        // the strip tap's intent.
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(JGCpFollowActivity.class.getName(), next.getComponent().getClassName());
        strip.getChildAt(0).performClick();
        next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CpDetailActivity.class.getName(), next.getComponent().getClassName());

        // Scrolling to the last loaded position makes the fragment request the next page.
        list().scrollToPosition(11);
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 22);
        // After two pages have loaded, getPage() is 3, so the counter holds the number of the next
        // page to fetch.
        assertEquals(2, presenter().getPage() - 1);
    }

    @Test
    public void unfollowOnCpPageDropsItsVideosWhenShownAgain() {
        TestHost.signIn("follow-3");
        follow("cp2", "cp1");
        show();
        // Waits for both follows to load and for the list to have laid out rows beyond the strip.
        TestHost.waitFor(() -> presenter().getProviderList().size() == 2 && list().getChildCount() > 1);
        ((RecyclerView) list().getChildAt(0).findViewById(R.id.recycle_head)).getChildAt(0).performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        // The host is paused while the cp page is in front, as the system would do.
        host.pause();
        Activity cpPage = Robolectric.buildActivity(CpDetailActivity.class, next).setup().get();
        TextView button = cpPage.findViewById(R.id.tv_follow);
        // The cp page first has to show its followed label before the tap can unfollow. The wait
        // on cp1's follow state confirms that the first strip entry was cp1.
        TestHost.waitFor(() -> "已关注".equals(button.getText().toString()));
        button.performClick();
        TestHost.waitFor(() -> CpPagesTest.followState("cp1") == 0);

        // Resuming the host is what makes the fragment reload, leaving one followed cp and none of
        // cp1's videos.
        host.resume();
        TestHost.waitFor(() -> presenter().getProviderList().size() == 1 && !presenter().getMediaList().isEmpty());
        for (MediaInfo media : presenter().getMediaList()) {
            assertFalse("cp1".equals(media.getProvider().getId()));
        }
    }

    @Test
    public void scrollingOnWhilePagesArriveShowsEachFollowedVideoOnceInOrder() throws Exception {
        TestHost.signIn("follow-4");
        follow("cp2", "cp3");
        List<String> expected = followedIds(3);
        // Three pages of ten give 28 ids, so the third page holds eight.
        assertEquals(28, expected.size());
        // Baseline taken after the direct page fetches, so that only lookups made by the fragment
        // count.
        long lookups = likeLookups();
        show();
        // Ten seconds of real time, because stub answers arrive on other threads while the main
        // looper is stepped by hand.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Runs until the presenter has gone past the first page and reports no more media. Each
        // round either runs one queued main-looper task or, when the looper is idle, scrolls to
        // the end.
        while (presenter().getPage() < 2 || presenter().hasMoreMedia()) {
            assertTrue("timed out: " + ids(presenter().getMediaList()), System.nanoTime() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // the user scrolls on to the end
                list().scrollBy(0, 10000);
                // The short real sleep gives background answers time to arrive before the looper
                // is checked again.
                Thread.sleep(2);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (likeLookups() - lookups > presenter().getPage() - 1) {
                // a page is in, its like states are on their way: the user flicks back and on to the end
                list().scrollBy(0, -2 * list().getHeight());
                list().scrollBy(0, 10000);
            }
        }
        assertEquals(expected, ids(presenter().getMediaList()));
        // 28 videos fill 30 adapter items, so the adapter holds two items beyond the videos.
        assertEquals(30, list().getAdapter().getItemCount());
    }

    @Test
    public void aTappedShortVideoOpensTheFollowPageWhichGoesOnWithPageTwo() {
        // the device plays the page's video
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 10));
        TestHost.signIn("follow-5");
        follow("cp4", "cp3");
        List<String> expected = followedIds(2);
        show();
        TestHost.waitFor(() -> list().getAdapter().getItemCount() == 12 && list().getChildCount() > 1);
        // Child 0 is the cp strip row, so child 1 is the first video.
        list().getChildAt(1).performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(JGLittleVideoActivity.class.getName(), next.getComponent().getClassName());
        // The host is paused and stopped before the short-video page is built, as it would be when
        // covered.
        host.pause().stop();
        little = Robolectric.buildActivity(JGLittleVideoActivity.class, next);
        little.create().start();
        JGLittleVideoFragment page = (JGLittleVideoFragment) little.get().getSupportFragmentManager().getFragments().get(0);
        // Surfaces are handed to the player between start and postCreate, so they exist before the
        // page resumes and begins playback.
        PlayerTests.surfaces(page.getView());
        little.postCreate(null).resume().visible();
        // More than ten items means the short-video page went on to fetch page two. The list must
        // equal the first two service pages, 20 ids, in order and without duplicates.
        TestHost.waitFor(() -> page.presenter.getMediaList().size() > 10);
        assertEquals(expected, ids(page.presenter.getMediaList()));
    }
}
