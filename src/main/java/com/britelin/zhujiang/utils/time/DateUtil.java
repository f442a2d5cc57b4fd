/*
 * Converts between server date strings, Date objects and millisecond timestamps, and derives
 * weekdays, days of month, dates some months back, whole-day differences and H:M:S durations. All
 * parsing and formatting goes through a freshly built strict SimpleDateFormat in the China locale,
 * which falls back to each method's default pattern when none is given. Failed parses come back as
 * 0, -1 or "" rather than as exceptions. Weekdays run from 1 for Monday to 7 for Sunday, and
 * appointment text is built from the date, its weekday and a time range.
 */
package com.britelin.zhujiang.utils.time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间工具
 * 服务器的时间格式为 "yyyy-MM-dd HH:mm:ss"，日期格式为 "yyyy-MM-dd"；pattern 传 null 时使用各方法说明的默认格式
 */
public class DateUtil {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Indexed by the weekday number minus one, so Monday (1) maps to index 0.
     */
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private static SimpleDateFormat obtainFormat(String pattern, String defaultPattern) {
        // SimpleDateFormat 不是线程安全的（倒计时在 Timer 线程里调用），每次新建
        SimpleDateFormat format = new SimpleDateFormat(TextUtils.isEmpty(pattern) ? defaultPattern : pattern, Locale.CHINA);
        // Strict parsing rejects out-of-range fields such as a 30th of February instead of rolling
        // them into March.
        format.setLenient(false);
        return format;
    }

    private static Date parse(String time, String pattern, String defaultPattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // Parsing starts at the beginning and ignores trailing text, so a date-time string
            // read with "yyyy-MM-dd" still yields its day.
            return obtainFormat(pattern, defaultPattern).parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 时间字符串转时间戳（毫秒），解析失败返回 0
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd HH:mm:ss"
     */
    public static long parseTimeToTimestamp(String time, String pattern) {
        Date date = parse(time, pattern, PATTERN_DATE_TIME);
        // On failure this returns 0, which is also the value of the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    /**
     * 时间戳（毫秒）转时间字符串
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd HH:mm:ss"
     */
    public static String parseTimestampToTime(long timestamp, String pattern) {
        // No time zone is set on the format, so the device's default zone is used.
        return obtainFormat(pattern, PATTERN_DATE_TIME).format(new Date(timestamp));
    }

    /**
     * 按 pattern 格式化日期
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static String getFormatTimeByDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return obtainFormat(pattern, PATTERN_DATE).format(date);
    }

    /**
     * 今天
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static String getCurrentDate(String pattern) {
        return getFormatTimeByDate(new Date(), pattern);
    }

    /**
     * 三个月前的今天
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static String getCurrentDate_BeforeThreeMonths(String pattern) {
        return getCurrentDateBeforeMonths(3, pattern);
    }

    /**
     * 半年（六个月）前的今天
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static String getCurrentDate_BeforeOneHalfYear(String pattern) {
        return getCurrentDateBeforeMonths(6, pattern);
    }

    /**
     * 一年前的今天
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static String getCurrentDate_BeforeOneYear(String pattern) {
        return getCurrentDateBeforeMonths(12, pattern);
    }

    private static String getCurrentDateBeforeMonths(int months, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day when the target month is shorter, e.g. the 31st minus 3 months
        // landing in February gives the 28th or 29th.
        calendar.add(Calendar.MONTH, -months);
        return getFormatTimeByDate(calendar.getTime(), pattern);
    }

    /**
     * 星期几：1-7 分别为周一到周日，解析失败返回 -1
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static int getWeekInt(String date, String pattern) {
        Date d = parse(date, pattern, PATTERN_DATE);
        if (d == null) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 周日为 1
        // Calendar counts Sunday 1 to Saturday 7, so Monday (2) becomes 1 and Sunday becomes 7.
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }

    /**
     * 星期几："周一" ... "周日"，解析失败返回 ""
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static String getWeek(String date, String pattern) {
        int week = getWeekInt(date, pattern);
        // -1 is the only failure value and every success is 1 to 7, so the array index always
        // stays in range.
        return week == -1 ? "" : WEEK_NAMES[week - 1];
    }

    /**
     * 几号（月中的第几天），解析失败返回 -1
     *
     * @param pattern 为 null 时按 "yyyy-MM-dd"
     */
    public static int getDay_int(String date, String pattern) {
        Date d = parse(date, pattern, PATTERN_DATE);
        if (d == null) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * date2 比 date1 晚几天（按日历日计算，不看时分秒），date2 在前时为负数
     */
    public static int differentDays(Date date1, Date date2) {
        // Neither date may be null, since setTime reads from it.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // Comparing calendar days rather than millisecond gaps means 23:59 and 00:01 the next day
        // count as 1 day apart, and 00:01 to 23:59 on one day counts as 0.
        return (int) (toLocalEpochDay(calendar2) - toLocalEpochDay(calendar1));
    }

    private static long toLocalEpochDay(Calendar calendar) {
        // 用当地时间的年月日在 UTC 下重建，避免时区和夏令时影响
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Midnight UTC is an exact multiple of a day, so this division has no remainder, even for
        // days before 1970, where the count is negative.
        return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    /**
     * 时间戳（毫秒）加上若干秒
     */
    public static long getTimePlus(long timestamp, int seconds) {
        // 1000L forces long arithmetic, so a large seconds value does not overflow int before the
        // addition.
        return timestamp + seconds * 1000L;
    }

    /**
     * 时长（毫秒）转 "HH:mm:ss"，小于 0 按 0 处理
     */
    public static String parseSecondsToHMS(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        // e.g. 3,725,000 ms is 3725 s, giving 01:02:05; hours do not wrap at 24, so 90,000 s gives
        // 25:00:00.
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 预约就诊时间："yyyy-MM-dd 周X HH:mm-HH:mm"
     *
     * @param beginTime 就诊日期 + 空格 + 开始时间，如 "2020-03-15 08:00"
     * @param endTime   结束时间，如 "08:30"
     */
    public static String getAppointmentFullTime(String beginTime, String endTime) {
        String begin = beginTime == null ? "" : beginTime.trim();
        String end = endTime == null ? "" : endTime.trim();
        String date = begin;
        String time = "";
        // Only the first space splits the date from the time; without a space the whole string is
        // taken as the date and the time stays empty.
        int index = begin.indexOf(' ');
        if (index > 0) {
            date = begin.substring(0, index);
            time = begin.substring(index + 1).trim();
        }
        StringBuilder sb = new StringBuilder(date);
        // An unparseable date gives an empty weekday, which is simply left out.
        String week = getWeek(date, PATTERN_DATE);
        if (!TextUtils.isEmpty(week)) {
            sb.append(" ").append(week);
        }
        // e.g. begin "<date> 08:00" with end "08:30" gives the date, its weekday name, then "
        // 08:00-08:30"; with no begin time but an end, a space is followed directly by "-08:30".
        if (!TextUtils.isEmpty(time) || !TextUtils.isEmpty(end)) {
            sb.append(" ").append(time);
            if (!TextUtils.isEmpty(end)) {
                sb.append("-").append(end);
            }
        }
        return sb.toString();
    }
}
