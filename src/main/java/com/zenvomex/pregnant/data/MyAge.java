/*
 * Holds a baby's age split into years, months and days, plus total days and weeks. getBabyAgeStr
 * turns these into display text using string resources from the application instance.
 */
package com.zenvomex.pregnant.data;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;

public class MyAge {
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int totalDays = 0;
	private int totalWeeks = 0;
	private int monthWeeks = 0;
	private boolean isBirthday = false;
	
	public MyAge(){
		
	}
	
	public MyAge(int year, int month, int day, int totalDays, int totalWeeks){
		this.year = year;
		this.month = month;
		this.day = day;
		this.totalDays = totalDays;
		this.totalWeeks = totalWeeks;
	}
	public int getYear() {
		return year;
	}
	public int getMonth() {
		return month;
	}
	public int getDay() {
		return day;
	}
	public int getTotalDays() {
		return totalDays;
	}
	public int getTotalWeeks() {
		return totalWeeks;
	}
	public boolean getIsBirthday(){
		return isBirthday;
	}
	public void setYear(int year){
		this.year = year;
	}
	public void setMonth(int month){
		this.month = month;
	}
	public void setDay(int day){
		this.day = day;
	}
	public void setTotalDays(int totalDays){
		this.totalDays = totalDays;
	}
	public void setTotalWeeks(int totalWeeks){
		this.totalWeeks = totalWeeks;
	}
	public void setIsBirthday(boolean isBirthday){
		this.isBirthday = isBirthday;
	}
	/**
	 * Under one year, zero total days gives the begin text. Otherwise it gives the hint text, then
	 * the month part only if months > 0 and the day part only if days > 0, so 0y 0m 5d gives hint
	 * plus day part. From one year on, an exact year (months and days both 0) uses the birthday
	 * text with the year, else years and months are formatted and days are dropped, so 2y 3m 10d
	 * uses 2 and 3.
	 */
	public String getBabyAgeStr(){
		String ageStr = "";
		
		if(getYear() < 1){
			if(getTotalDays() == 0){
				ageStr += PregnantApp.getAppInstance().getString(R.string.baby_age_begin);
			}else{
				ageStr += PregnantApp.getAppInstance().getString(R.string.baby_age_hint);
				if(getMonth() > 0){
					ageStr += PregnantApp.getAppInstance().getString(R.string.baby_age_month_hint, getMonth());
				}
				if(getDay() > 0){
					ageStr += PregnantApp.getAppInstance().getString(R.string.baby_age_day_hint, getDay());
				}
			}
		}else{
			if(getMonth() == 0 && getDay() == 0){
				ageStr = PregnantApp.getAppInstance().getString(R.string.baby_birthday_hint, getYear());
			}else{
				ageStr = PregnantApp.getAppInstance().getString(R.string.baby_age_hint_older, getYear(), getMonth());
			}
		}
		return ageStr;
	}
}
