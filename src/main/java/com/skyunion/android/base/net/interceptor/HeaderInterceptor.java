package com.skyunion.android.base.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common headers to each request. Before a request goes out,
 * {@link com.skyunion.android.base.net.BaseDataManager} calls {@link #checkSnid(String)} so a
 * subclass can make sure the device has a user id first.
 */
public abstract class HeaderInterceptor implements Interceptor {
    private final ThreadLocal<Boolean> inCheck = new ThreadLocal<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }

    /** Hook: make sure a user id exists before the request to {@code url} is sent. */
    public void checkSnid(String url) {
    }

    /**
     * Runs {@link #checkSnid(String)} unless this thread is already inside it (checkSnid may send
     * the user-id request itself through the same client).
     */
    public final void ensureUser(String url) {
        if (Boolean.TRUE.equals(inCheck.get())) return;
        inCheck.set(Boolean.TRUE);
        try {
            checkSnid(url);
        } finally {
            inCheck.remove();
        }
    }
}
