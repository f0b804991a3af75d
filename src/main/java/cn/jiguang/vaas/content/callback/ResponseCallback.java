package cn.jiguang.vaas.content.callback;

/**
 * Result of one request made through HttpRequester (every DataService call), delivered on the main
 * thread. The type argument is the entity the JSON answer is parsed into (String for the raw body).
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String message, String detail);

    /** An error with the request's api path and the server's address; by default only onError. */
    public void onErrorWithInfo(int code, String message, String detail, String path, String host) {
        onError(code, message, detail);
    }
}
