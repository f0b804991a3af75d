/*
 * Sends form POSTs through one shared OkHttp client and returns the HTTP status with the body read
 * as a string.
 */
package cn.jiguang.vaas.content.http;

import android.util.Pair;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** {@link HttpClient} on OkHttp. */
public class HttpClientImpl implements HttpClient {

    /**
     * A single static client serves every instance, so all posts share its connection pool and its
     * 10-second connect and 15-second read timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    @Override
    public Pair<Integer, String> post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Null params send an empty form; entries with a null key or a null value are skipped
        // instead of being added.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // The try-with-resources closes the response after the body is read; a missing body
        // becomes "", non-2xx statuses are returned rather than thrown, and network failures
        // surface as IOException from execute.
        try (Response response = CLIENT.newCall(request).execute()) {
            return new Pair<>(response.code(), response.body() == null ? "" : response.body().string());
        }
    }
}
