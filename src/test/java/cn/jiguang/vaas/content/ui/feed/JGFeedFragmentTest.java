/*
 * Shows the channel tabs and JGFeedFragment in FragmentActivity hosts against the content stub. It
 * checks card contents, refresh and paging, the empty and error views, follow, like, comment and
 * share actions, and inline playback. setUp signs out and fetches the channel list that fragments
 * are built from. show adds a fragment to a new host and keeps its controller for tearDown.
 * loaded, card and shownText read the fragment's presenter, list and loading view. tearDown clears
 * the stub error and resets the FeedConfig and JGUIConfig singletons that tests change, since
 * those outlive a test.
 */
package cn.jiguang.vaas.content.ui.feed;

import static cn.jiguang.vaas.content.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.comment.CommentDialog;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.tabtitle.TitleView;
import cn.jiguang.vaas.content.ui.category.ChannelTabAdapter;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LoginCallback;
import cn.jiguang.vaas.content.ui.configs.ShareCallback;
import cn.jiguang.vaas.content.ui.video.VideoActivity;

/** The channel tabs and the channel feed, shown as a host app shows them, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class JGFeedFragmentTest {

    private ContentStub stub;
    private List<Channel> channels;
    /**
     * Every host opened by show, so tearDown can take each through pause, stop and destroy.
     */
    private final List<ActivityController<FragmentActivity>> hosts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = TestHost.init();
        TestHost.signOut();
        TestHost.Answer<ChannelList> answer = new TestHost.Answer<>();
        DataService.instance.getChannels(1, answer);
        // Fetched with the same DataService the fragments use, so ids such as "101" used below are
        // channels the stub serves.
        channels = answer.get().getData();
    }

    @After
    public void tearDown() {
        // Cleared here as well as inside the error test, so a failed assertion there cannot leave
        // the feed endpoint failing.
        stub.setError("/video/feed", 0);
        JGUIConfig.getInstance().setLoginCallback(null);
        FeedConfig.getInstance().setShareCallback(null);
        FeedConfig.getInstance().setPlayerStyle(0);
        FeedConfig.getInstance().setFeedPlayAuto(true);
        // closing the pages releases the feed's named player, as leaving the screen does
        for (ActivityController<FragmentActivity> host : hosts) {
            host.pause().stop().destroy();
        }
    }

    private JGFeedFragment show(String channelId) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(host);
        FragmentActivity activity = host.get();
        JGFeedFragment fragment = null;
        // There is no break, so the last channel with a matching id is used; with no match,
        // fragment stays null.
        for (Channel channel : channels) {
            if (channel.getId().equals(channelId)) {
                fragment = JGFeedFragment.newInstance(channel);
            }
        }
        // commitNow attaches the fragment synchronously, so its views exist when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static JGFeedFragment loaded(final JGFeedFragment fragment, final int items) {
        // A page counts as loaded once the presenter holds exactly that many items, at least one
        // card is laid out and the refresh spinner is off, so callers can read cards right away.
        waitFor(() -> fragment.presenter.getItems().size() == items && fragment.recyclerView.getChildCount() > 0
                && !fragment.refreshLayout.isRefreshing());
        return fragment;
    }

    private static View card(JGFeedFragment fragment, int position) {
        // Only positions that are laid out have a view holder; the tests read cards 0 and 1.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsTitleTheChannelsAndTheFeedShowsTheFirstChannelsCards() {
        ChannelTabAdapter tabs = new ChannelTabAdapter(channels);
        Context context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals(channels.size(), tabs.getCount());
        TitleView title = (TitleView) tabs.getTitleView(context, 0);
        // The stub's first channel is titled "Recommend".
        assertEquals("Recommend", title.getText().toString());
        title.setSelected(true);
        // Selecting the title must switch its text to the selected colour resource.
        assertEquals(context.getResources().getColor(R.color.jg_feed_tab_selected), title.getCurrentTextColor());
        assertNotNull(tabs.getIndicator(context));

        JGFeedFragment fragment = loaded(show(channels.get(0).getId()), 8);
        View first = card(fragment, 0);
        MediaInfo media = (MediaInfo) fragment.presenter.getItems().get(0);
        assertEquals(media.getTitle(), text(first, R.id.tv_media_title));
        assertEquals(media.getProvider().getName(), text(first, R.id.tv_cp_name));
        assertEquals(String.valueOf(media.getLike_num()), text(first, R.id.tv_like));
        assertEquals("+关注", text(first, R.id.jg_feed_follow));
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
        // The cover loads asynchronously; a BitmapDrawable in the image view shows that the image
        // arrived.
        waitFor(() -> ((android.widget.ImageView) first.findViewById(R.id.iv_media_cover)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void refreshReplacesTheListAndTheEndLoadsTheNextPageUntilNoMore() {
        final JGFeedFragment fragment = loaded(show("101"), 8);
        final Object firstBefore = fragment.presenter.getItems().get(0);
        fragment.refresh();
        // Refresh is detected by object identity: the reloaded first item is a new object even if
        // its content matches.
        waitFor(() -> firstBefore != fragment.presenter.getItems().get(0));
        loaded(fragment, 8);

        // Scrolling to position 8, past the 8 loaded cards, loads the next page, bringing the list
        // to 12. Scrolling to 12 asks again, and the stub has no more data, so only the toast
        // appears and the size stays 12.
        fragment.recyclerView.scrollToPosition(8);
        loaded(fragment, 12);
        fragment.recyclerView.scrollToPosition(12);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, fragment.presenter.getItems().size());
    }

    @Test
    public void aChannelWithoutVideosShowsTheEmptyView() {
        final JGFeedFragment fragment = show("105");
        // Channel 105 has no videos: the loading view stays visible with its no-data text, and the
        // refresh spinner must be off.
        waitFor(() -> fragment.loadingView.getVisibility() == View.VISIBLE && shownText(fragment).equals("暂无数据"));
        assertFalse(fragment.refreshLayout.isRefreshing());
    }

    @Test
    public void anErrorShowsTheErrorViewAndRetryLoads() {
        stub.setError("/video/feed", 500);
        final JGFeedFragment fragment = show("101");
        // With the feed answering 500 the loading view shows its error text; a click on it retries
        // once the error is cleared.
        waitFor(() -> shownText(fragment).equals("网络错误，点击重试"));
        stub.setError("/video/feed", 0);
        fragment.loadingView.performClick();
        loaded(fragment, 8);
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }

    private static String shownText(JGFeedFragment fragment) {
        // Returns the text of the first visible TextView child, or "" when there is none, so
        // waitFor conditions comparing it with a message keep polling.
        for (int i = 0; i < fragment.loadingView.getChildCount(); i++) {
            View child = fragment.loadingView.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void followAsksTheHostToSignInFirstThenTogglesTheStubsFollowState() {
        final int[] asked = new int[1];
        JGUIConfig.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onNeedLogin() {
                asked[0]++;
            }
        });
        final JGFeedFragment fragment = loaded(show("102"), 8);
        // Signed out, the follow tap only calls the login callback, once, and leaves the provider
        // unfollowed in the item.
        card(fragment, 0).findViewById(R.id.jg_feed_follow).performClick();
        assertEquals(1, asked[0]);
        final MediaInfo media = (MediaInfo) fragment.presenter.getItems().get(0);
        assertFalse(media.getProvider().isFollowd());

        TestHost.signIn("feed-follow-user");
        card(fragment, 0).findViewById(R.id.jg_feed_follow).performClick();
        waitFor(() -> "已关注".equals(text(card(fragment, 0), R.id.jg_feed_follow)));
        // The follow request is asynchronous, so the stub's state is polled until islike reads 1.
        waitFor(() -> {
            TestHost.Answer<CpIsFollowEntity> state = new TestHost.Answer<>();
            DataService.instance.isFollowingCp(media.getProvider().getId(), state);
            return state.get().getData().cp.get(0).islike == 1;
        });
    }

    @Test
    public void likeCountsUpOnTheStubAndInAnotherOpenList() {
        TestHost.signIn("feed-like-user");
        final JGFeedFragment fragment = loaded(show("103"), 8);
        // A second fragment for the same channel, in its own host: a like in one list must also
        // raise the count in the other.
        final JGFeedFragment other = loaded(show("103"), 8);
        final MediaInfo media = (MediaInfo) fragment.presenter.getItems().get(0);
        final int likes = media.getLike_num();
        card(fragment, 0).findViewById(R.id.rl_like).performClick();
        waitFor(() -> String.valueOf(likes + 1).equals(text(card(fragment, 0), R.id.tv_like))
                && String.valueOf(likes + 1).equals(text(card(other, 0), R.id.tv_like)));
        // the liked icon is not drawn in the unliked icon's colour (a SRC_IN filter paints any art one colour)
        ImageView liked = card(fragment, 0).findViewById(R.id.ic_like);
        // The neighbouring card, which is not liked, supplies the unliked icon for the comparison.
        ImageView unliked = card(fragment, 1).findViewById(R.id.ic_like);
        assertNotEquals(unliked.getColorFilter(), liked.getColorFilter());
        // The stub's stored like is polled until islike reads 1, as the request is asynchronous.
        waitFor(() -> {
            TestHost.Answer<UgcIsLike> state = new TestHost.Answer<>();
            DataService.instance.isUgcLiked(media.getVideo_id(), state);
            return state.get().getData().video.get(0).islike == 1;
        });
    }

    @Test
    public void aCardWithoutACpOpensItsCommentsAndTakesALike() {
        FeedConfig.getInstance().setPlayerStyle(1);
        // Autoplay is off for this test; tearDown turns it back on and resets the player style to
        // 0.
        FeedConfig.getInstance().setFeedPlayAuto(false);
        TestHost.signIn("feed-no-cp-user");
        // Channel 106 has exactly one card, whose media has no CP.
        final JGFeedFragment fragment = loaded(show("106"), 1);
        card(fragment, 0).findViewById(R.id.rl_comment).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        card(fragment, 0).findViewById(R.id.rl_like).performClick();
        // The like shows on the card as a count of 6.
        waitFor(() -> "6".equals(text(card(fragment, 0), R.id.tv_like)));
    }

    @Test
    public void withPlayerStyleOneTheFirstCardPlaysInlineAndTheNextVisibleCardTakesOver() {
        // prepared 100 ms after the play on the test's clock: the card's player view has its surface
        // by then (its start waits for one without a delay, which a paused clock never ends)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        FeedConfig.getInstance().setPlayerStyle(1);
        final JGFeedFragment fragment = loaded(show("101"), 8);
        for (int item = 0; item < 2; item++) {
            if (item > 0) {
                // Reporting index 1 as visible makes the presenter move playback to that card.
                fragment.presenter.onVisibleIndex(item);
            }
            Object media = fragment.presenter.getItems().get(item);
            // the device gives the card's player its surface while the clock runs
            for (int i = 0; i < 500 && !(fragment.playerEngine.getMediaInfo() == media
                    && fragment.playerEngine.getPlayerState() == PlayerState.START); i++) {
                PlayerTests.surfaces(fragment.getView());
                PlayerTests.run(20);
            }
            assertSame(media, fragment.playerEngine.getMediaInfo());
            assertEquals(PlayerState.START, fragment.playerEngine.getPlayerState());
        }
        // After the handover the presenter's selected index follows the visible card.
        assertEquals(1, fragment.presenter.getSelectedIndex());
    }

    @Test
    public void shareGoesToTheHostAndTheTitleOpensTheDetailScreen() {
        final List<MediaInfo> shared = new ArrayList<>();
        FeedConfig.getInstance().setShareCallback(new ShareCallback() {
            @Override
            public void onShare(Context context, MediaInfo mediaInfo) {
                shared.add(mediaInfo);
            }
        });
        JGFeedFragment fragment = loaded(show("101"), 8);
        MediaInfo media = (MediaInfo) fragment.presenter.getItems().get(1);
        card(fragment, 1).findViewById(R.id.rl_share).performClick();
        // The share tap goes straight to the host's callback with the same MediaInfo object the
        // presenter holds.
        assertSame(media, shared.get(0));

        card(fragment, 1).findViewById(R.id.tv_media_title).performClick();
        // The title tap starts VideoActivity, which Robolectric records instead of launching.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The MediaInfo travels as a serializable extra under "data" and arrives as a copy, so it
        // is compared by video id, not identity.
        assertEquals(media.getVideo_id(), ((MediaInfo) intent.getSerializableExtra("data")).getVideo_id());
        // The title tap must not trigger a second share.
        assertTrue(shared.size() == 1);
    }
}
