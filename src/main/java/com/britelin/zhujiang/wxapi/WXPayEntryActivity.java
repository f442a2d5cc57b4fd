/*
 * Starts a WeChat payment from intent extras and also receives its result. onCreate reads the
 * extras into fields, creates and registers the API with the app ID, and offers the intent to
 * handleIntent. If the SDK does not claim it, startCallWXApp checks WeChat support and sends a
 * PayReq built from those fields. Results come back through handleIntent in onCreate or
 * onNewIntent. onResp then reports pay responses to the static callback and finishes. Before
 * starting the activity, callers set the callback and put the extras under the BUNDLE_KEY_* names.
 */
package com.britelin.zhujiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

/**
 * 微信支付返回页面回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    public interface WXPayResultCallback {
        /**
         * 支付成功
         */
        void onPaySucceed();

        /**
         * 支付失败
         * @param errCode 错误码
         * @param errStr 错误描述
         */
        void onPayFailed(int errCode, String errStr);
    }

    /**
     * Static, so it is shared across instances and kept until replaced. Only responses of the pay
     * command type reach it.
     */
    private static WXPayResultCallback wxPayResultCallback;

    public static void setWxPayResultCallback(WXPayResultCallback wxPayResultCallback) {
        WXPayEntryActivity.wxPayResultCallback = wxPayResultCallback;
    }

    /**
     * The only pay type startCallWXApp accepts. A missing extra reads as 0 from getInt and gets
     * the error toast.
     */
    public static final int PAY_TYPE_WEIXIN = 1;

    public static final String BUNDLE_KEY_PAY_TYPE = "pay_type";
    public static final String BUNDLE_KEY_PARTNER_ID = "partner_id";
    public static final String BUNDLE_KEY_PREPAY_ID = "prepay_id";
    public static final String BUNDLE_KEY_NONCE_STR = "nonce_str";
    public static final String BUNDLE_KEY_APP_ID = "app_id";
    public static final String BUNDLE_KEY_SIGN = "sign";
    public static final String BUNDLE_KEY_TIME_STAMP = "timestamp";
    public static final String BUNDLE_KEY_PACKAGE = "package";

    private IWXAPI api;

    private int mBundlePayType;
    private String mBundlePartnerId;
    private String mBundlePrepayId;
    private String mBundleNonceStr;
    private String mBundleTimestamp;
    private String mBundleSign;
    private String mBundleAppId;
    private String mBundlePackage;

    /**
     * Missing keys leave the strings null and the pay type 0. The app ID falls back to the
     * built-in value when it is null or empty, so createWXAPI and registerApp always get a
     * non-empty ID.
     */
    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBundlePayType = bundle.getInt(BUNDLE_KEY_PAY_TYPE);
            mBundlePartnerId = bundle.getString(BUNDLE_KEY_PARTNER_ID);
            mBundlePrepayId = bundle.getString(BUNDLE_KEY_PREPAY_ID);
            mBundleNonceStr = bundle.getString(BUNDLE_KEY_NONCE_STR);
            mBundleTimestamp = bundle.getString(BUNDLE_KEY_TIME_STAMP);
            mBundleSign = bundle.getString(BUNDLE_KEY_SIGN);
            mBundleAppId = bundle.getString(BUNDLE_KEY_APP_ID);
            mBundlePackage = bundle.getString(BUNDLE_KEY_PACKAGE);
        }

        if (TextUtils.isEmpty(mBundleAppId)) {
            mBundleAppId = "YOUR_WECHAT_APP_ID";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG,"onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG,"onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG,"onRestart");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG,"onCreate");
        loadBundle();

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);

        api = WXAPIFactory.createWXAPI(this, mBundleAppId, true);
        api.registerApp(mBundleAppId);
        // An incoming result intent is handled here. Only when none was handled does
        // startCallWXApp build a request from this intent's extras.
        boolean handled = api.handleIntent(getIntent(), this);

        // Sends SDK log output to MyLog at error level, with a tag suffix for each level and both
        // strings joined into one message.
        api.setLogImpl(new ILog() {
            @Override
            public void v(String s, String s1) {
                MyLog.e("bbbbbbbbbb_v", "s:" + s + ",s1:" + s1);
            }

            @Override
            public void d(String s, String s1) {
                MyLog.e("bbbbbbbbbb_d", "s:" + s + ",s1:" + s1);
            }

            @Override
            public void i(String s, String s1) {
                MyLog.e("bbbbbbbbbb_i", "s:" + s + ",s1:" + s1);
            }

            @Override
            public void w(String s, String s1) {
                MyLog.e("bbbbbbbbbb_w", "s:" + s + ",s1:" + s1);
            }

            @Override
            public void e(String s, String s1) {
                MyLog.e("bbbbbbbbbb_e", "s:" + s + ",s1:" + s1);
            }
        });

        if (!handled) {
            startCallWXApp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // The return value is ignored here, so an intent the SDK does not recognize leaves the
        // activity open.
        api.handleIntent(intent, this);

        Log.e(TAG,"onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        // Only logs the request's transaction field; requests get no other handling.
        MyLog.d("okhttp", "onPayFinish, errCode = " + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        MyLog.d("okhttp", "onPayFinish, errCode = " + resp.errCode + ",msg:" + resp.errStr);
        // 5：微信支付的返回
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than ERR_OK, including a user cancel, goes to onPayFailed with the
            // SDK's code and message.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (wxPayResultCallback != null) {
                    wxPayResultCallback.onPaySucceed();
                }
            } else {
                if (wxPayResultCallback != null) {
                    wxPayResultCallback.onPayFailed(resp.errCode, resp.errStr);
                }
            }
        }
        // Runs for every response, so non-pay responses close the activity without reaching the
        // callback.
        finish();

    }

    private void startCallWXApp() {
        // 支持支付的最低微信SDK版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

        // On this path the activity is not finished and stays open behind the toast.
        if (!isPaySupported) {
            ToastUtil.showToast("微信没有安装或者版本太低");
            return;
        }

        // Copies the loaded fields into the request as they are; none of them is checked for null
        // or empty.
        if (mBundlePayType == PAY_TYPE_WEIXIN) {
            PayReq req = new PayReq();
            req.appId = mBundleAppId;       // 公众账号ID
            req.partnerId =  mBundlePartnerId;  // 商户号
            req.prepayId =  mBundlePrepayId;    // 预支付交易会话ID
            req.packageValue = mBundlePackage;
            req.nonceStr = mBundleNonceStr;
            req.timeStamp =  mBundleTimestamp;
            req.sign = mBundleSign;   //签名
            // The result of sendReq is ignored, and the activity stays open until onResp finishes
            // it.
            api.sendReq(req);

        } else {
            // As with the version check, only a toast is shown, and the activity is not finished.
            ToastUtil.showToast("参数有误，支付类型错误");
        }
    }
}
