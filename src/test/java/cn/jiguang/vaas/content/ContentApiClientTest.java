/*
 * Drives DataService against the shared stub and checks its answers. It covers content lookups,
 * the follow and like calls that the user's sign-in state gates, and the comment cycle of add,
 * reply, like and delete. Two guards are checked too: an empty channel id and a server error code.
 * Every call reports to a TestHost.Answer, whose get() fails on an error answer and whose error()
 * gives "code detail". The stub keeps its state and its request log across tests, so request
 * checks compare counts taken before and after.
 */
package cn.jiguang.vaas.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jiguang.vaas.content.TestHost.Answer;
import cn.jiguang.vaas.content.api2.ContentApiClient;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.data.entity.BaseEntityOld;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.CpInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.PlayUrlList;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.entity.comment.AddCommentEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.data.entity.comment.ReplyListEntity;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.stub.ContentStub;

/** Content calls, community calls and comment calls through DataService, and their guards. */
@RunWith(RobolectricTestRunner.class)
public class ContentApiClientTest {

    /**
     * Re-assigned before each test. TestHost.init starts the stub only on its first call and
     * returns that same stub afterwards.
     */
    private ContentStub stub;
    private final DataService service = DataService.instance;

    @Before
    public void setUp() {
        // Re-inits the library each time, so every test starts with control enabled and the hosts
        // pointing at the stub.
        stub = TestHost.init();
    }

    @Test
    public void contentCallsAnswerTheServersData() {
        Answer<ChannelList> channels = new Answer<>();
        service.getChannels(1, channels);
        List<String> names = new ArrayList<>();
        for (Channel c : channels.get().getData()) {
            names.add(c.getName());
        }
        // Checking a name that must be absent as well as one that must be present shows the answer
        // is the stub's own list, not just any non-empty one.
        assertTrue(names.contains("Recommend"));
        assertFalse(names.contains("Games"));

        Answer<MediaList> page1 = new Answer<>();
        service.getMediaListByType("101", 1, page1);
        // Page 1 of channel 101 holds 8 items, and page 0 must open with a different video.
        assertEquals(8, page1.get().getData().size());
        Answer<MediaList> page2 = new Answer<>();
        service.getMediaListByType("101", 0, page2);
        assertNotEquals(page1.get().getData().get(0).getVideo_id(), page2.get().getData().get(0).getVideo_id());

        Answer<MediaList> found = new Answer<>();
        service.searchMedia("cooking", 1, "", 1, found);
        // The list must be non-empty, so the loop below checks at least one title. Each title must
        // contain the query when compared in lower case.
        assertFalse(found.get().getData().isEmpty());
        for (MediaInfo m : found.get().getData()) {
            assertTrue(m.getTitle().toLowerCase().contains("cooking"));
        }

        Answer<CpInfo> cp = new Answer<>();
        service.getCpInfo("cp1", 1, cp);
        assertEquals("Kitchen Lab", cp.get().getData().getName());
        assertEquals(22, cp.get().getData().getVideos());

        Answer<MediaList> cpVideos = new Answer<>();
        service.getFeedMedia("cp1", 1, 2, 20, cpVideos);
        assertEquals(2, cpVideos.get().getData().size());

        Answer<MediaInfo> detail = new Answer<>();
        service.getMediaInfo("v1001", detail);
        assertEquals("Cooking noodles in ten minutes", detail.get().getTitle());

        Answer<MediaList> related = new Answer<>();
        service.getMediaList("v1001", related);
        assertFalse(related.get().getData().isEmpty());

        Answer<PlayUrlList> play = new Answer<>();
        service.getPlayUrls("v1001", play);
        assertTrue(play.get().getData().get(0).getUri().endsWith("/media/v1001.mp4"));

        Answer<MediaList> more = new Answer<>();
        service.getMoreMedia("201", 1, more);
        assertFalse(more.get().getData().isEmpty());

        Answer<TopicList> topics = new Answer<>();
        // Calls ContentApiClient directly with a one-entry map, video_type 2, and expects 2
        // topics.
        ContentApiClient.fetchTopicList(java.util.Collections.singletonMap("video_type", "2"), topics);
        assertEquals(2, topics.get().getTopicList().size());
    }

    @Test
    public void communityCallsKeepTheUsersState() throws Exception {
        // Signs out and counts the community requests before any call, so only requests from these
        // six calls could change that count.
        TestHost.signOut();
        long before = communityRequests();
        List<Answer> signedOut = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            signedOut.add(new Answer<>());
        }
        service.followCp("v1002", 0, signedOut.get(0));
        service.unfollowCp("cp2", 0, signedOut.get(1));
        service.isFollowingCp("cp2", signedOut.get(2));
        service.isUgcLiked("v1002", signedOut.get(3));
        service.getFollowedCps(1, 10, signedOut.get(4));
        service.getFollowedVideos(1, 10, signedOut.get(5));
        // The sleep and one more looper pass give a late second answer or a late request time to
        // appear before the counts below are read.
        Thread.sleep(300);
        TestHost.waitFor(() -> true);
        for (Answer answer : signedOut) {
            // Each of the six calls must answer exactly once, with the same login error, and none
            // may reach a /community/ path.
            assertEquals("0 please login first！", answer.error());
            assertEquals(1, answer.count());
        }
        assertEquals(before, communityRequests());

