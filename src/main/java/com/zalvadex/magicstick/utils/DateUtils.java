/*
 * Formats epoch milliseconds, the current time and durations into text in several fixed patterns,
 * and turns a 年/月/日-style date string into a relative label. Each method builds its own
 * SimpleDateFormat, which uses the device's default time zone and locale, so no formatter instance
 * is shared between threads. The two duration helpers do their own arithmetic and pad fields with
 * MillionsToString or String.format.
 */
package com.zalvadex.magicstick.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Passing a long to format(Object) boxes it to a Long; DateFormat accepts a Number and treats it
 * as milliseconds since the epoch.
 */
@SuppressWarnings("boxing")
public class DateUtils {

    public static String getCurrentDate() {
        long currentTimeMillis = System.currentTimeMillis();//获取当前时间（long）
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return shortDateFormat.format(currentTimeMillis);
    }

    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves back one calendar day, across month and year boundaries too.
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return shortDateFormat.format(yesterday);
    }

    public static String formatDate(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(ms);
    }

    public static String formatDateChinese(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(ms);
    }

    public static String formatChineseDate(long ms) {
        // Same pattern as formatDateChinese, so both give identical output for the same input.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(ms);
    }

    public static String describeRelativeDate(String date) {
        Calendar calendar = Calendar.getInstance();
        //今天：
        Date currentTime = calendar.getTime();
        // Matching below is plain string equality, so the caller's date must use this exact
        // pattern, zero padding included.
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(currentTime);
        //昨天
        calendar.add(Calendar.DATE, -1);
        Date yesterdayTime = calendar.getTime();
        String yesterday = new SimpleDateFormat("yyyy年MM月dd日").format(yesterdayTime);
        //前天
        calendar.add(Calendar.DATE, -1);
        Date twoDays = calendar.getTime();
        String twoDaysAgo = new SimpleDateFormat("yyyy年MM月dd日").format(twoDays);
        //大前天
        calendar.add(Calendar.DATE, -1);
        Date threeDays = calendar.getTime();
        String threeDaysAgo = new SimpleDateFormat("yyyy年MM月dd日").format(threeDays);
        if (today.equals(date)) {
            return "今天";
        } else if (yesterday.equals(date)) {
            return "昨天";
        } else if (twoDaysAgo.equals(date)) {
            return "2天前";
        } else if (threeDaysAgo.equals(date)) {
            return "3天前";
        } else {
            // For older dates, the part before the first 年 is dropped, leaving month and day; an
            // input with no 年 comes back unchanged.
            if (date.split("年").length > 1) {
                return date.split("年")[1];
            } else {
                return date.split("年")[0];
            }
        }
    }

    public static String getCurrentDateTime() {
        long currentTimeMillis = System.currentTimeMillis();//获取当前时间（long）
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return shortDateFormat.format(currentTimeMillis);
    }

    public static String formatDateTime(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(ms);
    }

    public static String formatChineseDateTime(long ms) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return formatter.format(ms);
    }

    public static String getCurrentChineseDateTime() {
        Date now = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(now);
    }

    public static String getCurrentTime() {
        Date now = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("HH:mm:ss").format(now);
    }

    /**
     * 以紀錄5分36秒来说
     *
     * @param day 秒数
     * @return 00:05:36
     */
    public static String formatDuration(long day) {
        // The argument counts seconds; under 60 only the seconds field is filled, so 7 gives
        // 00:00:07.
        String times = "00:00:" + MillionsToString(day);
        if (day >= 60L) {
            // From 60 seconds up: 336 gives min 5 and second 36, so 00:05:36.
            long second = day % 60L;
            long min = day / 60L;
            times = "00:" + MillionsToString(min) + ":" + MillionsToString(second);
            // Past an hour, minutes are recomputed modulo 60: 3725 gives hour 1, minute 62 % 60 =
            // 2 and second 5, so 01:02:05.
            if (min >= 60) {
                min = day / 60L % 60L;
                long hour = day / 60L / 60L;
                times = MillionsToString(hour) + ":" + MillionsToString(min) + ":" + MillionsToString(second);
            }
        }
        return times;
    }

    public static String MillionsToString(long time) {
        String timeStr = "";
        // Values under 10 get one leading zero; larger ones print as they are, so 125 hours prints
        // three digits.
        if (time < 10L) {
            timeStr = "0" + time;
        } else {
            timeStr = time + "";
        }
        return timeStr;
    }

    public static String getCurrentCompactTimestamp() {
        long currentTimeMillis = System.currentTimeMillis();//获取当前时间（long）
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return shortDateFormat.format(currentTimeMillis);
    }

    /**
     * 将毫秒转化成时、分、秒
     *
     * @param duration 毫秒转化成（00:00）
     */
    public static String formatMillisDuration(long duration) {
        // Works in milliseconds: 3,723,000 gives hour 1, minute 2 and second 3, so 01:02:03.
        int minute = (int) ((duration % (1000 * 60 * 60)) / (1000 * 60));
        int second = (int) ((duration % (1000 * 60)) / 1000);
        int hour = (int) (duration / (1000 * 3600));
        // Under an hour the hour field is dropped, so 125,000 ms gives 02:05.
        return hour == 0 ? String.format("%02d:%02d", minute, second) : String.format("%02d:%02d:%02d", hour, minute, second);
    }

}
