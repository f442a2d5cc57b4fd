/*
 * Declares the Retrofit endpoints for inpatient stays: the list of stays, one stay's basic
 * details, its fee items, the discharge summary and discharge medication. Each posts a HashMap
 * body and returns an RxJava Observable that sends the request when subscribed and emits one
 * BaseResponse.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.HospitalizationListBean;
import com.britelin.zhujiang.mvp.bean.LeaveHospitalSummaryBean;
import com.britelin.zhujiang.mvp.bean.LeaveHospitalWithMedicineBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * getHospitalizationList and getHospitalizationDetail parse the same HospitalizationBean, once as
 * a List and once as a single object, so a field change in that bean affects both; fee items come
 * back as an unpaged List of HospitalizationListBean.
 */
public interface HospitalizationService {

    /**
     * 获取住院列表
     * @param args
     * @return
     */
    @POST("inpatient/getInptList")
    Observable<BaseResponse<List<HospitalizationBean>>> getHospitalizationList(@Body HashMap<String,String> args);


    /**
     * 获取住院基本信息
     * @param args
     * @return
     */
    @POST("inpatient/getInptPatientInfo")
    Observable<BaseResponse<HospitalizationBean>> getHospitalizationDetail(@Body HashMap<String,String> args);


    /**
     * 查询住院费用项目
     * @param args
     * @return
     */
    @POST("inpatient/getInptPaymentItem")
    Observable<BaseResponse<List<HospitalizationListBean>>> getInptPaymentItem(@Body HashMap<String, String> args);


    /**
     * 查询出院小结
     * @param args
     * @return
     */
    @POST("inpatient/getDischargeSummary")
    Observable<BaseResponse<LeaveHospitalSummaryBean>> leaveHospitalSummary(@Body HashMap<String, String> args);


    /**
     * 查询出院带药
     * @param args
     * @return
     */
    @POST("inpatient/getDischargeMedicine")
    Observable<BaseResponse<LeaveHospitalWithMedicineBean>> leaveHospitalWithMedicine(@Body HashMap<String, String> args);

}