        TestHost.signIn("community-user");
        Answer<BaseEntity> like = new Answer<>();
        // After followCp on v1002 with 0, a two-id query must report islike 1 for v1002 and 0 for
        // v1003.
        service.followCp("v1002", 0, like);
        assertTrue(like.get().isOk());
        Answer<UgcIsLike> liked = new Answer<>();
        service.isUgcLiked("v1002,v1003", liked);
        assertEquals(1, liked.get().getData().video.get(0).islike);
        assertEquals(0, liked.get().getData().video.get(1).islike);

        Answer<BaseEntity> follow = new Answer<>();
        // unfollowCp with 0 is expected to leave cp2 followed: cp2 must show islike 1, appear
        // first among the followed CPs and be the provider of the first followed video. The call
        // with 1 further down empties the list.
        service.unfollowCp("cp2", 0, follow);
        assertTrue(follow.get().isOk());
        Answer<CpIsFollowEntity> following = new Answer<>();
        service.isFollowingCp("cp2", following);
        assertEquals(1, following.get().getData().cp.get(0).islike);
        Answer<FollowCpListEntity> mine = new Answer<>();
        service.getFollowedCps(1, 10, mine);
        assertEquals("cp2", mine.get().getData().cp.get(0).getId());
        Answer<MediaList> videos = new Answer<>();
        service.getFollowedVideos(1, 10, videos);
        assertEquals("cp2", videos.get().getData().get(0).getProvider().getId());

        Answer<BaseEntity> unfollow = new Answer<>();
        service.unfollowCp("cp2", 1, unfollow);
        // Waits for the answer, failing on an error, so the list request goes out only after the
        // change has been made.
        unfollow.get();
        Answer<FollowCpListEntity> none = new Answer<>();
        service.getFollowedCps(1, 10, none);
        assertTrue(none.get().getData().cp.isEmpty());
    }

    @Test
    public void commentsAddReplyLikeAndDelete() {
        TestHost.signIn("comment-user");
        Answer<AddCommentEntity> added = new Answer<>();
        // Adding a type 1 comment must answer retcode 200, and the new comment must head the
        // video's comment list.
        service.addComment(signed("v1003", "content", "hello", "type", "1"), added);
        VideoCommentEntity comment = added.get().getData();
        assertEquals(200, added.get().getRetcode());

        Answer<CommentListEntity> list = new Answer<>();
        service.getComments("v1003", "", 1, list);
        assertEquals(comment.getComment_id(), list.get().getData().getComments().get(0).getComment_id());

        Answer<AddCommentEntity> reply = new Answer<>();
        // A type 2 add that carries the first comment's id must then head page 1 of that comment's
        // replies.
        service.addComment(signed("v1003", "content", "a reply", "type", "2", "comment_id", comment.getComment_id()), reply);
        String replyId = reply.get().getData().getComment_id();
        Answer<ReplyListEntity> replies = new Answer<>();
        service.getReplies(signed("v1003", "comment_id", comment.getComment_id(), "pg", "1"), replies);
        assertEquals(replyId, replies.get().getData().getReply().get(0).getComment_id());

        Answer<BaseEntityOld> likeReply = new Answer<>();
        service.likeComment(signed("v1003", "comment_id", replyId), likeReply);
        assertTrue(likeReply.get().isOk());
        Answer<BaseEntityOld> delete = new Answer<>();
        // The reply is liked and then deleted. Afterwards the reply page must be empty, so that
        // reply must have been the only one.
        service.deleteComment(signed("v1003", "comment_id", replyId), delete);
        assertTrue(delete.get().isOk());
        Answer<ReplyListEntity> after = new Answer<>();
        service.getReplies(signed("v1003", "comment_id", comment.getComment_id(), "pg", "1"), after);
        assertTrue(after.get().getData().getReply().isEmpty());
    }

    @Test
    public void emptyChannelIsRefusedWithoutARequest() {
        Answer<MediaList> answer = new Answer<>();
        // An empty channel id must fail at once with exactly one error and send nothing. No logged
        // request may carry an empty channel_id value, whether mid-query or at its end.
        service.getMediaListByType("", 1, answer);
        assertEquals("0 channelId id 不能为空 ！！！", answer.error());
        assertEquals(1, answer.count());
        for (String request : stub.requests()) {
            assertFalse(request, request.contains("channel_id=&") || request.endsWith("channel_id="));
        }
    }

    @Test
    public void serverErrorCodeReachesOnError() {
        // Makes the stub answer /video/feed with 204. The error string starts with that code
        // because Answer formats errors as code, space, detail. The finally block resets the path
        // with 0, so later tests get normal answers even if the assert fails.
        stub.setError("/video/feed", 204);
        try {
            Answer<MediaList> answer = new Answer<>();
            service.getMediaListByType("101", 1, answer);
            assertTrue(answer.error().startsWith("204 "));
        } finally {
            stub.setError("/video/feed", 0);
        }
    }

    private long communityRequests() {
        return stub.requests().stream().filter(r -> r.contains("/community/")).count();
    }

    /**
     * Builds a signed map from the base params, video_id and the pairs, read as key then value; a
     * later key overwrites an earlier one, and an odd count of pairs throws
     * ArrayIndexOutOfBoundsException. For example, signed("v1003", "comment_id", "c9", "pg", "1")
     * adds video_id=v1003, comment_id=c9 and pg=1 before signParams runs.
     */
    private static Map<String, String> signed(String videoId, String... pairs) {
        Map<String, String> map = CommentRequestParams.getBaseParams();
        map.put("video_id", videoId);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return CommentRequestParams.signParams(map);
    }
}
