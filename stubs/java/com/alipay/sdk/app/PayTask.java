/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay's SDK is not served here, and no Alipay app or server can
 * be reached): a billing stand-in that never takes money. payV2 answers resultStatus "6001" (not paid,
 * as when the user leaves the payment) unless a test has called setPaidForTest(true); no start, setting or
 * default makes it pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest;

    /** The activity would host Alipay's payment screen; there is none here. */
    public PayTask(Activity activity) {
    }

    /** For tests only: makes later payV2 calls answer paid ("9000") while true. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Blocking like the real call (run it off the main thread). isShowPayLoading is accepted but there is no
     * payment screen to show.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            // Echoes orderInfo; the real SDK's result is Alipay's signed response instead.
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "paid (test)");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "not paid: Alipay is not available here");
        }
        return result;
    }
}
