/*
 * Declares the Retrofit endpoints behind appointment booking and patient management: department
 * and doctor lookup, slot times and periods, dictionaries, banners, slot locking, pre-payment
 * confirmation, cancellation, appointment records, doctor follows, visiting cards and persons,
 * verification codes and keyword search. Every method posts its HashMap of string arguments as the
 * body, except getImgBanner which sends none, and returns an RxJava Observable that performs the
 * request on subscription and emits one BaseResponse. Appointment records and followed doctors are
 * paged through PageBean; the other lists arrive whole. Several results are bare Strings or lists
 * of Strings, so callers read those payloads without a bean.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.AppointDetailBean;
import com.britelin.zhujiang.mvp.bean.BannerBean;
import com.britelin.zhujiang.mvp.bean.ConfirmAppointResultBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBeanList_DoctorBeanList;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.IsCollectionBean;
import com.britelin.zhujiang.mvp.bean.JIuZhenCardInfoBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PatientInfoBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.RegCancelResultBean;
import com.britelin.zhujiang.mvp.bean.ReservationBean;
import com.britelin.zhujiang.mvp.bean.ReservationTimeBean;
import com.britelin.zhujiang.mvp.bean.ReservationTotalBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Some paths are declared twice with identical types: getReservationTimeList and
 * getReservationTimeList2 both post to reg/getResTimeStat, getMyCollectionList and
 * getMyCollectionListForConsultOnline both post to follow/list, and getHospitalDepartmentList
 * shares information/getHosDept with DoctorService.getDepartmentInfo. Changing the path or result
 * type of one leaves its twin untouched, so both must be kept in step if the server contract
 * moves. The slot calls are regLock, which yields a ConfirmAppointResultBean, preRegConfirm, which
 * yields a PayWayOutBean, and cancelRegLock, which releases a lock and returns only a String.
 */
public interface HomeService {

    //查询全部医院科室
    @POST("information/getHosDept")
    Observable<BaseResponse<List<DepartmentBean>>> getHospitalDepartmentList(@Body HashMap<String,String> args);

    //查询预约科室、医生(预约挂号)
    @POST("reg/getReservationList")
    Observable<BaseResponse<List<ReservationTotalBean>>> getReservationList(@Body HashMap<String, String> args);

    //查询预约科室(预约挂号)
    @POST("reg/getDeptInfo")
    Observable<BaseResponse<List<DepartmentBean>>> getDepartmentList1(@Body HashMap<String, String> args);

    //查询预约医生(预约挂号)
    @POST("reg/getDoctorInfo")
    Observable<BaseResponse<List<DoctorBean>>> getReservationDoctorList(@Body HashMap<String, String> args);

    //查询预约号源时间(预约挂号)
    @POST("reg/getResTimeStat")
    Observable<BaseResponse<List<ReservationTimeBean>>> getReservationTimeList(@Body HashMap<String, String> args);

    //查询预约号源时间
    @POST("reg/getResTimeStat")
    Observable<BaseResponse<List<ReservationTimeBean>>> getReservationTimeList2(@Body HashMap<String, String> args);

    //查询预约周期(预约挂号)
    @POST("reg/getResPeriodList")
    Observable<BaseResponse<List<ReservationBean>>> getResPeriodList(@Body HashMap<String, String> args);

    //根据类型查询字典(预约挂号)
    @POST("dict/list")
    Observable<BaseResponse<List<DictionaryBean>>> getDictionaryList(@Body HashMap<String, String> args);

    //就诊人信息(预约挂号)
    @POST("family/getPatientInfo")
    Observable<BaseResponse<List<PatientInfoBean>>> getPatientInfo(@Body HashMap<String, String> args);

    //获取图片(Banner)
    @POST("banner/list")
    Observable<BaseResponse<List<BannerBean>>> getImgBanner();

    //锁号(预约挂号)
    @POST("reg/regLock")
    Observable<BaseResponse<ConfirmAppointResultBean>> regLock(@Body HashMap<String, String> args);

    //预约挂号支付前确认(预约挂号)
    @POST("reg/preRegConfirm")
    Observable<BaseResponse<PayWayOutBean>> preRegConfirm(@Body HashMap<String, String> args);

    //预约挂号取消锁号(预约挂号)
    @POST("reg/cancelRegLock")
    Observable<BaseResponse<String>> cancelRegLock(@Body HashMap<String, String> args);

    //取消预约(预约挂号)
    @POST("reg/regCancel")
    Observable<BaseResponse<RegCancelResultBean>> regCancel(@Body HashMap<String, String> args);

    //查询预约记录(预约挂号)
    @POST("reg/getReservelist")
    Observable<BaseResponse<PageBean<List<AppointDetailBean>>>> getReservelist(@Body HashMap<String, String> args);

    //预约详情(预约挂号)
    @POST("reg/getReserveinfo")
    Observable<BaseResponse<AppointDetailBean>> getReservationDetail(@Body HashMap<String, String> args);

    //关注或取消关注(我的关注)
    @POST("follow/follow")
    Observable<BaseResponse<String>> collectionOrUncollection(@Body HashMap<String, String> args);

    //是否关注(关注状态)
    @POST("follow/status")
    Observable<BaseResponse<IsCollectionBean>> isCollection(@Body HashMap<String, String> args);

    //我的关注
    @POST("follow/list")
    Observable<BaseResponse<PageBean<List<DoctorBean>>>> getMyCollectionList(@Body HashMap<String, String> args);

    //查询就诊卡
    @POST("family/list")
    Observable<BaseResponse<List<JiuZhenCard>>> getJiuZhenCardList(@Body HashMap<String, String> args);

    //添加就诊人员
    @POST("family/add")
    Observable<BaseResponse<List<String>>> addJiuZhenPerson(@Body HashMap<String, String> args);

    //修改默认就诊人员(就诊人员切换)
    @POST("family/defaultUser")
    Observable<BaseResponse<String>> setDefaultJiuZhenPerson(@Body HashMap<String, String> args);

    //验证码
    @POST("msg/getCode")
    Observable<BaseResponse<List<String>>> getVerifyCode(@Body HashMap<String, String> args);

    //查询卡内就诊人信息(就诊人列表)
    @POST("family/getCardPatientInfo")
    Observable<BaseResponse<JIuZhenCardInfoBean>> getJiuZhenCardInfo(@Body HashMap<String, String> args);

    //更新就诊人内容(就诊人列表)
    @POST("family/updateCardPatientInfo")
    Observable<BaseResponse<String>> updateJiuZhenCardInfo(@Body HashMap<String, String> args);

    //修改就诊人员
    @POST("family/update")
    Observable<BaseResponse<String>> updateJiuZhenPerson(@Body HashMap<String, String> args);

    //我的收藏（收藏医生）网络问诊
    @POST("follow/list")
    Observable<BaseResponse<PageBean<List<DoctorBean>>>> getMyCollectionListForConsultOnline(@Body HashMap<String, String> args);

    //根据关键词搜索科室、医生
    @POST("reg/getReservationListByKeyWord")
    Observable<BaseResponse<DepartmentBeanList_DoctorBeanList>> searchDepartmentAndDoctorByKeyword(@Body HashMap<String, String> args);


}
