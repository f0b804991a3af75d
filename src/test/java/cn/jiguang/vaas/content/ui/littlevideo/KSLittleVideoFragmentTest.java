/*
 * Tests the two-column short-video grid fragment with a Robolectric host activity and the stub
 * content service. Each test adds a fresh fragment with show() and polls with TestHost.waitFor
 * until the answers from the stub reach the views. The tests cover the first page and paging,
 * pull-to-refresh, the screens that cell and avatar clicks start, likes posted on the event bus,
 * and the error-and-retry path. Each setUp calls TestHost.init() and keeps the returned stub,
 * which one test uses to make the feed endpoint fail.
 */
package cn.jiguang.vaas.content.ui.littlevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** The two-column grid as a host shows it (a window two rows high), against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h300dp")
public class KSLittleVideoFragmentTest {

    /**
     * Stub behind the content service, returned by TestHost.init(); its error switch is shared
     * state, so any test that sets it must clear it.
     */
    private ContentStub stub;
    private FragmentActivity activity;
    /**
     * Set only by show(); tests read its adapter, recyclerView, presenter, refreshLayout and
     * loadingView fields directly.
     */
    private KSLittleVideoFragment fragment;

    @Before
    public void setUp() {
        stub = TestHost.init();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void show() {
        // A new instance per call is committed synchronously with commitNow, so its views exist as
        // soon as show() returns.
        fragment = KSLittleVideoFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private int items() {
        // The adapter holds one row beyond the media items, so this subtracts it; a first page of
        // eight videos makes this return 8.
        return fragment.adapter.getItemCount() - 1;
    }

    @Test
    public void showsTwoColumnsOfShortVideosWithCoversAndLikes() {
        show();
        // Waiting for more than one child ensures both cells of the first row are laid out before
        // positions are compared.
        TestHost.waitFor(() -> fragment.recyclerView.getChildCount() > 1);
        assertEquals(8, items());
        assertEquals(2, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanCount());
        View first = fragment.recyclerView.getChildAt(0);
        View second = fragment.recyclerView.getChildAt(1);
        // Equal tops and a gap between right and left edges show the first two items sit side by
        // side in one row.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getRight());
        assertEquals("Cat meets the vacuum", ((TextView) first.findViewById(R.id.title)).getText().toString());
        int likes = fragment.presenter.getMediaList().get(0).getLike_num();
        assertTrue(likes > 0);
        assertEquals(String.valueOf(likes), ((TextView) first.findViewById(R.id.tv_like_count)).getText().toString());
        ImageView cover = first.findViewById(R.id.cover);
        TestHost.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void scrollingLoadsTheNextPageAndRefreshReplaces() throws Exception {
        show();
        TestHost.waitFor(() -> items() == 8);
        // Position 8 is the extra row after the eight items; bringing it into view is what asks
        // for page two, which grows the list to 16.
        fragment.recyclerView.scrollToPosition(8);
        TestHost.waitFor(() -> items() == 16);
        fragment.recyclerView.scrollToPosition(0);
        // Refresh runs only once the list is back at its top, mirroring where a real pull would
        // start.
        TestHost.waitFor(() -> !fragment.recyclerView.canScrollVertically(-1));
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // calls onRefresh without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.refreshLayout)).onRefresh();
        // Refresh replaces the 16 items with the first page's 8 rather than appending to them.
        TestHost.waitFor(() -> items() == 8);
        View first = fragment.recyclerView.getChildAt(0);
        assertEquals("Cat meets the vacuum", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertTrue(!fragment.refreshLayout.isRefreshing());
    }

    @Test
    public void aCellOpensTheFeedFromItAndTheAvatarTheCpPage() {
        show();
        TestHost.waitFor(() -> fragment.recyclerView.getChildCount() > 1);
        fragment.recyclerView.getChildAt(1).performClick();
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(JGLittleVideoActivity.class.getName(), feed.getComponent().getClassName());
        // The extra's key is not referenced here; the config is read from whichever key comes
        // first in the bundle.
        LittlePageConfig config = (LittlePageConfig) feed.getExtras().get(feed.getExtras().keySet().iterator().next());
        assertEquals(JGLittleType.KS, config.littleType);
        // Clicking the second of eight cells hands over seven items, starting with the clicked
        // one, so the feed opens at that video.
        assertEquals(7, config.mediaList.size());
        assertEquals("Cat in a box", config.mediaList.get(0).getTitle());
        fragment.recyclerView.getChildAt(0).findViewById(R.id.ic_head).performClick();
        Intent cp = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpDetailActivity.class.getName(), cp.getComponent().getClassName());
    }

    private TextView likes() {
        return fragment.recyclerView.getChildAt(0).findViewById(R.id.tv_like_count);
    }

    @Test
    public void aLikeMadeElsewhereShowsOnItsCell() {
        show();
        TestHost.waitFor(() -> fragment.recyclerView.getChildCount() > 1);
        String count = String.valueOf(fragment.presenter.getMediaList().get(0).getLike_num() + 1);
        // Builds a MediaInfo with one like more than the cell shows; the cell that must update is
        // the first one, which the test treats as video u2037.
        MediaInfo liked = new Gson().fromJson("{\"video_id\":\"u2037\",\"like_num\":" + count + ",\"isLike\":1}", MediaInfo.class);
        EventBus.getInstance().post(new LikeChangeEvent(liked));
        TestHost.waitFor(() -> count.equals(likes().getText().toString()));
        assertTrue(likes().isSelected());
    }

    @Test
    public void aFailingServiceShowsTheNetworkErrorToastAndRetryLoads() {
        // A 500 on the feed path makes the first load fail; the finally block resets it to 0 so
        // the retry and later tests get normal answers.
        stub.setError("/video/ugcfeed", 500);
        try {
            show();
            TestHost.waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, items());
        } finally {
            stub.setError("/video/ugcfeed", 0);
        }
        // The loading view doubles as the retry button; one click reloads the eight items and
        // hides it.
        fragment.loadingView.performClick();
        TestHost.waitFor(() -> items() == 8);
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }
}
