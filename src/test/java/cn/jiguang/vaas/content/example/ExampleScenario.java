package cn.jiguang.vaas.content.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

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

import cn.jiguang.vaas.content.JGContent;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.config.PlayerConfig2;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.stub.ContentStub;
import cn.jiguang.vaas.content.ui.littlevideo.KSLittleVideoFragment;

/**
 * The host app's part, run by {@link ExampleMain} (the name keeps Surefire from running it as a
 * test): starts the stand-in content server, inits the library against it and shows one screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScenario {

    private ContentStub stub;

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void run() throws Exception {
        stub = ContentStub.start();
        Application app = RuntimeEnvironment.getApplication();
        ControlManager.setServerHost(stub.baseUrl());
        JGContent.init(app, "example-app-key", "example-app-id");
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return HostProvider.getServiceHost() != null;
            }
        });
        String screen = System.getProperty("example.screen", "init");
        System.out.println("screen: " + screen);
        System.out.println("hosts: service=" + HostProvider.getServiceHost() + " content=" + HostProvider.getContentHost()
                + " play=" + HostProvider.getPlayHost() + " comment=" + HostProvider.getCommentHost()
                + " init=" + HostProvider.getInitHost() + " report=" + HostProvider.getReportHost());
        if ("ks".equals(screen)) {
            showKs();
            return;
        }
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
        waitFor(flag(done));
        StringBuilder names = new StringBuilder();
        for (Channel channel : channels) {
            names.append(channel.getName()).append(" | ");
        }
        System.out.println("channels: " + names);
        if (channels.isEmpty()) {
            return;
        }
        final List<MediaInfo> feed = new ArrayList<>();
        final boolean[] loaded = new boolean[1];
        DataService.instance.getMediaListByType(channels.get(0).getId(), 1, new ResponseCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList data) {
                feed.addAll(data.getData());
                loaded[0] = true;
            }

            @Override
            public void onError(int code, String message, String detail) {
                System.out.println("feed failed: " + code + " " + detail);
                loaded[0] = true;
            }
        });
        waitFor(flag(loaded));
        System.out.println("feed of " + channels.get(0).getName() + ":");
        for (MediaInfo media : feed) {
            System.out.println("  " + media.getTitle());
        }
    }

    /** ks: the two-column grid in a FragmentActivity, as a host shows it; texts printed, PNG written. */
    private void showKs() throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return PlayerConfig2.isSearchDisplay();
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, KSLittleVideoFragment.newInstance()).commitNow();
        final View root = activity.findViewById(android.R.id.content);
        final RecyclerView grid = root.findViewById(cn.jiguang.vaas.content.R.id.rv_video);
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return grid.getChildCount() > 0;
            }
        });
        final ImageView cover = grid.getChildAt(0).findViewById(cn.jiguang.vaas.content.R.id.cover);
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return cover.getDrawable() instanceof BitmapDrawable;
            }
        });
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("ks grid (" + grid.getAdapter().getItemCount() + " cells with the footer): " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "ks.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    interface Condition {
        boolean done();
    }

    private static Condition flag(final boolean[] flag) {
        return new Condition() {
            @Override
            public boolean done() {
                return flag[0];
            }
        };
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
