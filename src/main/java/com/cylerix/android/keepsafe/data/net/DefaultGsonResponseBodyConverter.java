/*
 * Turns a Retrofit response body into the target type by reading it fully as text, logging that
 * text, and then parsing it with the Gson TypeAdapter supplied by the factory.
 */
package com.cylerix.android.keepsafe.data.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DefaultGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    public static String randomPassword = SPHelper.getInstance().getString("random_password_key", "");

    final String tag = "DefaultGsonResponseBodyConverter";


    DefaultGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body and holds it all in memory; the body cannot be read again, so
        // logging and parsing both use this copy.
        String result = value.string();
        L.log(tag, "resp:  " + result);
        L.log(tag, "--------- 应答打印 end ---------------------------------------- ");
        return adapter.fromJson(result);
    }
}
