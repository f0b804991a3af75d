package cn.jiguang.vaas.content.common.executor;

/** Where a task runs: the main (UI) thread or the background I/O pool. */
public enum Dispatcher {
    MAIN,
    IO
}
