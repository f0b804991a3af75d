/*
 * Starts a HandlerThread in the constructor and keeps a Handler on its Looper, so whatever is
 * posted to getHandler runs on that thread.
 */
package cn.jiguang.vaas.content.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import cn.jiguang.vaas.content.common.executor.Dispatcher;

/**
 * A started thread with its own Looper; IO work runs at background priority.
 */
public class LooperThread implements ThreadHandler {

    private final Handler handler;

    public LooperThread(String name, boolean daemon, Dispatcher dispatcher) {
        // Only the IO dispatcher gets background priority; every other dispatcher runs at default
        // priority.
        HandlerThread thread = new HandlerThread(name, dispatcher == Dispatcher.IO
                ? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT);
        thread.setDaemon(daemon);
        // The thread must be started before getLooper, which waits until the thread's Looper
        // exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
