package com.zenvomex.helper;

import android.icu.util.ChineseCalendar;

import com.zenvomex.pregnant.data.MyDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Gregorian day arithmetic and the names of Chinese lunar days and months. Months are 1-based.
 */
public class CalendarUtilHelper {
    private static final String[] LUNAR_NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] LUNAR_DAY_PREFIX = {"初", "十", "廿"};
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private static CalendarUtilHelper sInstance = null;

    private ChineseCalendar mChineseCalendar = new ChineseCalendar();
    /**
     * Whether the day given to the last getChineseDay call is the first of a lunar month.
     */
    private boolean mFirstDayOfMonth = false;

    public static synchronized CalendarUtilHelper GetInstance() {
        if (sInstance == null) {
            sInstance = new CalendarUtilHelper();
        }
        return sInstance;
    }

    /**
     * The lunar day name, e.g. 初一, 十五, 廿三, 三十.
     */
    public synchronized String getChineseDay(int year, int month, int day) {
        int lunarDay = toChinese(year, month, day).get(ChineseCalendar.DAY_OF_MONTH);
        mFirstDayOfMonth = lunarDay == 1;
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay == 30) {
            return "三十";
        }
        return LUNAR_DAY_PREFIX[(lunarDay - 1) / 10] + LUNAR_NUMBERS[(lunarDay - 1) % 10];
    }

    /**
     * The lunar month name, e.g. 正月, 闰四月, 腊月.
     */
    public synchronized String getChineseMonth(int year, int month, int day) {
        ChineseCalendar c = toChinese(year, month, day);
        String leap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return leap + LUNAR_MONTHS[c.get(ChineseCalendar.MONTH)] + "月";
    }

    public synchronized boolean isFirstDayofMonth() {
        return mFirstDayOfMonth;
    }

    private ChineseCalendar toChinese(int year, int month, int day) {
        // Noon keeps the day clear of any time-zone edge.
        mChineseCalendar.setTimeInMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
        return mChineseCalendar;
    }

    public MyDate getNextDate(int year, int month, int day) {
        if (day < daysInGregorianMonth(year, month)) {
            return new MyDate(year, month, day + 1);
        }
        if (month < 12) {
            return new MyDate(year, month + 1, 1);
        }
        return new MyDate(year + 1, 1, 1);
    }

    public MyDate getPreDate(int year, int month, int day) {
        if (day > 1) {
            return new MyDate(year, month, day - 1);
        }
        int preYear = getPreMonthYear(year, month);
        int preMonth = getPreMonthMonth(year, month);
        return new MyDate(preYear, preMonth, daysInGregorianMonth(preYear, preMonth));
    }

    public boolean isLastDayOfMonth(int year, int month, int day) {
        return day == daysInGregorianMonth(year, month);
    }

    /**
     * Days from the first date to the second, negative when the second is earlier.
     */
    public static long daysBetweenDates(int year1, int month1, int day1, int year2, int month2, int day2) {
        return dayNumber(year2, month2, day2) - dayNumber(year1, month1, day1);
    }

    /**
     * A running day count; the year is taken to start in March so February's length comes last.
     */
    private static long dayNumber(int year, int month, int day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        return 365L * year + year / 4 - year / 100 + year / 400 + (153 * (month - 3) + 2) / 5 + day;
    }

    public static int daysInGregorianMonth(int year, int month) {
        if (month == 2 && isGregorianLeapYear(year)) {
            return 29;
        }
        return DAYS_IN_MONTH[month - 1];
    }

    /**
     * Sunday is 1 and Saturday 7, as Calendar.DAY_OF_WEEK.
     */
    public static int dayOfWeek(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).get(Calendar.DAY_OF_WEEK);
    }

    public static int getPreMonthYear(int year, int month) {
        return month == 1 ? year - 1 : year;
    }

    public static int getPreMonthMonth(int year, int month) {
        return month == 1 ? 12 : month - 1;
    }

    public static boolean isGregorianLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
