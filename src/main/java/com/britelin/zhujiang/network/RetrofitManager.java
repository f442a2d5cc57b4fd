/*
 * Lazily builds one shared Retrofit and hands out service proxies from it, so the base URL,
 * converters and client are fixed at first use.
 */
package com.britelin.zhujiang.network;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static Retrofit retrofit;

    private static Retrofit obtainRetrofit() {
        if (null == retrofit) {
            // CustomConverterFactory is registered first and accepts every type, so the plain Gson
            // factory after it is not consulted.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiUtils.getBaseUrl())
                    .addConverterFactory(CustomConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(CustomOkHttpClient.obtainOkHttpClient())
                    .build();
        }
        return retrofit;
    }

    /**
     * Each call creates a new proxy for the given interface from the shared Retrofit.
     */
    public static <K> K getServices(Class<K> service) {
        return obtainRetrofit().create(service);
    }

}
