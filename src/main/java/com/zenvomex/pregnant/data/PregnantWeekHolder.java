/*
 * Builds a list of 40 consecutive seven-day weeks from a last-period date, and formats the weeks
 * and days elapsed from that date to a given time. The constructor and refreshWeekHolder both run
 * initWeekHolder. It records the current time, creates a PregnantDateHelper from the date as
 * passed, then rebuilds the week list from a clamped copy of the date. calculatePregnantedWeekDay
 * and save read the date held by the PregnantDateHelper, not the clamped field.
 */
package com.zenvomex.pregnant.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;

import java.util.ArrayList;
import java.util.Date;

public class PregnantWeekHolder {
	private long mToday = -1;
	private long mEmmeniaDate = -1;
	private PregnantDateHelper dateHelper;
	private ArrayList<MyWeek> mPregnantWeeks = new ArrayList<MyWeek>();

	public PregnantWeekHolder(long emmeniaDate) {
		initWeekHolder(emmeniaDate);
	}	
	
	public long getToday() {
		return mToday;
	}
	
	public PregnantDateHelper getPregnantDateHelper() {
		return dateHelper;
	}	
	
	private void initWeekHolder(long emmeniaDate)
    {
    	mToday = System.currentTimeMillis();
    	mEmmeniaDate = emmeniaDate;
    	
    	dateHelper = new PregnantDateHelper(emmeniaDate);
    	initWeeks();
    }
	
	public void refreshWeekHolder(long emmeniaDate) {
    	initWeekHolder(emmeniaDate);
	}
    
    private void initWeeks() {
    	long today = System.currentTimeMillis();
    	// 280 days in milliseconds is 24,192,000,000. The l suffix makes the product long, which
    	// int could not hold. A date older than that becomes exactly 280 days ago, and a future
    	// date becomes now.
    	long earlyDate = 280l * 24 * 3600 * 1000;
    	
    	if (mEmmeniaDate < today - earlyDate)
    		mEmmeniaDate = today - earlyDate;
    	
    	if (mEmmeniaDate > today)
    		mEmmeniaDate = today;
    	
    	Date myDate = new Date(mEmmeniaDate);
    	// Date.getYear counts from 1900 and getMonth is zero-based, so they are converted to a
    	// calendar year and a 1-based month.
    	MyDate nextDate = new MyDate(myDate.getYear()+1900,myDate.getMonth()+1,myDate.getDate());
    	MyDate start = null;
    	
    	/**
    	 * 以下代码每次都需要执行
    	 */
    	CalendarUtilHelper clHelper = CalendarUtilHelper.GetInstance();
    	if (mPregnantWeeks != null)
    		mPregnantWeeks.clear();
    	
    	// Runs 280 daily steps. When i%7 is 0, the current day becomes the week's start. When i%7
    	// is 6, week i/7 is added, ending on that day. For example, i=6 adds week 0 covering days
    	// 0 to 6, so indexes run from 0 to 39.
    	for(int i=0;i<40*7;i++) {
    		if (mPregnantWeeks != null) {
	    		if (i%7==0) {
	    			start = nextDate;
	    		} else if (i%7==6) {
	    			MyWeek week = new MyWeek(i/7,start,nextDate);
	    			mPregnantWeeks.add(week);
	    		}
    		}
    		
    		nextDate = clHelper.getNextDate(nextDate.getYear(), nextDate.getMonth(), nextDate.getDate());
    	}    	
    	
    }
    
    /**
     * Returns null for an index outside 0 to size-1.
     */
    public MyWeek getPregnantWeek(int weekIndex) {
    	if (weekIndex>=0 && weekIndex < mPregnantWeeks.size())
    		return mPregnantWeeks.get(weekIndex);
    	return null;
    }
    
	public String calculatePregnantedWeekDay(Context context, long time) {
		DateTimeHelper emmeniaDate = new DateTimeHelper(dateHelper.mEmmeniaDate);
		DateTimeHelper startDate = new DateTimeHelper(time);
		
		long month = CalendarUtilHelper.daysBetweenDates(emmeniaDate.getYear(), 
			emmeniaDate.getMonth()+1, emmeniaDate.getDay(),
			startDate.getYear(), startDate.getMonth()+1, startDate.getDay());

		// The day count is split into whole weeks and the remaining days; for example, 17 days
		// gives week 2, day 3.
		int week = (int)(month / 7);
		int day = (int)(month - week * 7);
		
		return context.getString(R.string.pregnant_weekday_index, week, day);
	}    

	public void save(SharedPreferences p) {
		SharedPreferences.Editor editor = p.edit();
		// commit writes synchronously; its boolean result is ignored.
		editor.putLong("emmenia_date", dateHelper.mEmmeniaDate);
		editor.commit();
	}	
}
