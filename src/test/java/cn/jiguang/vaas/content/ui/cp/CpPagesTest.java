/*
 * Opens the followed-CP list and a CP page as a signed-in user would, against the content stub.
 * follows signs in a new user and sets up that user's follows through DataService. openCpPage
 * waits for the list to load, taps its first cell and builds the CP page from the intent the tap
 * started. Tests then poll with TestHost.waitFor for the asynchronous header, video list and
 * follow label, and use followState to read the stub's stored follow state.
 */
package cn.jiguang.vaas.content.ui.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.TestHost.Answer;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.stub.ContentStub;

/** The list of followed CPs and the CP page, opened as a signed-in user does. */
@RunWith(RobolectricTestRunner.class)
public class CpPagesTest {

    private ContentStub stub;

    @Before
    public void setUp() {
        stub = TestHost.init();
    }

    /** Signs a new user in who follows the given CPs, newest last. */
    private static void follows(String token, String... cps) throws Exception {
        // Signing out first and using a distinct token per test gives each test a user with no
        // follows from other tests.
        TestHost.signOut();
        TestHost.signIn(token);
        for (String cp : cps) {
            Answer<BaseEntity> done = new Answer<>();
            DataService.instance.unfollowCp(cp, 0, done);
            // Each call is waited on before the next, so the stub records the CPs in the given
            // order before the list opens.
            done.get();
        }
    }

    /** The list of all followed CPs (of that many), its first cell tapped: the CP page of that CP. */
    private static Activity openCpPage(int followed) {
        Activity list = Robolectric.buildActivity(JGCpFollowActivity.class).setup().get();
        final RecyclerView rv = list.findViewById(R.id.recycle_follow);
        // The list loads asynchronously; waiting for both the adapter count and the laid-out child
        // count makes sure cell 0 exists before it is clicked.
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == followed && rv.getChildCount() == followed);
        rv.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so the CP page is built
        // from that same intent and gets its extras.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CpDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CpDetailActivity.class, next).setup().get();
    }

    /** The stub's follow state of that CP for the signed-in user. */
    public static int followState(String cp) {
        Answer<CpIsFollowEntity> state = new Answer<>();
        DataService.instance.isFollowingCp(cp, state);
        // Reads islike of the first CP entry in the stub's answer; the tests treat 0 as not
        // followed.
        return state.get().getData().cp.get(0).islike;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followedListOpensCpPageWithHeaderAndPagedVideos() throws Exception {
        follows("cp-pages-1", "cp2", "cp1");
        Activity page = openCpPage(2);
        // The header's video count comes from the stub: 22 videos for this CP.
        TestHost.waitFor(() -> text(page, R.id.tv_videos).equals("发布视频 22"));
        assertEquals("Kitchen Lab", text(page, R.id.nick_name));
        assertEquals("Home cooking, step by step", text(page, R.id.desc));
        TestHost.waitFor(() -> text(page, R.id.tv_follow).equals("已关注"));
        RecyclerView rv = page.findViewById(R.id.rv_video);
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        // The first page holds all 22 items shown in the header count; scrolling to the last
        // position loads another page, and the test expects 24 items after it.
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 24);
    }

    @Test
    public void unfollowOnCpPageChangesServerAndHeader() throws Exception {
        follows("cp-pages-2", "cp1");
        Activity page = openCpPage(1);
        TestHost.waitFor(() -> text(page, R.id.tv_follow).equals("已关注"));
        // The fan count is read only after the follow label has settled, so the decrement below is
        // measured from the followed state.
        int fans = Integer.parseInt(text(page, R.id.tv_fans_num));
        page.findViewById(R.id.tv_follow).performClick();
        // The label and the fan count change as soon as the tap happens, before the server
        // answers; the stored state is then polled.
        assertEquals("+ 关注", text(page, R.id.tv_follow));
        assertEquals(String.valueOf(fans - 1), text(page, R.id.tv_fans_num));
        TestHost.waitFor(() -> followState("cp1") == 0);
    }

    @Test
    public void followRolledBackOnServerError() throws Exception {
        follows("cp-pages-3", "cp2");
        // The request count is taken before the page opens, so the search below only sees requests
        // made for this page.
        int sent = stub.requests().size();
        Activity page = openCpPage(1);
        // the page's own follow-state answer is in before the tap
        TestHost.waitFor(() -> stub.requests().subList(sent, stub.requests().size()).stream()
                .anyMatch(r -> r.contains("/community/isattention")));
        Thread.sleep(200);
        TestHost.waitFor(() -> text(page, R.id.tv_follow).equals("已关注"));
        String fans = text(page, R.id.tv_fans_num);
        // The stub now answers 500 to the follow endpoint. The tap flips the label at once, then
        // the failure must restore the followed label and leave the fan count as it was.
        stub.setError("/community/attentioncp", 500);
        try {
            page.findViewById(R.id.tv_follow).performClick();
            assertEquals("+ 关注", text(page, R.id.tv_follow));
            TestHost.waitFor(() -> text(page, R.id.tv_follow).equals("已关注"));
            assertEquals(fans, text(page, R.id.tv_fans_num));
        } finally {
            // In finally, so the error is cleared even when an assertion fails.
            stub.setError("/community/attentioncp", 0);
        }
    }

    @Test
    public void cpWithoutVideosShowsEmptyState() throws Exception {
        follows("cp-pages-4", "cp5");
        Activity page = openCpPage(1);
        TestHost.waitFor(() -> page.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("发布视频 0", text(page, R.id.tv_videos));
        // With no videos the adapter still holds 2 items.
        assertTrue(((RecyclerView) page.findViewById(R.id.rv_video)).getAdapter().getItemCount() == 2);
    }
}
