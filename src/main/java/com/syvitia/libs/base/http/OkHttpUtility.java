package com.syvitia.libs.base.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** One OkHttp client shared by the SDK's uploads and token requests. */
public class OkHttpUtility {
    private static volatile OkHttpClient client;

    private OkHttpUtility() {
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpUtility.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
