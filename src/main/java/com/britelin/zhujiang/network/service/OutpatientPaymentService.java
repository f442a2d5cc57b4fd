/*
 * Declares the Retrofit endpoints for outpatient payment records, each posting a HashMap and
 * emitting one BaseResponse through an RxJava Observable.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * List and detail both parse PrescriptionCirculationBean, the list wrapped in PageBean and the
 * detail as a plain List.
 */
public interface OutpatientPaymentService {
    /**
     * 门诊缴费列表
     */
    @POST("outpatient/getOutpatientList")
    Observable<BaseResponse<PageBean<List<PrescriptionCirculationBean>>>> getOutpatientPaymentList(@Body HashMap<String, String> args);

    /**
     * 门诊缴费明细查询
     */
    @POST("outpatient/detail")
    Observable<BaseResponse<List<PrescriptionCirculationBean>>> getOutpatientPaymentDetail(@Body HashMap<String, String> args);
}
