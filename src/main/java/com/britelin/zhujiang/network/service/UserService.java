/*
 * Declares the Retrofit POST calls for login by password or by verify code, registration, password
 * reset, phone change and fetching the user profile. Each is returned as an RxJava Observable of
 * the wrapped reply.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.UserInfo;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserService {

    /**
     * 用户登录，使用手机号和密码
     */
    @POST("user/login")
    Observable<BaseResponse<String>> loginByPhoneAndPassword(@Body HashMap<String, String> params);

    /**
     * 用户登录，使用手机号和验证码
     */
    @POST("user/codeLogin")
    Observable<BaseResponse<String>> loginByPhoneAndVerifyCode(@Body HashMap<String, String> params);

    /**
     * 用户注册
     */
    @POST("user/register")
    Observable<BaseResponse<String>> register(@Body HashMap<String, String> params);

    /**
     * 重置密码
     */
    @POST("user/resetPassword")
    Observable<BaseResponse<String>> resetPassword(@Body HashMap<String, String> params);

    /**
     * 用户修改手机号
     */
    @POST("user/change")
    Observable<BaseResponse<String>> changePhone(@Body HashMap<String, String> params);

    /**
     * Posts with no body and, unlike the other calls here, returns its data typed as UserInfo
     * rather than a string.
     */
    @POST("user/userInfo")
    Observable<BaseResponse<UserInfo>> getUserInfo();
}
