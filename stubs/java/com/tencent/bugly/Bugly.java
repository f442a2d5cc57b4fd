package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's entry point (crash reporting and upgrades). The served crashreport_upgrade jar can't
 * run on the JVM that Robolectric runs (its class files carry no stack map frames and fail verification), and its
 * server can't be had: this plain stand-in only records that the app started it.
 */
public class Bugly {

    private static String appId;

    /**
     * Unlike Bugly, this stub starts no reporting and ignores context and isDebug.
     */
    public static synchronized void init(Context context, String appId, boolean isDebug) {
        Bugly.appId = appId;
    }

    public static synchronized boolean isInitialized() {
        return appId != null;
    }
}
