/*
 * Talks to the WeChat open SDK for login authorization, insurance payment and mini program launch.
 * Each public call creates and registers an IWXAPI for the fixed app id, stops with a toast when
 * WeChat is not installed, then sends one request. Login and insurance payment first store the
 * callback statically on WXEntryActivity so the response can be handed back; the mini program
 * launch sets no callback.
 */
package com.britelin.zhujiang.utils.share;

import android.app.Activity;

import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放平台：授权登录、拉起小程序、医保支付
 * 除小程序外，结果都由微信回调到 {@link WXEntryActivity}，再交给传入的 callback
 */
public class ShareUtils {

    /**
     * 微信开放平台 AppID，须与 WXEntryActivity 中注册的一致
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static IWXAPI obtainWXAPI(Activity activity) {
        // The third argument turns on signature checking of the WeChat client, and registerApp is
        // needed before any request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    private static boolean checkWXAppInstalled(IWXAPI api) {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            return false;
        }
        return true;
    }

    /**
     * 微信授权登录，获取 code（结果为 SendAuth.Resp）
     */
    public static void getWXLoginAuthCode(Activity activity, WXEntryActivity.WXEntryActivityCallback callback) {
        IWXAPI api = obtainWXAPI(activity);
        if (!checkWXAppInstalled(api)) {
            return;
        }
        // Stored only after the install check passes, so a failed check leaves any earlier
        // callback in place; it is set before sendReq so the response finds it.
        WXEntryActivity.setWxPayResultCallback(callback);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the scope that reads user info; state is echoed back in the
        // response and can be compared to match it to this request.
        req.scope = "snsapi_userinfo";
        req.state = "zhujiang_wx_login";
        api.sendReq(req);
    }

    /**
     * 微信医保支付，directUrl 为服务器返回的医保支付链接（结果为 WXPayInsurance.Resp，type 22）
     */
    public static void startWechatPayInsurance(Activity activity, String directUrl, WXEntryActivity.WXEntryActivityCallback callback) {
        IWXAPI api = obtainWXAPI(activity);
        if (!checkWXAppInstalled(api)) {
            return;
        }
        WXEntryActivity.setWxPayResultCallback(callback);
        WXPayInsurance.Req req = new WXPayInsurance.Req();
        req.url = directUrl;
        api.sendReq(req);
    }

    /**
     * 打开微信小程序（正式版）
     *
     * @param userName 小程序原始 id（gh_ 开头）
     */
    public static void jumpToWxMiniProgram(Activity activity, String userName) {
        IWXAPI api = obtainWXAPI(activity);
        if (!checkWXAppInstalled(api)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // Always opens the release build of the mini program, never a trial or development build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
