package cn.jiguang.vaas.content.thread;

/** A scheduled task that can still be withdrawn before it runs. */
public interface CancelableTask {
    void cancel();
}
