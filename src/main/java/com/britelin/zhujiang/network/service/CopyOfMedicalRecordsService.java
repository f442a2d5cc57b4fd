/*
 * Declares the Retrofit endpoints for requesting copies of medical records and listing past
 * requests, each returning an RxJava Observable that posts when subscribed and emits one
 * BaseResponse.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsRecordBean;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsSubmitResultBean;
import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsUploadBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * apply sends a typed CopyOfMedicalRecordsUploadBean as the body, while the record list takes a
 * HashMap and returns an unpaged List.
 */
public interface CopyOfMedicalRecordsService {
    //申请病历复印(病历复印)
    @POST("copyRecord/copyRecordOrder")
    Observable<BaseResponse<CopyOfMedicalRecordsSubmitResultBean>> apply(@Body CopyOfMedicalRecordsUploadBean args);

    //复印记录列表信息(病历复印)
    @POST("copyRecord/copyRecordList")
    Observable<BaseResponse<List<CopyOfMedicalRecordsRecordBean>>> getCopyOfMedicalRecordsRecord(@Body HashMap<String, String> args);


}
