/*
 * Declares the Retrofit POST calls that list, add, delete and update a user's receipt addresses,
 * and that set the default one. Each result arrives as an RxJava Observable of the wrapped server
 * reply.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Only the list call sends no body, and it gets typed address beans back. The four calls that
 * change data post a string map and get a plain string as their data.
 */
public interface ReceiptAddressService {

    /**
     * 获取收件地址列表
     */
    @POST("user/address/list")
    Observable<BaseResponse<List<PrescriptionCirculationAddressBean>>> getReceiptAddressList();

    /**
     * 添加收件地址信息
     */
    @POST("user/address/add")
    Observable<BaseResponse<String>> addAReceiptAddress(@Body HashMap<String, String> params);

    /**
     * 删除收件地址信息
     */
    @POST("user/address/delete")
    Observable<BaseResponse<String>> removeAReceiptAddress(@Body HashMap<String, String> params);

    /**
     * 修改收件地址信息
     */
    @POST("user/address/update")
    Observable<BaseResponse<String>> updateAReceiptAddress(@Body HashMap<String, String> params);

    /**
     * 修改默认收件地址信息
     */
    @POST("user/address/defaultAddress")
    Observable<BaseResponse<String>> setDefaultReceiptAddress(@Body HashMap<String, String> params);
}
