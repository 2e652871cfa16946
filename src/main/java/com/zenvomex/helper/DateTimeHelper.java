/*
 * Formats and parses dates through shared static formatters with fixed patterns, and maps weekday
 * numbers to string resources. It also wraps one mutable Date that is read and changed through
 * java.util.Date accessors. Formatting overloads accept either a Date or epoch milliseconds, and
 * the two parsers that use formatters return null rather than throwing when the text doesn't
 * match. Instance getters follow Date's conventions, adding 1900 to the year but keeping months
 * zero-based, while the three-argument constructor takes a one-based month.
 */
package com.zenvomex.helper;

import android.content.Context;
import android.util.Log;

import com.dratatec.pregnant.fortyweeks.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {
    private static final String TAG = "DateTimeHelper";
    /**
     * Formatters built without a Locale use the default locale and time zone in effect when they
     * are created.
     */
    private static DateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyyMMdd");

    private static DateFormat dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd");

    private static DateFormat dateMMDD = new SimpleDateFormat("MM-dd");

    private static DateFormat dateFormatWithoutDayTime = new SimpleDateFormat("yyyy-MM");
    private static DateFormat dateFormatFileWithoutDayTime = new SimpleDateFormat("yyyy_MM");

    private static DateFormat dateFormatHHmm = new SimpleDateFormat("HH:mm");

    private static DateFormat dateFormatHHmmss = new SimpleDateFormat("HH:mm:ss");

    private static DateFormat dateFormatYYYYMMDDHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String[] monthsEn = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug",
            "Sep", "Oct", "Nov", "Dec"};

    /**
     * Used to convert Twitter date strings into Date objects
     */
    public static final DateFormat TWITTER_DATE_FORMATTER = new SimpleDateFormat(
            "E MMM d HH:mm:ss Z yyyy", Locale.US);

    /**
     * Locale.US keeps English day and month abbreviations parseable whatever the device language.
     * This pattern expects a comma after the weekday and the day before the month.
     */
    public static final DateFormat TWITTER_SEARCH_API_DATE_FORMATTER = new SimpleDateFormat(
            "E, d MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Minute-precision pattern in the default locale.
     */
    public static final DateFormat AGO_FULL_DATE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    /**
     * Expects Calendar constants, from Calendar.SUNDAY (1) to Calendar.SATURDAY (7); any other
     * value gives an empty string.
     */
    public static String getChineseWeek2(Context ctx, int week) {
        String retValue = "";
        switch (week) {
            case Calendar.SUNDAY:
                retValue = ctx.getString(R.string.SUNDAY);
                break;
            case Calendar.MONDAY:
                retValue = ctx.getString(R.string.MONDAY);
                break;
            case Calendar.TUESDAY:
                retValue = ctx.getString(R.string.TUESDAY);
                break;
            case Calendar.WEDNESDAY:
                retValue = ctx.getString(R.string.WEDNESDAY);
                break;
            case Calendar.THURSDAY:
                retValue = ctx.getString(R.string.THURSDAY);
                break;
            case Calendar.FRIDAY:
                retValue = ctx.getString(R.string.FRIDAY);
                break;
            case Calendar.SATURDAY:
                retValue = ctx.getString(R.string.SATURDAY);
                break;
        }
        return retValue;
    }

    /**
     * Expects 0 to 6, the range getWeek returns. A value outside it comes back as its decimal
     * text, so 7 gives "7", and the guard means no value reaches the final empty return.
     */
    public static String getChineseWeek(Context ctx, int week) {
        if (week < 0 || week > 6) {
            return "" + week;
        }

        switch (week) {
            case 0:
                return ctx.getString(R.string.chinese_week_0);
            case 1:
                return ctx.getString(R.string.chinese_week_1);
            case 2:
                return ctx.getString(R.string.chinese_week_2);
            case 3:
                return ctx.getString(R.string.chinese_week_3);
            case 4:
                return ctx.getString(R.string.chinese_week_4);
            case 5:
                return ctx.getString(R.string.chinese_week_5);
            case 6:
                return ctx.getString(R.string.chinese_week_6);
        }

        return "";
    }

    public static String formatYYYYMMDDHHmmss(long time) {
        return dateFormatYYYYMMDDHHmmss.format(new Date(time));
    }

    public static String formatDateYYYYMMdd(Date date) {
        return dateFormatYYYYMMDD.format(date);
    }

    public static String formatTimeHHMM(Date date) {
        return dateFormatHHmm.format(date);
    }

    public static String formatTimeHHMM(long time) {
        return dateFormatHHmm.format(new Date(time));
    }

    public static String formatTimeHHmmss(Date date) {
        return dateFormatHHmmss.format(date);
    }

    public static String formatTimeHHmmss(long time) {
        // Passes the long directly. DateFormat.format(Object) treats a Number as epoch
        // milliseconds, so the output matches the Date overload.
        return dateFormatHHmmss.format(time);
    }

    public static String formatDateMM_dd(Date date) {
        return dateMMDD.format(date);
    }

    public static String formatDateMM_dd(long time) {
        return dateMMDD.format(new Date(time));
    }

    public static String formatDateYYYY_MM_dd(Date date) {
        return dateFormatWithoutTime.format(date);
    }

    public static String formatDateYYYY_MM_dd(long time) {
        return dateFormatWithoutTime.format(new Date(time));
    }

    public static String formatDateYYYY_MM(Date date) {
        return dateFormatWithoutDayTime.format(date);
    }

    public static String formatDateYYYY_MM(long time) {
        return dateFormatWithoutDayTime.format(new Date(time));
    }

    public static String formatFileDateYYYY_MM(long time) {
        return dateFormatFileWithoutDayTime.format(new Date(time));
    }

    public static final Date parseDateTime(String dateString) {
        try {
            LogHelper.LogW(TAG, String.format("in parseDateTime, dateString=%s",dateString));
            // Expects weekday, month abbreviation, day, time, numeric zone and then year. A
            // mismatch returns null instead of throwing.
            return TWITTER_DATE_FORMATTER.parse(dateString);
        } catch (ParseException e) {
            LogHelper.LogW(TAG, "Could not parse Twitter date string: " + dateString);
            return null;
        }
    }

    public static final Date parseDateTimeFromSqlite(String dateString) {
            return null;
    }

    public static final Date parseSearchApiDateTime(String dateString) {
        try {
            // Uses the same return-null-on-failure rule as parseDateTime, but logs the failure
            // through android.util.Log.
            return TWITTER_SEARCH_API_DATE_FORMATTER.parse(dateString);
        } catch (ParseException e) {
            Log.w(TAG, "Could not parse Twitter search date string: " + dateString);
            return null;
        }
    }

    /**
     * Backing Date; every getter and setter reads or changes it in place.
     */
    Date mDate;

    public DateTimeHelper() {
        mDate = new Date();
    }

    public DateTimeHelper(long time) {
        mDate = new Date(time);
    }

    public DateTimeHelper(Date date) {
        // Keeps the caller's Date by reference, so the setters here also change the caller's
        // object.
        mDate = date;
    }

    public DateTimeHelper(int year, int month, int day) {
        // Date counts years from 1900 and months from zero, so month 1 here becomes Date month 0.
        // An overflowing day rolls into the next month.
        mDate = new Date(year - 1900, month - 1, day);
    }

    public void setTime(long time) {
        mDate.setTime(time);
    }

    public int getYear() {
        return mDate.getYear() + 1900;
    }

    public void setYear(int year) {
        mDate.setYear(year - 1900);
    }

    /**
     * Zero-based, unlike the constructor's month argument, so January is 0.
     */
    public int getMonth() {
        return mDate.getMonth();
    }

    /**
     * Takes a zero-based month. Date normalizes out-of-range values, so 12 moves to January of the
     * next year.
     */
    public void setMonth(int month) {
        mDate.setMonth(month);
    }

    public int getDay() {
        return mDate.getDate();
    }

    /**
     * Day of the week, from 0 (Sunday) to 6 (Saturday), which is the input range of
     * getChineseWeek.
     */
    public int getWeek() {
        return mDate.getDay();
    }

    /**
     * Out-of-range values roll over, so 0 becomes the last day of the previous month.
     */
    public void setDay(int d) {
        mDate.setDate(d);
    }

    public int getHour() {
        return mDate.getHours();
    }

    public void setHour(int h) {
        mDate.setHours(h);
    }

    public int getMinute() {
        return mDate.getMinutes();
    }

    public void setMinute(int m) {
        mDate.setMinutes(m);
    }

    public int getSecond() {
        return mDate.getSeconds();
    }

    public void setSecond(int s) {
        mDate.setSeconds(s);
    }

    public long getTime() {
        return mDate.getTime();
    }

    public Date getDate() {
        // Returns the live backing object, so changes to it show up in this helper.
        return mDate;
    }

    /**
     * 获取当前时间的毫秒数
     */
    public static long getNowTime() {
        /** 取得系统时间 */
        Date date = Calendar.getInstance().getTime();
        return date.getTime();
    }
}
