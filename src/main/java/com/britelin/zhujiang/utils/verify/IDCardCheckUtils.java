/*
 * Validates 18-digit resident ID numbers and reads the birth date, sex and current age out of
 * their fixed digit positions. isValidatedAllIdCard runs three checks in order (shape by regex,
 * then a real calendar date, then the weighted check digit), and each later check relies on the
 * one before it. The three getters do no validation, so callers must pass a number that already
 * passed that check.
 */
package com.britelin.zhujiang.utils.verify;

import java.util.Calendar;

/**
 * 居民身份证号码（18 位）校验与信息提取
 * 号码结构：6 位地址码 + 8 位出生日期 yyyyMMdd + 3 位顺序码（奇数为男、偶数为女）+ 1 位校验码（ISO 7064 MOD 11-2，可为 X）
 */
public class IDCardCheckUtils {

    /**
     * 前 17 位的加权因子
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 加权和对 11 取余后对应的校验码
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 是否为合法的 18 位身份证号：格式、出生日期、校验码都正确（末位 x 不区分大小写）
     */
    public static boolean isValidatedAllIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lowercase final x pass the regex and match the 'X' in CHECK_CODES.
        String id = idCard.toUpperCase();
        // Everything after this relies on characters 0–16 being digits and the string being
        // exactly 18 long.
        if (!id.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        // Characters 6–13 are the yyyyMMdd birth date.
        if (!isValidBirthday(id.substring(6, 14))) {
            return false;
        }
        // Example: for 440106197811021516 the weighted sum is 226, and 226 % 11 = 6, which selects
        // '6', the last digit, so the number is accepted.
        return getCheckCode(id) == id.charAt(17);
    }

    /**
     * 出生日期 "yyyy-MM-dd"
     */
    public static String getIDCardBirthday(String idCard) {
        // Only leading and trailing spaces are removed; a shorter string makes substring throw.
        String id = idCard.trim();
        return id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
    }

    /**
     * 性别 "1" 男，"2" 女（第 17 位奇数为男，偶数为女）
     */
    public static String getIDCardSex(String idCard) {
        // Index 16 is the last digit of the sequence code; for 440106197811021516 it is '1', which
        // is odd, so the result is "1".
        int code = idCard.trim().charAt(16) - '0';
        return code % 2 == 1 ? "1" : "2";
    }

    /**
     * 周岁（按今天计算）
     */
    public static int getIDCardAge(String idCard) {
        String id = idCard.trim();
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));

        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare against the 01–12 month in the
        // ID.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        // Example: someone born 1978-11-02 is 2024 − 1978 − 1 = 45 on 2024-11-01, and 46 from
        // 2024-11-02 on.
        int age = nowYear - year;
        // 今年的生日还没到
        if (nowMonth < month || (nowMonth == month && nowDay < day)) {
            age--;
        }
        // A birth date later than today would give a negative age, which is clamped to 0.
        return age < 0 ? 0 : age;
    }

    /**
     * Weights each of the first 17 digits, then maps the sum mod 11 to its check character. The
     * caller must already have confirmed those 17 characters are digits.
     */
    private static char getCheckCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /**
     * yyyyMMdd 是否为真实存在、不晚于今天、不早于 1900 年的日期
     */
    private static boolean isValidBirthday(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        // The month and the lower day bound are checked here; the upper day bound depends on the
        // month and is checked below.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        // clear() zeroes the time fields, so the date compared below is midnight of the birthday
        // and today's date counts as not in the future.
        birthday.clear();
        // Day 1 is set first because getActualMaximum must describe the requested month. Setting
        // day 30 in February would let the lenient Calendar roll over into March.
        birthday.set(year, month - 1, 1);
        // Example: 19780230 gives February 1978 with a maximum of 28; 30 > 28, so the date is
        // rejected.
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        return !birthday.after(Calendar.getInstance());
    }
}
