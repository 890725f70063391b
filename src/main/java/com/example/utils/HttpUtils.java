package com.example.utils;

import g.c0;
import g.f0;
import g.g0;

import java.util.concurrent.TimeUnit;

public class HttpUtils {

    public static String post(String url, g0 requestBody) {
        c0.b_2 clientBuilder = new c0.b_2();
        clientBuilder.a(60000L, TimeUnit.MILLISECONDS);
        clientBuilder.b(60000L, TimeUnit.MILLISECONDS);

        c0 client = clientBuilder.a();
        f0.a_2 builder = new f0.a_2();
        builder.b(url);
        builder.a(requestBody);
        f0 request = builder.a();

        try {
            return client.a(request).f().a().r();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
