/*
 * Acts as the host app would: it starts a ContentStub, registers sign-in and share callbacks,
 * points ControlManager at the stub, inits JGContent, waits for the service host and fetches the
 * channels. It then picks a screen from the example.screen property that ExampleMain sets. Each
 * screen is built in a Robolectric FragmentActivity and advanced by step(), which sleeps 50 ms,
 * idles the other loopers and moves the main looper 50 ms on. Along the way, surfaces() hands each
 * JGPlayerView its texture surface. show() finally prints the visible texts and draws the decor
 * view into a PNG.
 */
package cn.jiguang.vaas.content.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jiguang.vaas.content.JGContent;
import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.player.PlayerEngineView;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.VideoSource;
import cn.jiguang.vaas.content.player.ylplayer.ui.PlayerControllerUi;
import cn.jiguang.vaas.content.player.ylplayer.ui.TouchPlayerUi;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.littlevideo.KSLittleVideoFragment;
import cn.jiguang.vaas.content.ui.category.ChannelTabAdapter;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LoginCallback;
import cn.jiguang.vaas.content.ui.configs.ShareCallback;
import cn.jiguang.vaas.content.ui.feed.JGFeedFragment;
import cn.jiguang.vaas.content.ui.follow.FollowFragment;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoFragment;

/**
 * The host app's part, run by {@link ExampleMain} (the name keeps Surefire from running it as a
 * test): starts the stand-in content server, inits the library against it and shows one screen,
 * printing its visible texts and writing a picture of it to target/example-SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleScenario {

    /**
     * Set in run and stopped after it. It stays null if start throws, hence the check in stopStub.
     */
    private ContentStub stub;

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    public void run() throws Exception {
        // Starts a new stub for this run, separate from TestHost's shared one.
        stub = ContentStub.start();
        // the device: the decoder plays nothing, but knows each clip's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        // the host's sign-in and share, as the library asks for them
        JGUIConfig.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onNeedLogin() {
                // Answers the library's request by logging in at once, so no sign-in screen is
                // involved.
                System.out.println("host: sign-in asked, signing example-user in");
                JGUser.getInstance().login("example-user");
            }
        });
        FeedConfig.getInstance().setShareCallback(new ShareCallback() {
            @Override
            public void onShare(android.content.Context context, MediaInfo mediaInfo) {
                System.out.println("host: share " + mediaInfo.getTitle());
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Set before init, in the same order TestHost.init uses.
        ControlManager.setServerHost(stub.baseUrl());
        JGContent.init(app, "example-app-key", "example-app-id");
        // This waitFor never fails. If the hosts never arrive within 10 s, the print below shows
        // them as null.
        waitFor(() -> HostProvider.getServiceHost() != null);
        String screen = System.getProperty("example.screen", "init");
        System.out.println("screen: " + screen);
        System.out.println("hosts: service=" + HostProvider.getServiceHost() + " content=" + HostProvider.getContentHost()
                + " play=" + HostProvider.getPlayHost() + " comment=" + HostProvider.getCommentHost()
                + " init=" + HostProvider.getInitHost() + " report=" + HostProvider.getReportHost());
        // Fetched for every screen. After an error the list is empty, and the init and feed
        // screens then throw on channels.get(0).
        List<Channel> channels = channels();
        StringBuilder names = new StringBuilder();
        for (Channel channel : channels) {
            names.append(channel.getName()).append(" | ");
        }
        System.out.println("channels: " + names);
        // Any other name throws, which fails the run and makes ExampleMain exit with 1.
        switch (screen) {
            case "init":
                // The init screen builds no views; it only prints the titles on page 1 of the
                // first channel's feed.
                System.out.println("feed of " + channels.get(0).getName() + ":");
                for (MediaInfo media : feed(channels.get(0))) {
                    System.out.println("  " + media.getTitle());
                }
                return;
            case "player":
                showPlayer();
                return;
            case "feed":
                showFeed(channels);
                return;
            case "little":
                // setup() takes the activity through create, start and resume, so the fragment
                // goes into a live window.
                FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                showFragment(activity, android.R.id.content, JGLittleVideoFragment.newInstance(), "little");
                return;
            case "ks":
                showFragment(Robolectric.buildActivity(FragmentActivity.class).setup().get(), android.R.id.content,
                        KSLittleVideoFragment.newInstance(), "ks");
                return;
            case "follow":
                showFollow();
                return;
            default:
                throw new IllegalArgumentException("no screen " + screen);
        }
    }

    /** A host layout with the player view playing one of the stub's videos. */
    private void showPlayer() throws IOException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayerEngineView player = new PlayerEngineView(activity, null);
        // The cover gets a generated id, which is unique and non-zero, and that id is passed in
        // the VideoSource. Like the player, the cover is 405 px high.
        View cover = new View(activity);
        cover.setId(View.generateViewId());
        player.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 405));
        activity.setContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 405));
        player.setController(new PlayerControllerUi().addChild(new TouchPlayerUi()));
        String url = stub.baseUrl() + "/media/v1001.mp4";
        player.play(new VideoSource("v1001", url, "Cooking noodles in ten minutes", cover.getId()), player);
        // Runs twenty steps, handing over a surface before each one, since the player waits for a
        // surface before it starts.
        for (int i = 0; i < 20; i++) {
            surfaces(player);
            step();
        }
        System.out.println("player state: " + player.getPlayerState() + "; a tap shows the controls");
        // Taps the view with id pgc_controller. If no such view is in the activity, findViewById
        // gives null and this line throws.
        activity.findViewById(R.id.pgc_controller).performClick();
        show(activity, "player");
    }

    /** The channel tabs above the first channel's feed, as a host lays them out. */
    private void showFeed(List<Channel> channels) throws IOException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(activity);
        ChannelTabAdapter tabAdapter = new ChannelTabAdapter(channels);
        // Makes one tab per adapter item. Only tab 0 is marked selected and gets the indicator.
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            // a tab strip draws the indicator under the selected title only, as wide as that title
            LinearLayout tab = new LinearLayout(activity);
            tab.setOrientation(LinearLayout.VERTICAL);
            View title = (View) tabAdapter.getTitleView(activity, i);
            title.setSelected(i == 0);
            tab.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 120));
            if (i == 0) {
                tab.addView((View) tabAdapter.getIndicator(activity),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 9));
            }
            tabs.addView(tab);
        }
        // the strip scrolls sideways when the titles are wider than the screen
        HorizontalScrollView strip = new HorizontalScrollView(activity);
        strip.setHorizontalScrollBarEnabled(false);
        strip.addView(tabs);
        page.addView(strip);
        FrameLayout content = new FrameLayout(activity);
        content.setId(View.generateViewId());
        // A height of 0 with weight 1 gives the content frame all the height left below the strip.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.setContentView(page);
        // The feed shows channels.get(0), the same channel whose tab is selected above.
        showFragment(activity, content.getId(), JGFeedFragment.newInstance(channels.get(0)), "feed");
    }

    /** The following screen of a signed-in user who follows two CPs. */
    private void showFollow() throws IOException {
        // Signs in and waits, since ContentApiClientTest shows these follow calls are refused
        // while signed out.
        JGUser.getInstance().login("example-user");
        waitFor(() -> JGUser.getInstance().isLogin());
        // A one-item array lets the callbacks count. Errors count too, so the wait ends after both
        // answers either way.
        final int[] followed = new int[1];
        for (String cp : new String[]{"cp3", "cp1"}) {
            // unfollowCp with 0 is the call that ContentApiClientTest shows leaving a CP followed.
            // Here cp3 is followed, then cp1.
            DataService.instance.unfollowCp(cp, 0, new ResponseCallback<BaseEntity>() {
                @Override
                public void onSuccess(BaseEntity data) {
                    followed[0]++;
                }

                @Override
                public void onError(int code, String message, String detail) {
                    System.out.println("follow failed: " + code + " " + detail);
                    followed[0]++;
                }
            });
        }
        waitFor(() -> followed[0] == 2);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showFragment(activity, android.R.id.content, new FollowFragment(), "follow");
    }

    private void showFragment(FragmentActivity activity, int containerId, Fragment fragment, String screen)
            throws IOException {
        // commitNow adds the fragment before it returns, so its views exist when show starts
        // stepping.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
        show(activity, screen);
    }

    /** Lets the screen load, then prints its visible texts and writes its picture. */
    private void show(FragmentActivity activity, String screen) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Forty steps, about 2 s of main-looper time, let network answers and players settle
        // before anything is read.
        for (int i = 0; i < 40; i++) {
            surfaces(root);
            step();
        }
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        System.out.println(screen + " shows: " + String.join(" | ", texts));
        // The bitmap takes the decor view's laid-out size. A width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. A target folder must exist there, or
        // FileOutputStream throws.
        File file = new File("target/example-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void visibleTexts(View view, List<String> texts) {
        // A hidden view, or one with no part on screen, stops the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // A TextView with text is recorded; an empty one adds nothing. Texts are collected
        // depth-first, in child-index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A device's TextureView gets its surface when shown; Robolectric's needs it handed over. */
    private static void surfaces(View view) {
        if (view instanceof JGPlayerView) {
            // Casts the player's first child to a TextureView. The walk does not go on inside a
            // player.
            TextureView texture = (TextureView) ((JGPlayerView) view).getChildAt(0);
            // Skipped once the player reports a surface, or while no listener is set. The size 640
            // by 360 is what the listener is told.
            if (!((JGPlayerView) view).isSurfaceAvailable() && texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** 50 ms of the device's time: network answers, the player thread and the main thread. */
    private static void step() {
        try {
            // The real-time sleep gives network threads time to answer.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Idles every live looper except the main one; loopers whose thread has ended are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        // Then moves the main looper's clock 50 ms on, which runs whatever was posted with a delay
        // of up to 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<Channel> channels() {
        // The list and the one-item flag are final so the anonymous callback can fill them. After
        // an error the list stays empty.
        final List<Channel> channels = new ArrayList<>();
        final boolean[] done = new boolean[1];
        DataService.instance.getChannels(1, new ResponseCallback<ChannelList>() {
            @Override
            public void onSuccess(ChannelList data) {
                channels.addAll(data.getData());
                done[0] = true;
            }

            @Override
            public void onError(int code, String message, String detail) {
                System.out.println("channels failed: " + code + " " + detail);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return channels;
    }

    private static List<MediaInfo> feed(Channel channel) {
        final List<MediaInfo> feed = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // Fetches page 1 of the channel's feed by its id. The returned list is empty after an
        // error.
        DataService.instance.getMediaListByType(channel.getId(), 1, new ResponseCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList data) {
                feed.addAll(data.getData());
                done[0] = true;
            }

            @Override
            public void onError(int code, String message, String detail) {
                System.out.println("feed failed: " + code + " " + detail);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return feed;
    }

    interface Condition {
        boolean done();
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    static void waitFor(Condition condition) {
        // Unlike TestHost.waitFor, this never fails. After 10 s of real time it returns with the
        // condition still false, and a condition that is already true returns without any step.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.done() && System.nanoTime() < end) {
            step();
        }
    }
}
