/*
 * Retrofit converter factory that returns the custom Gson request and response converters for
 * every type. One Gson instance is shared through a lazily created singleton.
 */
package com.britelin.zhujiang.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class CustomConverterFactory extends Converter.Factory {

    private static CustomConverterFactory customConverterFactory;

    /**
     * Every call after the first returns the same instance, together with its Gson.
     */
    public static CustomConverterFactory create() {
        if (customConverterFactory == null) {
            customConverterFactory = new CustomConverterFactory();
        }
        return customConverterFactory;
    }

    private Gson gson;

    private CustomConverterFactory() {
        this.gson = new Gson();
    }

    /**
     * This never returns null, so Retrofit uses it for every response type, and factories
     * registered after it are never reached.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CustomGsonResponseBodyConverter<>(
                gson, gson.getAdapter(TypeToken.get(type)));
    }

    /**
     * Request bodies likewise go through this factory for every parameter type.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new CustomGsonRequestBodyConverter<>(
                gson, gson.getAdapter(TypeToken.get(type)));
    }
}
