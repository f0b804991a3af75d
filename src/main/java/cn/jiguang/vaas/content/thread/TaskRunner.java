/*
 * Sends tasks either to the main thread, through a Handler created on first use, or to a shared
 * pool of four scheduled threads. execute runs a main-thread task at once when called on the main
 * thread. post and schedule always queue the task, and schedule returns a CancelableTask that
 * removes the queued callback or cancels the pool's future.
 */
package cn.jiguang.vaas.content.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.jiguang.vaas.content.common.executor.Dispatcher;

/** Runs the library's tasks on the main thread or on the I/O pool. */
public final class TaskRunner {

    /**
     * Four core threads shared by every dispatcher other than MAIN; nothing here shuts the pool
     * down.
     */
    private static final ScheduledExecutorService IO = Executors.newScheduledThreadPool(4);

    private TaskRunner() {
    }

    public static final class MainThreadRunner {

        private static Handler mainHandler;

        private MainThreadRunner() {
        }

        /**
         * Synchronized so that two threads calling it first at the same moment share one Handler.
         */
        private static synchronized Handler main() {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }

        /** Runs now when already on the thread asked for, otherwise hands the task over. */
        public static void execute(Dispatcher dispatcher, Runnable task) {
            // Only MAIN can run inline; any other dispatcher goes to the pool, even when called
            // from a pool thread.
            if (dispatcher == Dispatcher.MAIN && Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                post(dispatcher, task);
            }
        }

        /** Always hands the task over, to run later. */
        public static void post(Dispatcher dispatcher, Runnable task) {
            schedule(dispatcher, task, 0);
        }

        public static CancelableTask schedule(Dispatcher dispatcher, final Runnable task, long delayMillis) {
            if (dispatcher == Dispatcher.MAIN) {
                final Handler handler = main();
                // removeCallbacks removes every pending post of the same Runnable on this Handler,
                // so cancelling one scheduled copy cancels them all.
                handler.postDelayed(task, delayMillis);
                return new CancelableTask() {
                    @Override
                    public void cancel() {
                        handler.removeCallbacks(task);
                    }
                };
            }
            final ScheduledFuture<?> future = IO.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
            return new CancelableTask() {
                @Override
                public void cancel() {
                    // false lets a task that has already started run to its end; only one not yet
                    // begun is stopped.
                    future.cancel(false);
                }
            };
        }
    }
}
