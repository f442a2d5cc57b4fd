/*
 * Starts a WeChat app payment indirectly: the result callback is stored statically on
 * WXPayEntryActivity, and each payment field of the request bean is copied into an Intent that
 * opens that activity with the WeChat pay type.
 */
package com.britelin.zhujiang.utils.pay;

import android.app.Activity;
import android.content.Intent;

import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;

/**
 * 微信 App 支付：把支付参数交给 {@link WXPayEntryActivity}，由它拉起微信支付，结果回调到 callback
 */
public class WXPayUtil {

    public static void startWechatPay(Activity activity, WXPayRequestBean bean, WXPayEntryActivity.WXPayResultCallback callback) {
        // Set before the activity starts so it is in place when the result returns; a later
        // payment replaces it, and bean must be non-null since every getter is called on it.
        WXPayEntryActivity.setWxPayResultCallback(callback);

        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_PAY_TYPE, WXPayEntryActivity.PAY_TYPE_WEIXIN);
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_APP_ID, bean.getAppId());
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_PARTNER_ID, bean.getPartnerId());
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_PREPAY_ID, bean.getPrepayId());
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_NONCE_STR, bean.getNonceStr());
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_TIME_STAMP, bean.getTimeStamp());
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_PACKAGE, bean.getPackageValue());
        intent.putExtra(WXPayEntryActivity.BUNDLE_KEY_SIGN, bean.getSign());
        activity.startActivity(intent);
    }
}
