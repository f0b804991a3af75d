package cn.jiguang.vaas.content.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the tasks on the main thread, for engines that must be driven from there.
 */
public class MainThreadHandler implements ThreadHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }
}
