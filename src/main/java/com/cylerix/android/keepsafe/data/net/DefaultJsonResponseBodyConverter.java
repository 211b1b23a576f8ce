/*
 * Retrofit Converter.Factory that asks Gson for a TypeAdapter for each declared type. It pairs
 * that adapter with the logging response converter for replies and with GsonRequestBodyConverter
 * for request bodies.
 */
package com.cylerix.android.keepsafe.data.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.skyunion.android.base.net.GsonRequestBodyConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DefaultJsonResponseBodyConverter extends Converter.Factory {

    private final Gson gson;

    public static DefaultJsonResponseBodyConverter create(Gson gson) {
        return new DefaultJsonResponseBodyConverter(gson);
    }

    /**
     * Construction goes through create, and a null Gson fails here at setup rather than on the
     * first request.
     */
    private DefaultJsonResponseBodyConverter(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // A converter is returned for every type, so once registered this factory claims all
        // response types not taken by factories added before it; Retrofit checks factories in
        // registration order.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DefaultGsonResponseBodyConverter(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Retrofit passes RequestBody parameters through unchanged, so this converter is used only
        // for other @Body types.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
