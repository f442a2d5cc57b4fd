/*
 * Declares the Retrofit endpoints for lab reports, their details and examination reports, each
 * posting a HashMap and emitting one BaseResponse through an RxJava Observable.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.InspectCheckCheckBean;
import com.britelin.zhujiang.mvp.bean.InspectCheckInspectBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The detail call returns InspectCheckInspectBean.ReportItem entries, the nested item type of the
 * list bean, rather than a bean of its own.
 */
public interface JianChaJianYanService {
    //获取检验报告(检验报告)
    @POST("report/getReportList")
    Observable<BaseResponse<List<InspectCheckInspectBean>>> getJianYanReportList(@Body HashMap<String, String> args);

    //获取检验报告详情(检验报告)
    @POST("report/getReportDetail")
    Observable<BaseResponse<List<InspectCheckInspectBean.ReportItem>>> getJianYanReportDetail(@Body HashMap<String, String> args);

    //获取检查报告(检查报告)
    @POST("report/getInspectReport")
    Observable<BaseResponse<List<InspectCheckCheckBean>>> getJianChaReportList(@Body HashMap<String, String> args);

}
