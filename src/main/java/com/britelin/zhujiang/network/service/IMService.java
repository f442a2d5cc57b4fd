/*
 * Declares one Retrofit endpoint that posts a HashMap and emits the signature as a String inside a
 * BaseResponse.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IMService {

    /**
     * 获取签名
     */
    @POST("im/imOpenLoginSvc/accountImport")
    Observable<BaseResponse<String>> getSign(@Body HashMap<String, String> args);

}
