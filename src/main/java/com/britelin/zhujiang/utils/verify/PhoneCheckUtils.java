/*
 * Tests a string against a mainland-China mobile pattern; null is rejected rather than throwing.
 */
package com.britelin.zhujiang.utils.verify;

/**
 * 手机号校验
 */
public class PhoneCheckUtils {

    /**
     * 是否为中国大陆手机号：11 位，1 开头，第二位 3-9
     */
    public static boolean isPhoneLegal(String phone) {
        if (phone == null) {
            return false;
        }
        return phone.matches("^1[3-9]\\d{9}$");
    }
}
