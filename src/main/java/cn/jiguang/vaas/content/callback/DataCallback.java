package cn.jiguang.vaas.content.callback;

/**
 * Receives the result of an asynchronous load.
 */
public interface DataCallback<T> {

    void onResult(T data);
}
