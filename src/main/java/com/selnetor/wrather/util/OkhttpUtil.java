/*
 * Sends form POSTs asynchronously through one shared OkHttpClient, and rewrites the API host
 * before each request.
 */
package com.selnetor.wrather.util;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Posts forms to the data API. The system property "jisuapi.url", when set, takes the place of
 * the API's host (the build points it at the stub in stubs/jisuapi).
 */
public class OkhttpUtil {
    private static final String HOST = "https://api.jisuapi.com";
    /**
     * Shared so every request reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Posts the form to url; the callback gets the response on OkHttp's own thread. */
    public static void sendPostUrl(String url, FormBody.Builder builder, Callback callback) {
        url = url.replace(HOST, System.getProperty("jisuapi.url", HOST));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
