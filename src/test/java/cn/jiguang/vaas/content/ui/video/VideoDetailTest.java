/*
 * Tests the video detail screen, opened the way a feed item opens it, together with its comment
 * dialog, reply sheet and the like, follow and delete actions. Static helpers read the stub
 * directly through DataService using an Answer holder. Those reads give expected values before an
 * action and confirm the stub's state after it, while the tests drive the UI by clicking views.
 * openDetail starts the activity from the intent FeedConfig.jump produces, and it provides video
 * surfaces before resuming so the player can start. row() and dialogView() wait until a list row
 * or a tagged dialog fragment appears, because every load from the stub completes asynchronously.
 */
package cn.jiguang.vaas.content.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.TestHost.Answer;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.entity.comment.AddCommentEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.data.entity.comment.ReplyListEntity;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;

/** The detail screen opened from a feed item, and its comment dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    @Before
    public void setUp() {
        TestHost.init();
        // Every media source the shadow player opens reports a 30000 ms duration and a 10 ms
        // preparation delay, so playback can be prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 10));
    }

    /** A feed item of the first channel, as the feed's card holds it. */
    static MediaInfo feedItem(int index) {
        // Answer holds the callback result; get() reads it back once the call has answered.
        Answer<MediaList> feed = new Answer<>();
        // Channel "101", page 1, is the feed these tests open videos from.
        DataService.instance.getMediaListByType("101", 1, feed);
        return feed.get().getData().get(index);
    }

    /** Opens the detail as the feed does (FeedConfig.jump) and returns the started screen. */
    static VideoActivity openDetail(MediaInfo media) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // FeedConfig.jump only starts an intent; the host's shadow hands it back so VideoActivity
        // is built from that exact intent.
        FeedConfig.jump(host, media);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).create().start();
        // The device's part: the video surface a TextureView gets once drawn.
        PlayerTests.surfaces(controller.get().findViewById(R.id.video_player_container));
        return controller.resume().visible().get();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first walk: a TextView, including an EditText, contributes its text, a group
        // recurses into its children in order, and any other view contributes nothing.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailPlaysAndShowsHeaderAndRelatedList() {
        MediaInfo media = feedItem(0);
        VideoActivity activity = openDetail(media);
        View root = activity.findViewById(R.id.jg_video_content);
        Answer<MediaList> related = new Answer<>();
        // The related list is fetched from the stub too, so the expected row count does not depend
        // on fixed data.
        DataService.instance.getMediaList(media.getVideo_id(), related);
        int relatedCount = related.get().getData().size();
        RecyclerView list = root.findViewById(R.id.rv_video);
        // The adapter holds one row above the related videos, hence 1 + relatedCount; the
        // fan-count text shows the author info has loaded too.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 1 + relatedCount
                && text(root, R.id.tv_fans_video).contains("粉丝数量"));
        assertTrue(relatedCount > 0);
        assertEquals(media.getTitle(), text(root, R.id.ui_video_title));
        assertEquals(media.getProvider().getName(), text(root, R.id.ui_video_cp_name));
        assertEquals(String.valueOf(media.getLike_num()), text(root, R.id.tv_like));
        assertTrue(texts(list).contains(related.get().getData().get(0).getTitle()));
        TestHost.waitFor(() -> media.play != null);
        ViewGroup container = root.findViewById(R.id.video_player_container);
        PlayerTests.run(300);
        // The loop keeps the last JGPlayerView child of the container; the state assertion then
        // needs at least one to be present.
        JGPlayerView player = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof JGPlayerView) {
                player = (JGPlayerView) container.getChildAt(i);
            }
        }
        assertEquals(PlayerState.START, player.getState());
        assertTrue(texts(container).contains(media.getTitle()));
    }

    static MediaInfo feedItem(String videoId) {
        Answer<MediaList> feed = new Answer<>();
        DataService.instance.getMediaListByType("101", 1, feed);
        for (MediaInfo m : feed.get().getData()) {
            if (m.getVideo_id().equals(videoId)) {
                return m;
            }
        }
        // The failure message is the missing id, naming which fixture the feed lacked.
        throw new AssertionError(videoId);
    }

    static CommentListEntity.Data comments(String videoId) {
        Answer<CommentListEntity> answer = new Answer<>();
        // The empty string asks for the first page with no last-comment cursor.
        DataService.instance.getComments(videoId, "", 1, answer);
        return answer.get().getData();
    }

    static List<VideoCommentEntity> replies(String videoId, String commentId, int pg) {
        // Reply queries add video, parent comment, empty cursor and page number to the base
        // params, then sign the map before sending.
        Map<String, String> p = CommentRequestParams.getBaseParams();
        p.put("video_id", videoId);
        p.put("comment_id", commentId);
        p.put("last_comment_id", "");
        p.put("pg", String.valueOf(pg));
        Answer<ReplyListEntity> answer = new Answer<>();
        DataService.instance.getReplies(CommentRequestParams.signParams(p), answer);
        return answer.get().getData().getReply();
    }

    static String addComment(String videoId, String commentId, String text) {
        Map<String, String> p = CommentRequestParams.getBaseParams();
        p.put("video_id", videoId);
        p.put("content", text);
        p.put("content_type", "1");
        p.put("comment_id", commentId);
        // Parent id "0" makes a top-level comment with type "1"; any other id makes a reply to it
        // with type "2".
        p.put("type", "0".equals(commentId) ? "1" : "2");
        Answer<AddCommentEntity> answer = new Answer<>();
        DataService.instance.addComment(CommentRequestParams.signParams(p), answer);
        return answer.get().getData().getComment_id();
    }

    /** The shown row of the list holding that text. */
    static View row(RecyclerView list, String text) {
        // Waits until some shown row contains the text, then returns the first such row found from
        // the top.
        TestHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; ; i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
    }

    static View dialogView(VideoActivity activity, String tag) {
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The dialog fragment's window decor view is the root to search, since dialog views are
        // not under the activity's content.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Types the text in the open comment input and sends it. */
    static void send(VideoActivity activity, String text) {
        View input = dialogView(activity, "jg_add_comment");
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void commentDialogListsTheCommentsAndAddsOne() {
        TestHost.signIn("detail-commenter");
        MediaInfo media = feedItem("v1001");
        int count = comments("v1001").getComment_num();
        VideoActivity activity = openDetail(media);
        View root = activity.findViewById(R.id.jg_video_content);
        // The detail's counter must first match the stub's count, so the +1 checked later is
        // measured from a loaded value.
        TestHost.waitFor(() -> text(root, R.id.tv_comment).equals(String.valueOf(count)));
        root.findViewById(R.id.rl_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_comment);
        String newest = comments("v1001").getComments().get(0).getContent();
        row(list, newest);
        // The first page of comments fills eleven adapter rows.
        assertEquals(11, list.getAdapter().getItemCount());

        dialog.findViewById(R.id.tv_comment_input).performClick();
        send(activity, "hello");
        row(list, "hello");
        // The new comment is checked in the UI and in the stub, where it becomes the newest and
        // raises the count by one.
        assertEquals("hello", comments("v1001").getComments().get(0).getContent());
        assertEquals(count + 1, comments("v1001").getComment_num());
        TestHost.waitFor(() -> text(root, R.id.tv_comment).equals(String.valueOf(count + 1)));
    }

    @Test
    public void emptyTextIsRefusedAndNothingIsSent() {
        TestHost.signIn("detail-commenter");
        int count = comments("v1002").getComment_num();
        VideoActivity activity = openDetail(feedItem("v1002"));
        activity.findViewById(R.id.rl_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_comment_input).performClick();
        send(activity, "");
        // A waitFor whose condition is already true only gives the app one round before the toast
        // and the stub's count are read.
        TestHost.waitFor(() -> true);
        assertEquals(activity.getString(R.string.jg_input_empty_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(count, comments("v1002").getComment_num());
    }

    @Test
    public void replyThenRepliesPagedLikedAndDeleted() {
        TestHost.signIn("detail-replier");
        // The nano-time suffix keeps the parent's text unique, since the stub keeps comments from
        // earlier tests.
        String parent = "parent " + System.nanoTime();
        String parentId = addComment("v1003", "0", parent);
        for (int i = 1; i <= 11; i++) {
            addComment("v1003", parentId, "reply " + i);
        }
        VideoActivity activity = openDetail(feedItem("v1003"));
        View root = activity.findViewById(R.id.jg_video_content);
        // Read after the setup comments are added, so sending one reply and deleting one should
        // bring the counter back to this value.
        int count = comments("v1003").getComment_num();
        TestHost.waitFor(() -> text(root, R.id.tv_comment).equals(String.valueOf(count)));
        root.findViewById(R.id.rl_comment).performClick();
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.rv_comment);
        row(comments, parent).performClick();
        send(activity, "my reply");
        // Eleven earlier replies plus the new one make 12; at 10 per page, page 2 holds 2, with
        // the new reply last.
        TestHost.waitFor(() -> replies("v1003", parentId, 2).size() == 2);
        assertEquals("my reply", replies("v1003", parentId, 2).get(1).getContent());

        row(comments, parent).findViewById(R.id.tv_comment_reply).performClick();
        RecyclerView list = dialogView(activity, "jg_comment_detail").findViewById(R.id.rv_video);
        row(list, "reply 1");
        // The first page of replies fills 11 rows; scrolling to the last row loads the rest,
        // giving 13 rows for 12 replies.
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(0);

        View first = row(list, "reply 1");
        first.findViewById(R.id.ll_comment_like).performClick();
        TestHost.waitFor(() -> activity.getString(R.string.jg_like_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> text(row(list, "reply 1"), R.id.tv_comment_like).equals("1"));
        // The like must reach the stub, not only the shown count, so is_like is read back from
        // page 1.
        assertEquals(1, replies("v1003", parentId, 1).get(0).getIs_like());

        row(list, "reply 1").findViewById(R.id.tv_comment_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jg_confirm_ok).performClick();
        // Deleting one of 12 replies leaves 12 rows, and "reply 2" moves to the top of the stub's
        // first page.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("reply 2", replies("v1003", parentId, 1).get(0).getContent());
        assertEquals(activity.getString(R.string.jg_comment_del_success), ShadowToast.getTextOfLatestToast());
        TestHost.waitFor(() -> text(root, R.id.tv_comment).equals(String.valueOf(count)));
    }

    @Test
    public void likeAndFollowOnTheDetailChangeTheStub() throws Exception {
        // Signing out before signing in makes this test start from this user's session whatever an
        // earlier test left.
        TestHost.signOut();
        TestHost.signIn("detail-liker");
        MediaInfo media = feedItem("v1004");
        VideoActivity activity = openDetail(media);
        View root = activity.findViewById(R.id.jg_video_content);
        View follow = root.findViewById(R.id.bt_video_follow);
        TestHost.waitFor(() -> follow.getVisibility() == View.VISIBLE && text(root, R.id.tv_fans_video).contains("粉丝数量"));
        String liked = String.valueOf(media.getLike_num() + 1);
        root.findViewById(R.id.rl_like).performClick();
        TestHost.waitFor(() -> text(root, R.id.tv_like).equals(liked));
        follow.performClick();
        // The follow button hides at once on click, before the stub has confirmed; the two polls
        // below then wait for the stub's state.
        assertEquals(View.GONE, follow.getVisibility());
        TestHost.waitFor(() -> {
            Answer<UgcIsLike> a = new Answer<>();
            DataService.instance.isUgcLiked("v1004", a);
            return a.get().getData().video.get(0).islike == 1;
        });
        TestHost.waitFor(() -> {
            Answer<CpIsFollowEntity> a = new Answer<>();
            DataService.instance.isFollowingCp(media.getProvider().getId(), a);
            return a.get().getData().cp.get(0).islike == 1;
        });
    }

    @Test
    public void signedOutLikeAndInputAskTheHostToSignIn() throws Exception {
        TestHost.signOut();
        // A one-element array lets the lambda count the sign-in requests, since a captured local
        // cannot be reassigned.
        int[] asked = {0};
        JGUIConfig.getInstance().setLoginCallback(() -> asked[0]++);
        VideoActivity activity = openDetail(feedItem("v1001"));
        activity.findViewById(R.id.rl_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_comment_input).performClick();
        assertEquals(1, asked[0]);
        // A signed-out tap asks the host to sign in and does not open the input dialog.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("jg_add_comment"));
        row(dialog.findViewById(R.id.rv_comment), "Wow").findViewById(R.id.tv_comment_reply).performClick();
        RecyclerView list = dialogView(activity, "jg_comment_detail").findViewById(R.id.rv_video);
        row(list, "Ha, the ending").findViewById(R.id.ll_comment_like).performClick();
        assertEquals(2, asked[0]);
        TestHost.waitFor(() -> true);
        // The reply's like count in the stub is still 2, so no like was sent when the user was
        // signed out.
        assertEquals(2, replies("v1001", "m112", 1).get(1).getLike_num());
        // The callback is cleared so later tests do not invoke this counter.
        JGUIConfig.getInstance().setLoginCallback(null);
    }

    @Test
    public void deleteAfterConfirmOnlyAndTheLastReplyLeavesTheEmptyList() {
        TestHost.signIn("detail-deleter");
        String parent = "lonely " + System.nanoTime();
        String parentId = addComment("v1002", "0", parent);
        addComment("v1002", parentId, "only reply");
        VideoActivity activity = openDetail(feedItem("v1002"));
        activity.findViewById(R.id.rl_comment).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_comment), parent).findViewById(R.id.tv_comment_reply).performClick();
        View sheet = dialogView(activity, "jg_comment_detail");
        RecyclerView list = sheet.findViewById(R.id.rv_video);
        row(list, "only reply").findViewById(R.id.tv_comment_delete).performClick();
        // Cancelling the confirm dialog must leave the reply in the stub.
        ShadowDialog.getLatestDialog().findViewById(R.id.jg_confirm_cancel).performClick();
        TestHost.waitFor(() -> true);
        assertEquals(1, replies("v1002", parentId, 1).size());
        row(list, "only reply").findViewById(R.id.tv_comment_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jg_confirm_ok).performClick();
        View empty = sheet.findViewById(R.id.loading_view);
        // Deleting the only reply empties the adapter and shows the loading view with the
        // empty-comment text instead of the list.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(empty).contains("没有评论"));
        assertEquals(0, replies("v1002", parentId, 1).size());
    }
}
