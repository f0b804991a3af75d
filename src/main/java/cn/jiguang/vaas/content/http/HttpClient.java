package cn.jiguang.vaas.content.http;

import android.util.Pair;

import java.io.IOException;
import java.util.Map;

/** The transport of the content service's calls. */
public interface HttpClient {

    /** Sends the params as a form POST; answers the HTTP status and the body. */
    Pair<Integer, String> post(String url, Map<String, String> params) throws IOException;
}
