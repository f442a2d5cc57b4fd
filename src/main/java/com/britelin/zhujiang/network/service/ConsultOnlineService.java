/*
 * Declares the Retrofit endpoints for online consultation: browsing departments and doctors,
 * pinning, searching, submitting an image-and-text consultation, and reading records, case
 * histories, prescriptions and reviews. Each call returns an RxJava Observable that performs the
 * POST when subscribed and emits one BaseResponse around the parsed payload. Paged endpoints wrap
 * their list in PageBean, while departments, hot searches and prescriptions come back as a plain
 * List. submitImageAndTextConsultForm is the only method here whose body is a typed bean rather
 * than a HashMap of string pairs, and getHotSearch is the only one that sends no body.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.ConsultByImageAndTextResultBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineAllDepartmentBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineChangeStatusResultBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineCommentBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineHotSearchBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.mvp.bean.ConsultOnline_DepartmentBeanList_DoctorBeanList;
import com.britelin.zhujiang.mvp.bean.HistoryDescriptionBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.bean.SubmitConsultOnlineByImageAndTextRequestBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Most paths sit under onlineConsultation/, but getPrescriptionList posts to
 * outpat/presc/prescList and the two review calls go to evaluate/, so a change to one prefix on
 * the server affects these separately. changeStatus serves both pinning and unpinning through one
 * endpoint, with only the contents of args telling them apart.
 */
public interface ConsultOnlineService {
    //查询全部科室（网络问诊）
    @POST("onlineConsultation/getDeptList")
    Observable<BaseResponse<List<ConsultOnlineAllDepartmentBean>>> getDepartmentList(@Body HashMap<String, String> args);

    //查询全部医生(网络问诊)
    @POST("onlineConsultation/getDoctorList")
    Observable<BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>>> getDoctorList(@Body HashMap<String, String> args);

    //置顶或取消置顶(网络问诊)
    @POST("onlineConsultation/changeStatus")
    Observable<BaseResponse<ConsultOnlineChangeStatusResultBean>> changeStatus(@Body HashMap<String, String> args);

    //热门搜索(网络问诊)
    @POST("onlineConsultation/hotSearch")
    Observable<BaseResponse<List<ConsultOnlineHotSearchBean>>> getHotSearch();

    //搜索(网络问诊)
    @POST("onlineConsultation/search")
    Observable<BaseResponse<ConsultOnline_DepartmentBeanList_DoctorBeanList>> search(@Body HashMap<String, String> args);

    //提交图文问诊单(网络问诊)
    @POST("onlineConsultation/submitRecord")
    Observable<BaseResponse<ConsultByImageAndTextResultBean>> submitImageAndTextConsultForm(@Body SubmitConsultOnlineByImageAndTextRequestBean args);

    //查看问诊记录(网络问诊)
    @POST("onlineConsultation/getRecord")
    Observable<BaseResponse<PageBean<List<ConsultOnlineRecordBean>>>> getRecordList(@Body HashMap<String, String> args);

    //病历记录(网络问诊)
    @POST("onlineConsultation/getSymptomDescription")
    Observable<BaseResponse<PageBean<List<HistoryDescriptionBean>>>> getHistoryDescription(@Body HashMap<String, String> args);

    //获取处方流转列表信息(网络问诊)
    @POST("outpat/presc/prescList")
    Observable<BaseResponse<List<PrescriptionBean>>> getPrescriptionList(@Body HashMap<String, String> args);

    //评价记录列表信息(网络问诊)
    @POST("evaluate/list")
    Observable<BaseResponse<PageBean<List<ConsultOnlineCommentBean>>>> getCommentList(@Body HashMap<String, String> args);

    //添加评价(网络问诊)
    @POST("evaluate/add")
    Observable<BaseResponse<String>> giveAComment(@Body HashMap<String, String> args);
}
