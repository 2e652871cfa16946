/*
 * Stores a calendar date as year, month and day numbers plus a text form fixed at construction.
 * The setters change only the numbers, so getDateStr keeps the text given or built when the object
 * was created. Both comparisons pack a date into one int, year*10000 + month*100 + day.
 */
package com.zenvomex.pregnant.data;

public class MyDate {
	private int myYear;
	private int myMonth;
	private int myDate;
	private String strDate = "";

	public MyDate(int year, int month, int date){
		myYear = year;
		myMonth = month;
		myDate = date;
		strDate = makeDateStr();
	}
	
	/**
	 * Keeps the given string unchanged as the text form; the numbers come from NormalDateTime.
	 */
	public MyDate(String date){
		NormalDateTime ndt = new NormalDateTime(date);
		this.myYear = ndt.getIntYear();
		this.myMonth = ndt.getIntMonth();
		this.myDate = ndt.getIntDay();
		strDate = date;
	}
	public void setYear(int year){
		myYear = year;
	}
	
	public void setMonth(int month){
		myMonth = month;
	}
	
	public void setDate(int date){
		myDate = date;
	}
	
	public int getYear(){
		return myYear;
	}
	
	public int getMonth(){
		return myMonth;
	}
	
	public int getDate(){
		return myDate;
	}
	
	public String getDateStr(){
		return strDate;
	}
	
	/**
	 * Pads month and day to two digits, so (2020, 3, 5) gives "2020-03-05".
	 */
	private String makeDateStr(){
		String date = "";
		date += String.valueOf(myYear);
		if(myMonth < 10){
			date += "-0" + String.valueOf(myMonth);
		}else{
			date += "-" + String.valueOf(myMonth);
		}
		if(myDate < 10){
			date += "-0" + String.valueOf(myDate);
		}else{
			date += "-" + String.valueOf(myDate);
		}
		return date;
	}
	
	public boolean isLaterThan(MyDate date){
		int thisDate = 0;
		int otherDate = 0;
		
		// 2020-03-05 packs to 20200305; plain int comparison then orders dates while month and day
		// stay below 100.
		thisDate = myYear * 10000 + myMonth * 100 + myDate;
		otherDate = date.getYear() * 10000 + date.getMonth() * 100 + date.getDate();
		
		if(thisDate > otherDate){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isNotBefore(MyDate date){
		int thisDate = 0;
		int otherDate = 0;
		
		thisDate = myYear * 10000 + myMonth * 100 + myDate;
		otherDate = date.getYear() * 10000 + date.getMonth() * 100 + date.getDate();
		
		if(thisDate >= otherDate){
			return true;
		}else{
			return false;
		}
	}

}
