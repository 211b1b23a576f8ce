package com.skyunion.android.base.net;

import android.content.Context;

import com.google.gson.Gson;
import com.skyunion.android.base.net.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds OkHttp and Retrofit for the server a subclass names. The system property
 * {@value #BASE_URL_PROPERTY} replaces that URL (runs and tests point it at this machine).
 */
public abstract class BaseDataManager {
    public static final String BASE_URL_PROPERTY = "webapi.base.url";

    protected final Context context;
    protected final Gson gson;
    protected final OkHttpClient okHttpClient;
    protected Retrofit retrofit;

    public BaseDataManager(Context context, String baseUrl) {
        this.context = context == null ? null : context.getApplicationContext();
        this.gson = new Gson();
        final HeaderInterceptor headerInterceptor = createHeaderInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        if (headerInterceptor != null) {
            builder.addInterceptor(chain -> {
                headerInterceptor.ensureUser(chain.request().url().toString());
                return chain.proceed(chain.request());
            });
            builder.addInterceptor(headerInterceptor);
        }
        okHttpClient = builder.build();
        Converter.Factory converter = createConverterFactory(gson);
        retrofit = new Retrofit.Builder()
                .baseUrl(resolveBaseUrl(baseUrl))
                .client(okHttpClient)
                .addConverterFactory(converter != null ? converter : GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /** The URL from {@value #BASE_URL_PROPERTY} if set, else the one given; always ending in "/". */
    static String resolveBaseUrl(String baseUrl) {
        String override = System.getProperty(BASE_URL_PROPERTY);
        String url = override == null || override.trim().isEmpty() ? baseUrl : override.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** The Retrofit of this server, for modules with their own API interface (the bonus center). */
    public Retrofit getRetrofit() { return retrofit; }

    /** The interceptor that signs requests; none by default. */
    public HeaderInterceptor createHeaderInterceptor() {
        return null;
    }

    /** The converter of request and response bodies; Gson by default. */
    protected Converter.Factory createConverterFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }
}
