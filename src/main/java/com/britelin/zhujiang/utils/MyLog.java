/*
 * Thin wrappers over android.util.Log at debug, info and error level that print only while the
 * build flag LOG_DEBUG is true.
 */
package com.britelin.zhujiang.utils;

import android.util.Log;

import com.britelin.zhujiang.BuildConfig;

/**
 * 日志，只在 LOG_DEBUG 打开时输出
 */
public class MyLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
