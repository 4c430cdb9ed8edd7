package com.selnetor.wrather.util;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Posts forms to the data API.
 */
public class OkhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /** Posts the form to url; the callback gets the response on OkHttp's own thread. */
    public static void sendPostUrl(String url, FormBody.Builder builder, Callback callback) {
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
