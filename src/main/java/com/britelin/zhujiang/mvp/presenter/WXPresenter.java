/*
 * Sends a WeChat login authorization code, together with the app id, secret and OAuth grant type,
 * to the access-token endpoint through the shared Retrofit WXService. The request is subscribed on
 * the IO scheduler, and the response is delivered to the caller's observer on the Android main
 * thread.
 */
package com.britelin.zhujiang.mvp.presenter;

import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.WXService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 微信开放平台接口
 */
public class WXPresenter {

    // 通过 code 获取 access_token（同时返回 openid）
    private static final String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * 用微信授权登录得到的 code 换取 access_token / openid，结果在主线程回调
     */
    public void getAccessToken(String appId, String secret, String code, CustomObserver<Object> observer) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("secret", secret);
        map.put("code", code);
        // This fixed OAuth 2.0 grant type tells the endpoint that the request swaps an
        // authorization code.
        map.put("grant_type", "authorization_code");
        RetrofitManager.getServices(WXService.class).getAccessToken(URL_ACCESS_TOKEN, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
