/*
 * Declares one raw GET call whose full address and query values are supplied per call.
 */
package com.britelin.zhujiang.network.service;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface WXService {
    @GET
    Observable<Object> getAccessToken(@Url String url,
                                      @QueryMap Map<String, String> params);
}
