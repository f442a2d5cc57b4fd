/*
 * Wraps one shared Gson instance; parsing is guarded so null, empty or malformed JSON logs the
 * error and yields null instead of throwing, while serialization passes straight through.
 */
package com.britelin.zhujiang.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 工具
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * json 转对象，json 为空或解析失败时返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            MyLog.e("GsonUtil", "fromJson失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 对象转 json
     */
    public static String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }
}
