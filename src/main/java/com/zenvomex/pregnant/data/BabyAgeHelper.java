/*
 * Computes an age in years, months and days between two dates, along with total days and whole
 * weeks, and returns it as a MyAge. The birthday constructor measures from that moment to today,
 * and the MyDate constructor measures between two given dates. Both constructors store the result
 * for getBabyAge().
 */
package com.zenvomex.pregnant.data;

import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;

public class BabyAgeHelper {
	long birthday=-1;
	MyAge babyage=null;
	public BabyAgeHelper(){
	
	}
	public BabyAgeHelper(long bir){
		birthday=bir;
		DateTimeHelper helper=new DateTimeHelper(birthday);
		DateTimeHelper todaytime=new DateTimeHelper();
		// getMonth() is shifted by one here, while the MyDate constructor passes months unchanged,
		// so in both cases getBabyAge receives months 1 to 12.
		babyage=getBabyAge(helper.getYear(),helper.getMonth()+1,helper.getDay(),
						todaytime.getYear(),todaytime.getMonth()+1,todaytime.getDay());
	}
	public BabyAgeHelper(MyDate startTime,MyDate endTime){
		babyage=getBabyAge(startTime.getYear(),startTime.getMonth(),startTime.getDate(),
							endTime.getYear(),endTime.getMonth(),endTime.getDate());
	}
	public MyAge getBabyAge(){
		return babyage;
	}
	//日期区间为[startYear,startMonth,startDay)和[endYear,endMonth,endDay)
	public MyAge getBabyAge( int startYear, int startMonth, int startDay, int endYear,
			int endMonth, int endDay){
		MyAge age=new MyAge();
	
		// A year outside 2000 to 2100, or a start after the end, gives null instead of an age, so
		// callers must check the result.
		if(startYear<2000||startYear>2100||endYear<2000||endYear>2100){
			return null;
		}
		

		if(startYear>endYear){
			return null;
		}else if(startYear==endYear){
			if(startMonth>endMonth){
				return null;
			}else if(startMonth==endMonth){
				if(startDay>endDay){
					return null;
				}else{
					age.setYear(0);
					age.setMonth(0);
					age.setDay(endDay-startDay);
				}
			}else{
				age.setYear(0);
				age.setMonth(endMonth-startMonth);
				if(endDay<startDay){
					age.setMonth(age.getMonth()-1);
					// Borrows a month. For Jan 20 to Mar 5, 2023, months drop from 2 to 1 and days
					// become 28 - 20 + 5 = 13, using February's length. The max with 0 stops that
					// part from going negative when startDay is larger than the previous month.
					age.setDay(Math.max(CalendarUtilHelper.daysInGregorianMonth(CalendarUtilHelper.getPreMonthYear(endYear, endMonth),
									CalendarUtilHelper.getPreMonthMonth(endYear, endMonth))-startDay, 0)+endDay);
				}else{
					age.setDay( endDay-startDay);
				}

			}
		}else{
			age.setYear(endYear-startYear);
			// Comparing month*100+day orders dates within a year, e.g. 615 > 310, so a year is
			// counted only once the anniversary is reached.
			if(startMonth*100+startDay>endMonth*100+endDay){
				age.setYear(age.getYear()-1);
			}

			age.setMonth(endMonth-startMonth);
			if(age.getMonth()<0){
				age.setMonth(age.getMonth()+12);
			}
	
			age.setDay(endDay-startDay);
			if(age.getDay()<0){
				age.setDay(Math.max(CalendarUtilHelper.daysInGregorianMonth(CalendarUtilHelper.getPreMonthYear(endYear, endMonth),
							CalendarUtilHelper.getPreMonthMonth(endYear, endMonth))-startDay, 0)+endDay);
				// Trace for 2020-06-15 to 2023-03-10: years 3 - 1 = 2, months -3 + 12 = 9, and
				// days -5 become 28 - 15 + 10 = 23, so months drop to 8. A month count of 0 wraps
				// to 11.
				age.setMonth(age.getMonth()-1>=0?age.getMonth()-1:age.getMonth()+11);
			}
			
			// Set only when the years differ, so a same-year call never reports a birthday.
			if(endMonth==startMonth&&endDay==startDay){
				age.setIsBirthday(true);
			}
		}
		age.setTotalDays(getTotalDays(startYear, startMonth, startDay, endYear, endMonth, endDay));
		age.setTotalWeeks(age.getTotalDays()/7);
		return age;
		
	}
	//日期区间为[startYear,startMonth,startDay)和[endYear,endMonth,endDay)
	private int getTotalDays(int startYear, int startMonth, int startDay, int endYear,
			int endMonth, int endDay){
		int totalDays=0;
		if(startYear>endYear){
			;
		}else if(startYear==endYear){
			totalDays =getTotalDays(startYear, startMonth, startDay, endMonth, endDay);
		}else{
			// Splits the span at year boundaries. Starting the end year at January day 0 counts
			// endDay days, e.g. Dec 30, 2022 to Jan 2, 2023 gives 1 + 2 = 3.
			totalDays=getTotalDays(startYear,startMonth,startDay,12,31)
						+getTotalDays(endYear,1,0,endMonth,endDay);
			for(int year=startYear+1;year<endYear;year++){
				totalDays+=getYearDays(year); 
			}
		}
		return totalDays;
	}
	//[startMonth,startDay)和[endMonth,endDay)
	private int getTotalDays(int year,int startMonth, int startDay,int endMonth,int endDay){
		if(startMonth>endMonth){
			return 0;
		}else if(startMonth==endMonth){
			if(startDay>endDay){
				return 0;
			}else{
				return (endDay-startDay);
			}
		}else{
			// The rest of the start month, plus endDay, plus each full month in between, e.g. Jan
			// 20 to Mar 5, 2023 gives 31 - 20 + 5 + 28 = 44.
			int totalDays=(CalendarUtilHelper.daysInGregorianMonth(year,
							startMonth)-startDay+endDay);
			for(int month=startMonth+1;month<=endMonth-1;month++){
				totalDays+=CalendarUtilHelper.daysInGregorianMonth(year, month);
			}
			return totalDays;
		}
	}
	
	private int getYearDays(int year){
		return CalendarUtilHelper.isGregorianLeapYear(year)?366:365;
	}


}
