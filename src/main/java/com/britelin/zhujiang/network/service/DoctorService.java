package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service for the doctor directory. getDepartmentInfo posts to the same path as
 * HomeService.getHospitalDepartmentList, and both parse the reply as DepartmentBean objects.
 */
public interface DoctorService {
    //查询全部医生(医生列表)
    @POST("information/getHosDoctor")
    Observable<BaseResponse<List<DoctorBean>>> getAllDoctorList(@Body HashMap<String, String> args);

    //查询科室信息(医生列表)
    @POST("information/getHosDept")
    Observable<BaseResponse<List<DepartmentBean>>> getDepartmentInfo(@Body HashMap<String, String> args);
}
