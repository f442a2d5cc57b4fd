/*
 * Shows short centered toasts from any thread by posting to the main looper, replacing any toast
 * still showing; init must run first to set the context and handler.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    private static Handler handler;
    private static Context context;
    public static void init(Context c) {
        context = c;
        handler = new Handler(Looper.getMainLooper());
    }
    public static void showToast(final String msg) {
        handler.post(() -> {
            // Cancelling the previous toast first keeps messages from piling up in a queue.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }
}
