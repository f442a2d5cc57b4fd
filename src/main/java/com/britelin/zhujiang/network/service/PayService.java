/*
 * Declares the Retrofit endpoints for payment: available channels, making a payment, polling its
 * status, recharge history and parameters, appointment payment, and the medical-insurance steps of
 * finding unpaid orders, paying and cancelling. Each returns an RxJava Observable that posts when
 * subscribed and emits one BaseResponse around the parsed payload.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.MedicalInsuranceCancelResultBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PayByMedicalInsuranceResultBean;
import com.britelin.zhujiang.mvp.bean.PayParameterBean;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.bean.UnpaidMedicalInsuranceBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * getPayStatus, recharge and appointment all parse PayParameterBean, so a field change in that
 * bean affects how all three are read; only the recharge record list is paged.
 */
public interface PayService {

    /**
     * 获取支付方式列表
     *
     * @param args
     * @return
     */
    @POST("payment/getPayChannel")
    Observable<BaseResponse<List<PayWayBean>>> getPayChannelList(@Body HashMap<String, String> args);


    /**
     * Unlike every other method here, pay sends a typed PayRequestBean as the body instead of a
     * HashMap of string pairs.
     */
    @POST("payment/pay")
    Observable<BaseResponse<PayResultBean>> pay(@Body PayRequestBean args);

    /**
     * 获取交易状态
     *
     * @return
     */
    @POST("payment/payStatus")
    Observable<BaseResponse<PayParameterBean>> getPayStatus(@Body HashMap<String, String> args);

    /**
     * 获取充值记录
     *
     * @return
     */
    @POST("payment/record")
    Observable<BaseResponse<PageBean<List<RechargeRecordBean>>>> getRechargeRecordList(@Body HashMap<String, String> args);

    /**
     * 获取充值的支付参数
     *
     * @return
     */
    @POST("payment/recharge")
    Observable<BaseResponse<PayParameterBean>> recharge(@Body HashMap<String, String> args);


    /**
     * 提交预约的支付信息给服务器
     */
    @POST("payment/appointment")
    Observable<BaseResponse<PayParameterBean>> appointment(@Body HashMap<String, String> args);

    /**
     * 查询未支付的医保订单
     *
     * @return
     */
    @POST("outpatient/unpaidMedicalInsurance")
    Observable<BaseResponse<List<UnpaidMedicalInsuranceBean>>> getUnpaidMedicalInsurance(@Body HashMap<String, String> args);


    /**
     * 使用医保缴费
     *
     * @return
     */
    @POST("payment/medicalInsurance")
    Observable<BaseResponse<PayByMedicalInsuranceResultBean>> payByMedicalInsurance(@Body HashMap<String, String> args);


    /**
     * 取消(医保)
     *
     * @return
     */
    @POST("payment/medicalInsuranceCancel")
    Observable<BaseResponse<MedicalInsuranceCancelResultBean>> cancelPayByMedicalInsurance(@Body HashMap<String, String> args);

}
