/*
 * Runs an Alipay app payment through a small builder. with() binds the activity, payInfo() and
 * callback() store the signed order string and listener, and start() copies them, calls the
 * blocking payV2 on a new thread and posts the outcome to the main thread. Success is decided only
 * by resultStatus "9000"; any other status, a null result or an exception is reported as failure.
 */
package com.britelin.zhujiang.utils.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.britelin.zhujiang.utils.MyLog;

import java.util.Map;

/**
 * 支付宝 App 支付
 * AliPayUtil.with(activity).payInfo(orderInfo).callback(callback).start();
 */
public class AliPayUtil {

    private static final String TAG = AliPayUtil.class.getSimpleName();

    /**
     * 支付成功的 resultStatus
     */
    private static final String RESULT_STATUS_SUCCEED = "9000";

    public interface Callback {
        /**
         * 支付成功
         */
        void onPaySucceed();

        /**
         * 支付失败（含用户取消）
         */
        void onPayFailed();
    }

    private final Activity activity;
    private String payInfo;
    private Callback callback;

    private AliPayUtil(Activity activity) {
        this.activity = activity;
    }

    public static AliPayUtil with(Activity activity) {
        return new AliPayUtil(activity);
    }

    /**
     * 服务器返回的订单信息（已签名的 orderInfo）
     */
    public AliPayUtil payInfo(String payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    public AliPayUtil callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 发起支付：payV2 是阻塞调用，放到子线程；结果切回主线程回调
     */
    public void start() {
        // Values are copied before the thread starts, so changing payInfo or callback after
        // start() does not affect this payment.
        final String orderInfo = payInfo;
        final Callback payCallback = callback;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call spawns its own thread, so calling start() twice starts two payments.
        new Thread(() -> {
            boolean isSucceed = false;
            try {
                PayTask payTask = new PayTask(activity);
                // The second argument asks the SDK to show its loading UI while it works.
                Map<String, String> result = payTask.payV2(orderInfo, true);
                MyLog.e(TAG, "支付宝支付结果：" + result);
                isSucceed = result != null && RESULT_STATUS_SUCCEED.equals(result.get("resultStatus"));
            } catch (Exception e) {
                MyLog.e(TAG, "支付宝支付异常：" + e.getMessage());
            }
            // The lambda can only capture an effectively final variable, and isSucceed is
            // reassigned, hence this copy.
            final boolean succeed = isSucceed;
            mainHandler.post(() -> {
                // A null callback only skips the notification; the payment itself still runs.
                if (payCallback == null) {
                    return;
                }
                if (succeed) {
                    payCallback.onPaySucceed();
                } else {
                    payCallback.onPayFailed();
                }
            });
        }).start();
    }
}
