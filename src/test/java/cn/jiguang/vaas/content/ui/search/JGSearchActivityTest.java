/*
 * Tests the search screen end to end against the stub: typing a word and tapping search, the
 * short-video grid tab and the long-video list tab, paging with a pull-up gesture, the empty
 * result, the screens that hits open, and back navigation. The helpers search(), list() and page()
 * find the tab fragments by their tags "ugc" and "pgc". searches() counts the search requests the
 * stub has received, and settle() uses that count to prove that no extra request was made.
 * pullUp() and swipeUp() drive loading through dispatched touch events rather than direct scroll
 * calls.
 */
package cn.jiguang.vaas.content.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;
import cn.jiguang.vaas.content.ui.video.VideoActivity;

/** The search page as a user meets it: type a word, tap search, read and open the hits, go back. */
@RunWith(RobolectricTestRunner.class)
public class JGSearchActivityTest {

    private ContentStub stub;
    /**
     * Built through the full lifecycle in setUp, so the search panel is showing before each test
     * types.
     */
    private JGSearchActivity activity;

    @Before
    public void setUp() {
        stub = TestHost.init();
        activity = Robolectric.buildActivity(JGSearchActivity.class).setup().get();
    }

    private void search(String word) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(word);
        activity.findViewById(R.id.tv_search).performClick();
    }

    /**
     * Looks up a tab by its fragment tag; it fails with a NullPointerException if that tab has not
     * been added yet.
     */
    private View page(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private RecyclerView list(String tag) {
        return page(tag).findViewById(R.id.recycler);
    }

    private static String title(RecyclerView list, int child, int id) {
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }

    private int searches() {
        // Counts every recorded request whose path contains "/video/search", for all keywords and
        // both tabs.
        return (int) stub.requests().stream().filter(r -> r.contains("/video/search")).count();
    }

    /** Lets the answers in flight arrive once the stub has had that many searches. */
    private void settle(int count) {
        TestHost.waitFor(() -> searches() >= count);
        // The extra 300 ms of wall-clock time lets a late request show up, so the exact count that
        // follows also proves that none was sent.
        long end = System.currentTimeMillis() + 300;
        TestHost.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(count, searches());
    }

    @Test
    public void aWordListsShortVideosInAGridAndVideosInAList() {
        search("cooking");
        RecyclerView ugc = list("ugc");
        TestHost.waitFor(() -> ugc.getChildCount() > 0);
        assertTrue(ugc.getLayoutManager() instanceof GridLayoutManager);
        // "cooking" matches one short video but eight long ones, so the two tabs load separately.
        assertEquals(1, ugc.getAdapter().getItemCount());
        assertEquals("Cat tries cooking", title(ugc, 0, R.id.title));
        activity.findViewById(R.id.tv_tab_pgc).performClick();
        RecyclerView pgc = list("pgc");
        TestHost.waitFor(() -> pgc.getChildCount() > 0);
        assertFalse(pgc.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(8, pgc.getAdapter().getItemCount());
        assertEquals("Cooking noodles in ten minutes", title(pgc, 0, R.id.tv_media_title));
        assertEquals(View.GONE, page("ugc").getVisibility());
    }

    @Test
    public void loadMoreAppendsUntilAShortPage() {
        search("cat");
        RecyclerView ugc = list("ugc");
        // "cat" fills the first page with 10 items and page two returns 5, giving 15.
        TestHost.waitFor(() -> ugc.getAdapter().getItemCount() == 10);
        pullUp(page("ugc"));
        TestHost.waitFor(() -> ugc.getAdapter().getItemCount() == 15);
        // page 2 held 5 (< 8): the last one, so pulling again asks for no page 3
        int searches = searches();
        pullUp(page("ugc"));
        settle(searches);
        assertEquals(15, ugc.getAdapter().getItemCount());

        // exactly 10 hits: the full first page leaves more to ask for, and page 2 comes back empty
        search("dance");
        TestHost.waitFor(() -> ugc.getAdapter().getItemCount() == 10);
        searches = searches();
        pullUp(page("ugc"));
        settle(searches + 1);
        // After the empty page the pulled content springs back to a scroll offset of 0, and the
        // count stays at 10.
        assertEquals(0, page("ugc").getScrollY());
        assertEquals(10, ugc.getAdapter().getItemCount());
    }

    @Test
    public void aWordMatchingNothingShowsTheEmptyText() {
        int searches = searches();
        search("zebra");
        // Two requests are expected because a search queries both tabs.
        settle(searches + 2);
        assertEquals(0, list("ugc").getAdapter().getItemCount());
        // An empty result is not an error, so no toast is raised; the message is drawn in the page
        // instead.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The empty message is found by intercepting the strings the page draws, not by looking up
        // a TextView.
        assertTrue(drawnTexts(page("ugc")).contains("这里啥也没有"));
    }

    @Test
    public void aShortHitOpensTheSearchFeedAndALongHitTheDetail() {
        search("cat");
        RecyclerView ugc = list("ugc");
        TestHost.waitFor(() -> ugc.getChildCount() > 1);
        ugc.getChildAt(1).performClick();
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(JGLittleVideoActivity.class.getName(), feed.getComponent().getClassName());
        LittlePageConfig config = (LittlePageConfig) feed.getExtras().get(feed.getExtras().keySet().iterator().next());
        assertEquals(JGLittleType.SEARCH, config.littleType);
        assertEquals("cat", config.keyword);
        // Clicking the second cell passes page 1, position 1 and that cell's id, plus the whole
        // first page of 10 rather than a slice.
        assertEquals(1, config.nowPage);
        assertEquals(1, config.nowPosition);
        assertEquals("u2038", config.nowVideoId);
        assertEquals(10, config.mediaList.size());
        activity.findViewById(R.id.tv_tab_pgc).performClick();
        search("night");
        RecyclerView pgc = list("pgc");
        TestHost.waitFor(() -> pgc.getChildCount() > 0);
        pgc.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), detail.getComponent().getClassName());
        // A long-video hit starts VideoActivity with the clicked MediaInfo as the "data" extra.
        assertEquals("v1002", ((MediaInfo) detail.getSerializableExtra("data")).getVideo_id());
    }

    @Test
    public void backFromTheResultsReturnsToTheSearchPanel() {
        search("cat");
        TestHost.waitFor(() -> list("ugc").getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.search_panel).getVisibility());
        // The first back press closes the results and shows the panel again; only the second press
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_panel).getVisibility());
        assertEquals(View.GONE, page("ugc").getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A finger swiping the list up to its end, then pulling it up there and letting go. */
    private static void pullUp(View page) {
        RecyclerView list = page.findViewById(R.id.recycler);
        // Swipes at most 10 times while the list can still scroll down, so a list that never
        // reaches its end cannot loop forever.
        for (int i = 0; i < 10 && list.canScrollVertically(1); i++) {
            swipeUp(page);
        }
        // The final swipe, made at the end of the list, is the pull that asks for the next page.
        swipeUp(page);
    }

    /** Touch events: down near the bottom, slow moves 300 px up, up; then a second's pause. */
    private static void swipeUp(View view) {
        long time = SystemClock.uptimeMillis();
        // The finger starts 20 px above the bottom, in the middle of the view.
        float x = view.getWidth() / 2f, y = view.getHeight() - 20;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 15 px, 50 ms apart, travel 300 px over one second; the up event at 1100
        // ms ends at the same point.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 15, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Idling the main looper for a second lets scrolling, load callbacks and spring-back
        // animations finish before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        // The bitmap matches the view's size so the whole view draws; the overridden drawText
        // records each string instead of painting it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
