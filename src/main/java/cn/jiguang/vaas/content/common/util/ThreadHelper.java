package cn.jiguang.vaas.content.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** A background executor for one-off network work. */
public final class ThreadHelper {

    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private ThreadHelper() {
    }
}
