/*
 * Derives pregnancy progress from the start date (the last menstrual date): days elapsed,
 * completed weeks, day within the week, days left to a 280-day term, and the expected date. The
 * constructor computes every value once, and none of them changes as time passes.
 * getShowWeekIndex() formats the week and the extra days as a localized string.
 */
package com.zenvomex.pregnant.data;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;

public class PregnantDateHelper {

    long mEmmeniaDate;
    long mPregnantedDays;
    int mPregnantedWeek;
    int mPregnantedWeekDay;
    
    long mPregnantedCountDownDays;
    long mExpectedDate;
    
    public PregnantDateHelper(long date) {
        long current = System.currentTimeMillis();
        // A future or non-positive date is replaced by now, which gives 0 elapsed days, week 0 and
        // day 1.
        if (date > current || date <= 0) {
            date = current;
        }
        mEmmeniaDate = date;
        DateTimeHelper dateHelper = new DateTimeHelper(date);
        DateTimeHelper dateCurHelper = new DateTimeHelper();
        mPregnantedDays = CalendarUtilHelper.daysBetweenDates(dateHelper.getYear(), dateHelper.getMonth() + 1, dateHelper.getDay(), 
                dateCurHelper.getYear(), dateCurHelper.getMonth() + 1, dateCurHelper.getDay());
        if (mPregnantedDays < 0) {
            mPregnantedDays = 0;
        }
        // 45 days gives week 6 and weekday 45 - 42 + 1 = 4, so the weekday runs from 1 to 7. The
        // countdown is then 280 - 45 = 235.
        mPregnantedWeek = (int) (mPregnantedDays / 7);
        mPregnantedWeekDay = (int) ((mPregnantedDays - mPregnantedWeek * 7)) + 1;
    
        mPregnantedCountDownDays = 280 - mPregnantedDays;
        // Adds 280 days in milliseconds to the clamped start date.
        mExpectedDate = date + 280 * 24 * 3600 * 1000L;
    }
    
    /**
     * Weekday 1 means no extra days, so only the week is shown. Otherwise the extra days are
     * weekday - 1, so 45 days shows week 6 and 3 days.
     */
    public String getShowWeekIndex() {
        if (mPregnantedWeekDay <= 7) {
            if (mPregnantedWeekDay - 1 == 0) { // exact week, no extra days
                return PregnantApp.mContext.getString(R.string.week_simple_count, mPregnantedWeek);
            }
            else {
                return PregnantApp.mContext.getString(R.string.week_detail_count, mPregnantedWeek, mPregnantedWeekDay - 1);
            }
        }
        else if (mPregnantedWeekDay <= 300) {
            return PregnantApp.mContext.getString(R.string.week_detail_count, mPregnantedWeek, mPregnantedWeekDay - 1);
        }
        else {
            return PregnantApp.mContext.getString(R.string.too_long_from_expected);
        }
    }
    
    public long getMemmeniaDate() {
        return mEmmeniaDate;
    }
    
    public long getExpectedDate() {
        return mExpectedDate;
    }
    
    public long getPregnantedDays() {
        return mPregnantedDays;
    }
    
    public long getmPregnantedCountDownDays() {
        return mPregnantedCountDownDays;
    }

    public int getPregnantedWeeks() {
        return mPregnantedWeek;
    }
    
    public int getPregnantedWeekDay() {
        return mPregnantedWeekDay;
    }
}
