/*
 * Detects a Huawei/Honor EMUI system, first by reading the hidden ro.build.version.emui system
 * property, then by comparing the manufacturer name without regard to case.
 */
package com.britelin.zhujiang.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 手机机型 / 系统判断
 */
public class ModelUtils {

    /**
     * 是否华为 EMUI 系统
     */
    public static boolean isEMUI() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null
                && ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer));
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // returns null, which isEmpty treats as "not EMUI".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
