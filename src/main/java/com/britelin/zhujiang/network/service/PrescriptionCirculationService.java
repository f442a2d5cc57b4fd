/*
 * Declares the Retrofit endpoints for prescription circulation: visit records, prescription and
 * pickup orders, item and order details, payment confirmation and payment, the paper prescription,
 * switching an order to self pickup, logistics tracking, delivery fees and receipt confirmation.
 * Every method posts a HashMap of string arguments and returns an RxJava Observable that sends the
 * request when subscribed and emits one BaseResponse. Visit records, prescription orders and
 * express orders are paged through PageBean; item details are a plain List, and the rest are
 * single objects or Strings.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationDrugOrderBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationExpressBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationLogisticsTrackingBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationPayBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionItemBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionOrderDetailBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths span four prefixes: outpat/presc for records, orders and the paper prescription,
 * outpatient/ for prePay, payment/ for pay and the delivery fee, and express/ for tracking and
 * receipt confirmation. prePay returns the same PayWayOutBean as HomeService.preRegConfirm, so
 * that bean serves both flows.
 */
public interface PrescriptionCirculationService {
    //就诊记录查询(处方流转)
    @POST("outpat/presc/visitRecord")
    Observable<BaseResponse<PageBean<List<PrescriptionCirculationBean>>>> getVisitRecordList(@Body HashMap<String, String> args);

    //处方订单列表(处方流转)
    @POST("outpat/presc/orderList")
    Observable<BaseResponse<PageBean<List<PrescriptionCirculationDrugOrderBean>>>> getPrescriptionOrderList(@Body HashMap<String, String> args);

    //处方明细(处方流转)
    @POST("outpat/presc/prescItemDetail")
    Observable<BaseResponse<List<PrescriptionItemBean>>> getPrescriptionItemDetail(@Body HashMap<String, String> args);

    //取药订单列表(处方流转)
    @POST("outpat/presc/expressList")
    Observable<BaseResponse<PageBean<List<PrescriptionCirculationExpressBean>>>> getExpressOrderList(@Body HashMap<String, String> args);

    //处方支付前确认(处方流转)
    @POST("outpatient/preRecipelConfirm")
    Observable<BaseResponse<PayWayOutBean>> prePay(@Body HashMap<String, String> args);

    //处方支付(处方流转)
    @POST("payment/recipel")
    Observable<BaseResponse<PrescriptionCirculationPayBean>> pay(@Body HashMap<String, String> args);

    //获取处方纸质版(处方流转)
    @POST("outpat/presc/getPrescribePaperInfo")
    Observable<BaseResponse<String>> getPrescriptionPaper(@Body HashMap<String, String> args);

    //订单状态变更为自取(处方流转)
    @POST("outpat/presc/self")
    Observable<BaseResponse<String>> takeBySelf(@Body HashMap<String, String> args);

    //获取处方订单明细(处方流转)
    @POST("outpat/presc/orderDetail")
    Observable<BaseResponse<PrescriptionOrderDetailBean>> getPrescriptionOrderDetail(@Body HashMap<String, String> args);

    //获取物流信息(处方流转)
    @POST("express/poll")
    Observable<BaseResponse<PrescriptionCirculationLogisticsTrackingBean>> getLogisticsTracking(@Body HashMap<String, String> args);

    //生成费用信息(物流跟踪)
    @POST("payment/expressFee")
    Observable<BaseResponse<String>> getExpressFeeList(@Body HashMap<String, String> args);

    //确认收货(物流跟踪)
    @POST("express/confirm")
    Observable<BaseResponse<String>> confirmReceipt(@Body HashMap<String, String> args);
}
