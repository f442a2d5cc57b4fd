/*
 * Declares the Retrofit calls for adding queue information and fetching the queue list. Each call
 * posts a string map as the JSON body and returns an RxJava Observable of the server's wrapped
 * reply.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.QueueListBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface QueueService {
    /**
     * 排队签到
     */
    @POST("queue/addQueueInfo")
    Observable<BaseResponse<String>> signIn(@Body HashMap<String, String> params);

    /**
     * 获取排队信息列表
     */
    @POST("queue/getQueueList")
    Observable<BaseResponse<List<QueueListBean>>> getQueueList(@Body HashMap<String, String> params);
}
