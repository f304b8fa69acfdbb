/*
 * Shared date patterns plus helpers that convert epoch milliseconds or seconds, and yyyyMMdd
 * integers, into display strings. The formatters are public static fields reused by every caller,
 * including AppLogger for its file names and header lines. The helpers that read an int date fall
 * back to a fixed default for non-positive or non-eight-digit input instead of throwing.
 */
package com.valteza.teacher.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述:时间格式工具类
 **/
@SuppressLint("SimpleDateFormat")
public class DateFormats {

    /**
     * Built with the pattern-only constructor, so every formatter uses the device's default locale
     * and time zone.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  //类似2017-07-15
    public static SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //类似2017-07-15 12:02
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); //类似12:02
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日"); //类似07月01日
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //类似2017-07-29 09:22:11
    public static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm"); //类似07月01日 12:02
    public static SimpleDateFormat dotDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");//类似:2017.07.20 23:15
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");//类似:20170720
    public static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");//类似: 2017
    public static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");//类似:2017/07/20 22:00
    public static SimpleDateFormat timeSecondsFormat = new SimpleDateFormat("HH:mm:ss");//类似:22:00:21
    public static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");//类似: 20170731180730
    /**
     * Two-digit seconds field, parsed back to a number by getSecondOfTime.
     */
    public static SimpleDateFormat secondFormat = new SimpleDateFormat("ss");//类似: 30
    public static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");// 类似: 2017年07月31日 18:07
    public static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");//类似: 2017年07月31日
    public static SimpleDateFormat dotMonthDayFormat = new SimpleDateFormat("MM.dd");//类似: 07.31
    public static SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");//类似:07月31日 18:07
    public static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");//类似:2017.07.31
    /**
     * Year and month only, e.g. "2017年07月".
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月");//类似:2017年07月

    /**
     * 86,400,000 milliseconds; the int product fits below 2^31 before being widened to long.
     */
    public static long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * 将字符串转换成int，格式为 yyyyMMdd 显示日期的出生日期转换成20050211形式
     *
     * @return
     */
    public static int birthdayToInt(String Birthday) {
        // Removes every hyphen and parses the rest, e.g. "2005-02-11" gives 20050211; any other
        // non-digit character makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(Birthday.replaceAll("-", ""));
    }

    /**
     * 将int转换成字符串，格式为 yyyyMMdd 显示日期的出生日期转换成2005-02-11形式
     *
     * @return
     */
    public static String birthdayIntToString(int Birthday) {
        StringBuilder sb = new StringBuilder();
        // Zero or negative input returns the default "1990-01-01".
        if (Birthday <= 0) {
            return "1990-01-01";
        }
        String birthdayString = String.valueOf(Birthday);
        String dateString = "";
        // Only eight-digit values are split: 20050211 gives "2005-02-11"; a value such as 1000101
        // (seven digits) gets the default.
        if (birthdayString.length() == 8) {
            dateString = sb.append(birthdayString.substring(0, 4)).append("-")
                    .append(birthdayString.substring(4, 6)).append("-")
                    .append(birthdayString.substring(6, birthdayString.length())).toString();
        } else {
            dateString = "1990-01-01";
        }
        return dateString;
    }

    /**
     * 将long转换成 秒值
     *
     * @return
     */
    public static int getSecondOfTime(long dateLong) {
        // Formats the instant with "ss" and parses it back, giving 0 to 59 in the local time zone.
        return Integer.parseInt(secondFormat.format(new Date(dateLong)));
    }


    /**
     * 将long转换成字符串 yyyy-MM-dd
     *
     * @return
     */
    public static String formatDate(long dateLong) {
        // DateFormat.format(Object) accepts the boxed long as a Number and treats it as
        // milliseconds since the epoch.
        return dateFormat.format(dateLong);
    }


    /**
     * 获取系统当前时间,类似:20170731180730
     *
     * @return
     */
    public static String currentCompactTimestamp() {
        Date currentDate = new Date();
        return compactDateTimeFormat.format(currentDate);
    }

    /**
     * 将int转换成字符串，格式为 yyyyMMdd 显示日期的出生日期转换成2017年02月形式
     *
     * @return
     */
    public static String birthdayToChineseYearMonth(int Birthday) {
        StringBuilder sb = new StringBuilder();
        if (Birthday <= 0) {
            return "1990年01月";
        }
        String birthdayString = String.valueOf(Birthday);
        String dateString = "";
        // 20050211 gives "2005年02月"; the day digits are dropped.
        if (birthdayString.length() == 8) {
            dateString = sb.append(birthdayString.substring(0, 4)).append("年")
                    .append(birthdayString.substring(4, 6)).append("月").toString();
        } else {
            dateString = "1990年01月";
        }
        return dateString;
    }

    /**
     * 将long转换成字符串 str*1000 yyyy/MM/dd HH:mm
     *
     * @param dateLong
     * @return
     */
    public static String formatSlashDateTime(long dateLong) {
        // The argument is in seconds: 1,500,000,000 becomes 1,500,000,000,000 milliseconds before
        // formatting.
        return slashDateTimeFormat.format(new Date(dateLong * 1000));
    }

    /**
     * 获取周几的名称
     *
     * @param week_index
     * @return
     */
    public static String getWeekdayName(int week_index) {
        String week = "";
        // 0 maps to Sunday through 6 to Saturday; any other index returns an empty string.
        switch (week_index) {
            case 0:
                week = "周日";
                break;
            case 1:
                week = "周一";
                break;
            case 2:
                week = "周二";
                break;
            case 3:
                week = "周三";
                break;
            case 4:
                week = "周四";
                break;
            case 5:
                week = "周五";
                break;
            case 6:
                week = "周六";
                break;
        }

        return week;
    }
}
