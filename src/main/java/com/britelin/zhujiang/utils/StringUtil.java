/*
 * Lenient number parsing and trimming: each converter trims its input, tries the strict parser and
 * returns 0 instead of throwing, and the int and long versions also accept decimal text by parsing
 * it as a double and truncating.
 */
package com.britelin.zhujiang.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 转 double，为空或不是数字时返回 0
     */
    public static double toDouble(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 转 int，为空或不是数字时返回 0（"3.0" 这类小数取整数部分）
     */
    public static int toInt(String s) {
        if (s == null) {
            return 0;
        }
        String value = s.trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero and clamps out-of-range values, e.g. "3.9" gives
                // 3, "-3.9" gives -3 and "1e10" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * 转 long，为空或不是数字时返回 0
     */
    public static long toLong(String s) {
        if (s == null) {
            return 0;
        }
        String value = s.trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * 去除头尾空白（含全角空格、不换行空格、换行），null 返回 ""
     */
    public static String trimHeadTail(String s) {
        if (s == null) {
            return "";
        }
        // In Java regex, \s does not match the ideographic space U+3000 or the no-break space
        // U+00A0, so both are listed explicitly; spaces inside the string are kept.
        return s.replaceAll("^[\\s\\u3000\\u00A0]+|[\\s\\u3000\\u00A0]+$", "");
    }
}
