package cn.jiguang.vaas.content.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.jiguang.vaas.content.JGContent;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.stub.ContentStub;

/**
 * The host app's part, run by {@link ExampleMain} (the name keeps Surefire from running it as a
 * test): starts the stand-in content server, inits the library against it and shows one screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleScenario {

    private ContentStub stub;

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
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
        if ("little".equals(screen)) {
            ExampleLittle.show();
            return;
        }
        if ("ks".equals(screen)) {
            ExampleKs.show();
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
