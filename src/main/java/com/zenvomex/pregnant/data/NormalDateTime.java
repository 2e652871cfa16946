package com.zenvomex.pregnant.data;

import java.util.Calendar;

/**
 * A date read from text such as "2015-03-07" (a time after it is ignored). Text without a year,
 * month and day, "" included, gives today. The month is 1-based.
 */
public class NormalDateTime {
	private int mYear;
	private int mMonth;
	private int mDay;

	public NormalDateTime(String date) {
		Calendar now = Calendar.getInstance();
		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH) + 1;
		mDay = now.get(Calendar.DAY_OF_MONTH);
		String[] parts = date == null ? new String[0] : date.trim().split("\\D+");
		if (parts.length >= 3) {
			try {
				int year = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int day = Integer.parseInt(parts[2]);
				mYear = year;
				mMonth = month;
				mDay = day;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public int getIntYear() {
		return mYear;
	}

	public int getIntMonth() {
		return mMonth;
	}

	public int getIntDay() {
		return mDay;
	}
}
