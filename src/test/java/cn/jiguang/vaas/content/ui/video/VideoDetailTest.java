package cn.jiguang.vaas.content.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.TestHost.Answer;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;

/** J16 the detail screen opened from a feed item, and J17 its comment dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    @Before
    public void setUp() {
        TestHost.init();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** A feed item of the first channel, as the feed's card holds it. */
    static MediaInfo feedItem(int index) {
        Answer<MediaList> feed = new Answer<>();
        DataService.instance.getMediaListByType("101", 1, feed);
        return feed.get().getData().get(index);
    }

    /** Opens the detail as the feed does (FeedConfig.jump) and returns the started screen. */
    static VideoActivity openDetail(MediaInfo media) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedConfig.jump(host, media);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).create().start();
        // The device's part: the video surface a TextureView gets once drawn.
        JGPlayerView player = controller.get().findViewById(R.id.video_player);
        TextureView texture = (TextureView) player.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return controller.resume().visible().get();
    }

    /** Lets time pass on the main and the player thread until the condition holds. */
    static void run(BooleanSupplier condition) {
        for (int t = 0; t < 1000 && !condition.getAsBoolean(); t++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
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
        JGPlayerView player = root.findViewById(R.id.video_player);
        Answer<MediaList> related = new Answer<>();
        DataService.instance.getMediaList(media.getVideo_id(), related);
        int relatedCount = related.get().getData().size();
        RecyclerView list = root.findViewById(R.id.rv_video);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 1 + relatedCount
                && text(root, R.id.tv_fans_video).contains("粉丝数量"));
        assertTrue(relatedCount > 0);
        assertEquals(media.getTitle(), text(root, R.id.ui_video_title));
        assertEquals(media.getProvider().getName(), text(root, R.id.ui_video_cp_name));
        assertEquals(String.valueOf(media.getLike_num()), text(root, R.id.tv_like));
        assertTrue(texts(list).contains(related.get().getData().get(0).getTitle()));
        run(() -> player.getState() == PlayerState.START);
    }
}
