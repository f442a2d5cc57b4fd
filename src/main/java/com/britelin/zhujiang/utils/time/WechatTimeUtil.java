/*
 * Turns an epoch-millisecond timestamp into a chat-style label by comparing its calendar day and
 * year with the current clock, using the default time zone and locale. format tries the cases
 * narrowest first and hands the timestamp to exactly one handler. Older dates share one builder:
 * handleNotThisYear only prefixes the year to handleThisYear's month, day, period-of-day word and
 * 24-hour time. The hour-range arrays feed that builder, and isIn5Minutes is a standalone
 * comparison of two timestamps.
 */
package com.britelin.zhujiang.utils.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：微信聊天时间算法
 */
public class WechatTimeUtil {

    /**
     * 核心方法：格式化时间，按照微信展现形式
     */
    public static String format(long timeInMills) {
        String resultTime = null;
        // The order matters because isThisYear is also true for today and yesterday, so it must
        // come after them. Yesterday falling in the previous year is caught by isYesterday before
        // the year test, so it still shows as 昨天.
        if (isToday(timeInMills)) {
            resultTime = handleToday(timeInMills);
        } else if (isYesterday(timeInMills)) {
            resultTime = handleYesterday(timeInMills);
        } else if (isThisYear(timeInMills)) {
            resultTime = handleThisYear(timeInMills);
        } else {
            resultTime = handleNotThisYear(timeInMills);
        }
        return resultTime;
    }

    public static boolean isIn5Minutes(long time1, long time2) {
        // Integer division truncates the gap to whole minutes before abs, so argument order
        // doesn't matter. A gap of 5 min 59 s gives 5 and counts as near, while 6 min gives 6 and
        // does not.
        if((Math.abs((time1 - time2) / (1000 * 60)))<=5){
            return true;
        }else{
           return false;
        }
    }

    /**
     * Each pair is a half-open [start, end) hour range, and together they cover hours 0–23 without
     * gaps, so handleThisYear appends one word for every hour. 00 and 06 are octal literals equal
     * to 0 and 6.
     */
    private static final int[] MIDNIGHT_HOURS = new int[]{00, 06};
    private static final int[] EARLY_MORNING_HOURS = new int[]{6, 8};
    private static final int[] MORNING_HOURS = new int[]{8, 11};
    private static final int[] NOON_HOURS = new int[]{11, 14};
    private static final int[] AFTERNOON_HOURS = new int[]{14, 18};
    private static final int[] EVENING_HOURS = new int[]{18, 20};
    private static final int[] NIGHT_HOURS = new int[]{20, 24};

    /**
     * 判断时间是否为今天
     */
    private static boolean isToday(long timeInMillis) {
        // 传入的时间
        Calendar calendarCompare = Calendar.getInstance();
        calendarCompare.setTimeInMillis(timeInMillis);
        int yearCompare = calendarCompare.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence +1. Both sides are shifted alike, so the equality
        // test is unaffected.
        int monthCompare = calendarCompare.get(Calendar.MONTH) + 1;
        int dayCompare = calendarCompare.get(Calendar.DAY_OF_MONTH);

        // 当前时间
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        int yearNow = calendarNow.get(Calendar.YEAR);
        int montNow = calendarNow.get(Calendar.MONTH) + 1;
        int dayNow = calendarNow.get(Calendar.DAY_OF_MONTH);

        boolean isToday = yearCompare == yearNow && monthCompare == montNow && dayCompare == dayNow;
        return isToday;
    }

    /**
     * 判断时间是否为昨天
     */
    private static boolean isYesterday(long timeInMillis) {
        // 传入的时间
        Calendar calendarCompare = Calendar.getInstance();
        calendarCompare.setTimeInMillis(timeInMillis);
        calendarCompare.set(Calendar.HOUR_OF_DAY, 0);
        calendarCompare.set(Calendar.MINUTE, 0);
        calendarCompare.set(Calendar.SECOND, 0);

        // 当前时间
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        calendarNow.set(Calendar.HOUR_OF_DAY, 0);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);

        // Each truncated timestamp divided by milliseconds per day gives a whole day count.
        // Consecutive local days differ by 1, so yesterday gives 1, today 0 and earlier days 2 or
        // more.
        long diff = calendarNow.getTimeInMillis() / (24 * 60 * 60 * 1000) - calendarCompare.getTimeInMillis() / (24 * 60 * 60 * 1000);
        boolean isYesterday = (diff == 1);
        return isYesterday;
    }

    /**
     * 判断是否为今年
     */
    private static boolean isThisYear(long timeInMillis) {
        // 传入的时间
        Calendar calendarCompare = Calendar.getInstance();
        calendarCompare.setTimeInMillis(timeInMillis);

        // 当前时间
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());

        // Only the year field is compared, so any day of the current calendar year matches.
        boolean isThisYear = (calendarCompare.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR));
        return isThisYear;
    }

    /**
     * 处理今天的时间
     */
    private static String handleToday(long timeInMills) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and these
        // methods are static.
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return df.format(new Date(timeInMills));
    }

    /**
     * 处理昨天的时间
     */
    private static String handleYesterday(long timeInMills) {
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return "昨天 "+df.format(new Date(timeInMills));
    }

    /**
     * 处理当年不是今天和昨天的时间
     */
    private static String handleThisYear(long timeInMills) {
        // 传入的时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        StringBuilder sb = new StringBuilder();
        sb.append(month);
        sb.append("月");
        sb.append(day);
        sb.append("日");
        // A bound equal to the next range's start falls into the next range. For example, hour 14
        // fails NOON_HOURS (14 < 14 is false) and matches AFTERNOON_HOURS, giving 下午. A 14:30
        // timestamp then ends with 下午14:30 after the month and day.
        if (hour >= MIDNIGHT_HOURS[0] && hour < MIDNIGHT_HOURS[1]) {
            sb.append("凌晨");
        } else if (hour >= EARLY_MORNING_HOURS[0] && hour < EARLY_MORNING_HOURS[1]) {
            sb.append("早上");
        } else if (hour >= MORNING_HOURS[0] && hour < MORNING_HOURS[1]) {
            sb.append("上午");
        } else if (hour >= NOON_HOURS[0] && hour < NOON_HOURS[1]) {
            sb.append("中午");
        } else if (hour >= AFTERNOON_HOURS[0] && hour < AFTERNOON_HOURS[1]) {
            sb.append("下午");
        } else if (hour >= EVENING_HOURS[0] && hour < EVENING_HOURS[1]) {
            sb.append("傍晚");
        } else if (hour >= NIGHT_HOURS[0] && hour < NIGHT_HOURS[1]) {
            sb.append("晚上");
        }
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sb.append(df.format(new Date(timeInMills)));
        return sb.toString();
    }

    /**
     * 处理不是今年的时间
     */
    private static String handleNotThisYear(long timeInMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        int year = calendar.get(Calendar.YEAR);
        // Reuses the this-year text, so the result is the year, 年, then the same month, day,
        // period word and time.
        return year + "年" + handleThisYear(timeInMills);
    }

}
