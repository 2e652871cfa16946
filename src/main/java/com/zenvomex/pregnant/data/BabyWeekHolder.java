/*
 * Holds a baby's birthday and derives from it an age helper and, when asked, 48 back-to-back
 * calendar periods. The constructor checks the birthday against the current time. A positive value
 * that is not in the future is kept and gets a BabyAgeHelper. Any other value is reset to -1 with
 * no helper, and the periods then start from today instead. initWeeks fills the list that
 * getBabyWeek reads by index, and save writes the checked birthday to preferences.
 */
package com.zenvomex.pregnant.data;

import android.content.SharedPreferences;

import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;

import java.util.ArrayList;

public class BabyWeekHolder {

	private BabyAgeHelper babyAgeHelper = null;	
	private ArrayList<MyWeek> mBabyWeeks = new ArrayList<MyWeek>();
	/**
	 * Wall-clock milliseconds taken once at construction and never refreshed.
	 */
	private long mToday = -1;
	private long birthday = -1;	
	
	public BabyWeekHolder(long day,boolean need_weeks){
		initWeekHoler(day, need_weeks);
	}
	
	public long getToday(){
		return mToday;
	}
	
	public boolean hasValidBirthday(){
		return birthday > 0;
	}
	
	public long getBirthday(){
		return birthday;
	}
	
	public BabyAgeHelper getBabyAgeHelper(){
		return babyAgeHelper;
	}
	
	/**
	 * Requires hasValidBirthday(); when the birthday was rejected, babyAgeHelper is null.
	 */
	public MyAge getBabyAge(){
		return babyAgeHelper.getBabyAge();
	}
	
	/**
	 * Periods are indexed 0 to 47 when they were built; any other index, or no periods at all,
	 * gives null.
	 */
	public MyWeek getBabyWeek(int weekIndex){
		if(weekIndex >= 0 && weekIndex < mBabyWeeks.size()){
			return mBabyWeeks.get(weekIndex);
		}
		return null;
	}
	
	private void initWeekHoler(long day,boolean need_weeks){
		mToday = System.currentTimeMillis();
		birthday = day;
		if(birthday > 0 && birthday <= mToday){		
			babyAgeHelper = new 
			BabyAgeHelper(birthday);
			
			if(need_weeks){
				initWeeks(birthday);
			}
		}else{			
			birthday = -1;
			babyAgeHelper = null;
			
			if(need_weeks){
				initWeeks(mToday);		
			}		
		}
	}
	
	private void initWeeks(long today)
	{
		DateTimeHelper dateTimeHelper = new DateTimeHelper(today);
		CalendarUtilHelper calendarUtil = CalendarUtilHelper.GetInstance();
		
		if(mBabyWeeks != null){
			mBabyWeeks.clear();
		}

		MyDate todayDate = new MyDate(dateTimeHelper.getYear(), 
				dateTimeHelper.getMonth()+1, dateTimeHelper.getDay());
		// The starting day-of-month stays fixed for the whole run, so each group of four periods
		// covers one month counted from that day.
		int nMainWeekDay = todayDate.getDate();
		MyDate endDate = null;
		for(int i=0;i<48;i++ )
		{
			// every fourth week stretches to the end of the calendar month
			if((i%4)==3){
				endDate = todayDate;
				while(true){
					endDate = calendarUtil.getNextDate(
							endDate.getYear(), endDate.getMonth(), endDate.getDate());
					int daysInMonth = CalendarUtilHelper.daysInGregorianMonth(
							endDate.getYear(), endDate.getMonth());
					// Example from Jan 10: periods 0 to 2 are Jan 10–16, 17–23 and 24–30. Period 3
					// starts Jan 31 and steps forward until it reaches Feb 10, then moves back one
					// day, so it ends Feb 9. If a month has fewer days than the starting day (day
					// 31 reaching February), the period ends on that month's last day instead.
					if(daysInMonth < nMainWeekDay){
						if(calendarUtil.isLastDayOfMonth(
								endDate.getYear(), endDate.getMonth(), endDate.getDate())){
							mBabyWeeks.add(new MyWeek(i, todayDate, endDate));
							break;
						}		
					}else if(endDate.getDate() == nMainWeekDay){
						endDate = calendarUtil.getPreDate(
								endDate.getYear(), endDate.getMonth(), endDate.getDate());
						mBabyWeeks.add(new MyWeek(i, todayDate, endDate));
						break;
					}
				}
			}else{
				endDate = todayDate;
				// Six forward steps give a seven-day span that includes the start date.
				for(int j=0;j<6;j++){
					endDate = calendarUtil.getNextDate(
							endDate.getYear(), endDate.getMonth(), endDate.getDate());
				}
				mBabyWeeks.add(new MyWeek(i, todayDate, endDate));
			}
			
			// The next period starts the day after this one ends, so periods neither overlap nor
			// leave gaps.
			todayDate = calendarUtil.getNextDate(
					endDate.getYear(), endDate.getMonth(), endDate.getDate());
		}
	}
	
	public void save(SharedPreferences prefrences){
		SharedPreferences.Editor editor =  prefrences.edit();
		// Stores -1 when the birthday was rejected at construction.
		editor.putLong("baby_birthday", birthday );
		editor.commit();		
	}
	
}
