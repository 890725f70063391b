/*
 * Sends a blocking POST through a new OkHttp client with 60-second connect and read timeouts and
 * returns the body text. Any exception yields an empty string, including Android's error for
 * network use on the main thread.
 */
package com.example.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpUtils {

    public static String post(String url, RequestBody requestBody) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(60000L, TimeUnit.MILLISECONDS);

        OkHttpClient client = clientBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);
        Request request = builder.build();

        try {
            // The HTTP status is not checked, so error responses return their body like successes.
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
