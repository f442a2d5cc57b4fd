/*
 * Receives intents from the WeChat SDK and hands them to the SDK handler, which reports back
 * through onReq or onResp. onResp maps the response error code to a short Chinese message, shows
 * it as a toast unless the next toast was turned off, passes the raw response to a static
 * callback, and then finishes. The callback, the toast switch and the creation timestamp are
 * static, so every instance shares them. A second launch within 300 ms of the previous one closes
 * at once.
 */
package com.britelin.zhujiang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信sdk接收页面，sdk回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Shared by all instances and kept until replaced; onResp passes it the raw response, whatever
     * the error code.
     */
    private static WXEntryActivityCallback callback;
    /**
     * A one-shot switch: onResp sets it back to true after every response, so
     * setIsShowToastWhenCallOnResp(false) hides the toast for the next response only.
     */
    private static boolean isShowToastWhenCallOnResp = true;

    public static void setWxPayResultCallback(WXEntryActivityCallback callback) {
        WXEntryActivity.callback = callback;
    }

    public static void setIsShowToastWhenCallOnResp(boolean isShowToast) {
        isShowToastWhenCallOnResp = isShowToast;
    }

    private IWXAPI iwxapi;
    //记录上一次创建的时间，以过滤掉onCreate瞬间进入的重复流程
    private static long timeOfCreatingThisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The timestamp starts at 0, so the first launch always passes. If a previous instance was
        // created at t=1000 and this one at t=1200, the gap is 200 < 300, and this one closes
        // without handling its intent.
        if (System.currentTimeMillis() - timeOfCreatingThisActivity < 300) {
            finish();
            return;
        }
        timeOfCreatingThisActivity = System.currentTimeMillis();

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        Log.e(TAG,"onCreate");
        try {
            // When handleIntent returns false, the intent carries no SDK message and the activity
            // closes. An exception is only printed, and the activity stays open.
            if (!iwxapi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG,"onPause");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy");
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent before it is handed to the SDK.
        this.setIntent(intent);
        iwxapi.handleIntent(intent, this);

        Log.e(TAG,"onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq，type=" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "onResp，errorCode:" + baseResp.errCode + ",errorMsg:" + baseResp.errStr + ",type:" + baseResp.getType());

        String result;
        // Codes -1 and -3 share the failure text, and any code outside 0 to -6 gets the default
        // text.
        switch (baseResp.errCode) {
            case 0:
                result = "成功";
                break;
            case -1:
                result = "失败";
                break;
            case -2:
                result = "取消";
                break;
            case -3:
                result = "失败";
                break;
            case -4:
                result = "被拒绝";
                break;
            case -5:
                result = "不支持的错误类型";
                break;
            case -6:
                result = "BAN";
                break;
            default:
                result = "发送返回";
                break;
        }

        if (isShowToastWhenCallOnResp) {
            ToastUtil.showToast(result);
        }
        isShowToastWhenCallOnResp = true;

        if (callback != null) {
            callback.onResult(baseResp);
        }

        // Runs whatever the error code, and whether or not a callback is set.
        finish();
    }

    public interface WXEntryActivityCallback {
        void onResult(BaseResp baseResp);
    }

}
