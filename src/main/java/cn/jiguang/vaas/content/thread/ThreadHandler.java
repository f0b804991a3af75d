package cn.jiguang.vaas.content.thread;

import android.os.Handler;

/**
 * A thread that runs the tasks and messages sent to its Handler, one at a time.
 */
public interface ThreadHandler {

    Handler getHandler();
}
