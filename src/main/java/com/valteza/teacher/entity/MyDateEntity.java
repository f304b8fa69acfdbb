/*
 * Builds the hour and minute choices of a one-day time picker around a Date, plus the title and
 * year shown above it. The Date constructors call initData, whose hour list starts at the date's
 * own hour, with "立即发布" added first when the date is today. The three-argument constructor lists
 * all 24 hours instead. setCurrentTime or setEndTime then finds hIndex and mIndex by looking up
 * the formatted hour and minute in those lists. getTimeByIndex turns chosen indices back into
 * milliseconds. The Date is held by reference and setCurrentTime changes it in place.
 */
package com.valteza.teacher.entity;

import android.util.Log;

import com.valteza.teacher.util.DateFormats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDateEntity implements Serializable {

    private static final long serialVersionUID = -714162187559771311L;
    private List<String> hours;
    private List<String> minutes;
    private String title;
    private String year;
    private Date date;
    private boolean isToday = false;
    private int hIndex, mIndex;

    /**
     * 获取指定时间
     */
    public MyDateEntity(long time) {
        date = new Date(time);
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        initData();
    }

    /**
     * 构造方法，初始化数据
     */
    public MyDateEntity(Date currentDate) {
        this.date = currentDate;
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        initData();
    }

    /**
     * Lists every hour from 00点 to 23点 and never sets isToday, so getTimeByIndex always parses the
     * chosen hour and never returns the current time.
     */
    public MyDateEntity(long timeStamp, boolean isEndTime) {
        date = new Date(timeStamp);
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        year = DateFormats.yearFormat.format(date);
        title = DateFormats.monthDayFormat.format(date) + DateFormats.getWeekdayName(date.getDay());
        initEndTime();
    }

    private void initData() {
        year = DateFormats.yearFormat.format(date);
        String currentDate = DateFormats.compactDateFormat.format(date);
        String curSys = DateFormats.compactDateFormat.format(new Date());
        // Only the day part is compared, so any time on today's date counts as today; the extra
        // "立即发布" entry shifts every hour index on today by one.
        if (currentDate.equalsIgnoreCase(curSys)) {//今天
            isToday = true;
            title = "今日";
            hours.clear();
            minutes.clear();
            hours.add("立即发布");
        } else {
            isToday = false;
            String time = DateFormats.monthDayFormat.format(date) + DateFormats.getWeekdayName(date.getDay());
            title = time;
            hours.clear();
            minutes.clear();
        }
        initHours();
        initMinutes();
    }

    private void initEndTime() {
        for (int i = 0; i < 24; i++) {
            String h = i + "";
            if (h.length() == 1) {
                h = "0" + h;
            }
            h = h + "点";
            hours.add(h);
        }
        initMinutes();
    }

    /**
     * 初始化小时
     */
    private void initHours() {
        int curDateHour = date.getHours();
        int curDateMinute = date.getMinutes();
        // Example: at 14:20 count is 10 and the list runs 14点 to 23点; at 14:57 the i == 0 step is
        // skipped, so it runs 15点 to 23点.
        int count = 24 - curDateHour;
        for (int i = 0; i < count; i++) {
            if (curDateMinute >= 55 && i == 0) {
                continue;
            }
            String h = (curDateHour + i) + "";
            if (h.length() == 1) {
                h = "0" + h;
            }
            h = h + "点";
            hours.add(h);
        }
    }

    private void initMinutes() {
        // Twelve entries, 00分 to 55分; index i always stands for minute i * 5.
        for (int i = 0; i < 12; i++) {
            String m = (i * 5) + "";
            if (m.length() == 1) {
                m = "0" + m;
            }
            m = m + "分";
            minutes.add(m);
        }
    }

    /**
     * indexOf gives -1 when the string is missing, such as a minute that is not a multiple of
     * five, or an hour dropped by initHours.
     */
    private void setTimeIndex() {
        String h = date.getHours() + "";
        if (h.length() == 1) {
            h = "0" + h;
        }
        h = h + "点";
        String m = date.getMinutes() + "";
        if (m.length() == 1) {
            m = "0" + m;
        }
        m = m + "分";
        hIndex = hours.indexOf(h);
        mIndex = minutes.indexOf(m);
    }

    public Date getData() {
        return date;
    }

    public Date getDate() {
        return date;
    }

    public List<String> getHours() {
        return hours;
    }

    public List<String> getMinutes() {
        return minutes;
    }

    /**
     * 获取固定索引对应的时间
     */
    public long getTimeByIndex(int hIndex, int mIndex) {
        long timeStamp = 0;
        try {
            // On today, hour index 0 is the "立即发布" entry, so the result is the current time rather
            // than a parsed value.
            if (isToday && hIndex == 0) {
                timeStamp = System.currentTimeMillis();
            } else {
                String timeStr = DateFormats.compactDateFormat.format(date);
                // substring(0, 2) keeps the two digits before 点 or 分; hours "09点" and minutes
                // "35分" append "093500" to the compact date string before parsing.
                timeStr += hours.get(hIndex).substring(0, 2) + minutes.get(mIndex).substring(0, 2) + "00";
                Date d = DateFormats.compactDateTimeFormat.parse(timeStr);
                timeStamp = d.getTime();
            }
        } catch (Exception e) {
            Log.i("Leo", getClass() + "error_1:" + e.toString());
            timeStamp = System.currentTimeMillis();
        }
        return timeStamp;
    }

    public String getTimeStamp() {
        return DateFormats.chineseDateTimeFormat.format(date);
    }

    /**
     * 获取时间字符串
     */
    public String getTimeString() {
        String time = DateFormats.monthDayFormat.format(date) + DateFormats.getWeekdayName(date.getDay());
        time += " " + DateFormats.timeFormat.format(date);
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public int gethIndex() {
        return hIndex;
    }

    public int getmIndex() {
        return mIndex;
    }

    public boolean isToday() {
        return isToday;
    }

    /**
     * 初始化当前时间，分钟进位到5
     */
    public void setCurrentTime() {
        // Moves the time forward to a minute ending in 5 or 0 (skew always equals tmp). Examples:
        // minute 37 gives skew 7 and adds 3, giving 40; minute 32 adds 3, giving 35; minute 30
        // adds 5, giving 35; minute 35 adds 0.
        int minute = date.getMinutes();
        int tmp = minute % 10;
        int basicData = minute - tmp;
        int skew = minute - basicData;
        int addM;
        if (skew > 5) {
            addM = 10 - skew;
        } else {
            addM = 5 - skew;
        }
        long time = date.getTime();
        time += (addM * 60 * 1000);
        // Changes the Date object itself, which is the same instance given to the Date constructor
        // or to setData.
        date.setTime(time);
        // The indices are looked up after the shift, so they match the rounded minute.
        setTimeIndex();
    }

    /**
     * Replaces only the date; title, year and the hour and minute lists keep the values built for
     * the earlier date.
     */
    public void setData(Date currentDate) {
        this.date = currentDate;
    }

    /**
     * Unlike setCurrentTime it does not move the date, so a minute that is not a multiple of five
     * gives mIndex -1.
     */
    public void setEndTime() {
        setTimeIndex();
    }

    public void setHours(List<String> hours) {
        this.hours = hours;
    }

    public void setMinutes(List<String> minutes) {
        this.minutes = minutes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
