package cn.jiguang.vaas.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.core.ConfigStore;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.stub.ContentStub;

/** The host's part in tests: one stub server for the run, the library inited against it. */
public final class TestHost {

    private static ContentStub stub;

    private TestHost() {
    }

    /** Starts the stub (once) and inits the library against it, as a host app does on a first run. */
    public static ContentStub init() {
        if (stub == null) {
            stub = ContentStub.start();
        }
        stub.setControlEnabled(1);
        forgetControlConfig();
        ControlManager.setServerHost(stub.baseUrl());
        JGContent.init(RuntimeEnvironment.getApplication(), "test-app-key", "test-app-id");
        waitFor(() -> HostProvider.getServiceHost() != null);
        return stub;
    }

    /** Empties the stored control config, as on a new install. */
    public static void forgetControlConfig() {
        ConfigStore.init(RuntimeEnvironment.getApplication());
        ConfigStore.saveControlData("");
    }

    /** Signs the host's user in with that token. */
    public static void signIn(String token) {
        signOut();
        JGUser.getInstance().login(token);
        waitFor(() -> JGUser.getInstance().isLogin());
    }

    /** The host's user signs out. */
    public static void signOut() {
        JGUser.getInstance().logout();
    }

    /**
     * Lets the main looper run until the condition holds; fails after 10 s. Player views on screen
     * get their video surface first, as a device gives it (a player waits for it before it starts).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            surfaces();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        surfaces();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void surfaces() {
        try {
            Class<?> type = Class.forName("android.view.WindowManagerGlobal");
            Object windows = type.getMethod("getInstance").invoke(null);
            for (String name : (String[]) type.getMethod("getViewRootNames").invoke(windows)) {
                PlayerTests.surfaces((View) type.getMethod("getRootView", String.class).invoke(windows, name));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A callback that keeps every answer, to be awaited. */
    public static class Answer<T> extends ResponseCallback<T> {
        public final List<T> data = new ArrayList<>();
        public final List<String> errors = new ArrayList<>();

        @Override
        public void onSuccess(T value) {
            data.add(value);
        }

        @Override
        public void onError(int code, String message, String detail) {
            errors.add(code + " " + detail);
        }

        public int count() {
            return data.size() + errors.size();
        }

        /** Waits for the first answer and gives its data (fails on an error). */
        public T get() {
            waitFor(() -> count() > 0);
            if (!errors.isEmpty()) {
                throw new AssertionError("error answer: " + errors);
            }
            return data.get(0);
        }

        public String error() {
            waitFor(() -> count() > 0);
            return errors.isEmpty() ? null : errors.get(0);
        }
    }
}
