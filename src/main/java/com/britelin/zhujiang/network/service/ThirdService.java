package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

/**
 * 第三方服务的服务接口
 */
public interface ThirdService {

    /**
     * 获取七牛云对象存储空间上传凭证
     */
    @POST("qiniu/getToken")
    Observable<BaseResponse<String>> getQiNiuToken();
}
