/*
 * Declares the Retrofit endpoints for app-wide data: hospital notices, feedback, service
 * configuration, home-page service entries and common departments. Each method posts to its path
 * relative to the client's base URL and returns an RxJava Observable that sends the request when
 * subscribed and emits one BaseResponse around the parsed payload.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.HomeServiceBean;
import com.britelin.zhujiang.mvp.bean.HospitalNoticeBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Methods that take a HashMap send it as the request body, while getHospitalNoticeList,
 * getHomeService and getCommonDepartment post with no body.
 */
public interface AppService {
    /**
     * 获取医院通知列表
     *
     * @return
     */
    @POST("notice/list")
    Observable<BaseResponse<List<HospitalNoticeBean>>> getHospitalNoticeList();

    /**
     * 意见反馈
     *
     * @param args
     * @return
     */
    @POST("app/feedback/add")
    Observable<BaseResponse<String>> submitFeedback(@Body HashMap<String, String> args);

    /**
     * 获取服务配置信息
     *
     * @return
     */
    @POST("sys/config/valuesMap")
    Observable<BaseResponse<ConfigBean>> getConfigInfo(@Body HashMap<String, String> args);

    @POST("home/list")
    Observable<BaseResponse<List<HomeServiceBean>>> getHomeService();


    /**
     * 获取所有科室已选的常用科室
     *
     * @return
     */
    @POST("home/common")
    Observable<BaseResponse<List<DepartmentBean>>> getCommonDepartment();

}
