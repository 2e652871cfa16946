/*
 * Maps calendar grid columns to java.util.Calendar weekday constants, and maps those constants to
 * localized weekday names from string resources.
 */
package com.zenvomex.pregnant.calendar;

import android.content.Context;

import com.dratatec.pregnant.fortyweeks.R;

import java.util.Calendar;

public class DayStyle {

	/**
	 * Gives the Calendar weekday for grid column col (0 to 6). With Monday first, col 0 gives 2
	 * (MONDAY) and col 6 gives 8, which wraps to 1 (SUNDAY). With Sunday first it is col + 1, and
	 * any other first day returns -1.
	 */
	public static int getWeekDay(int col, int iFirstDayOfWeek) {
		int toReturn = -1;
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			int nMondayColomnIndex = col + 2;
			if (nMondayColomnIndex > 7) {
				toReturn = 1;
			} else {
				toReturn = nMondayColomnIndex;
			}
		}

		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			toReturn = col + 1;
		}

		return toReturn;
	}

	/**
	 * Returns the empty string for a value that is not one of the seven Calendar weekday
	 * constants.
	 */
	public static String getWeekDayName(Context context, int weekDay) {
		String sRtn = "";
		switch (weekDay) {
		case Calendar.SUNDAY:
			sRtn = context.getString(R.string.SUNDAY);
			break;
		case Calendar.MONDAY:
			sRtn = context.getString(R.string.MONDAY);
			break;
		case Calendar.TUESDAY:
			sRtn = context.getString(R.string.TUESDAY);
			break;
		case Calendar.WEDNESDAY:
			sRtn = context.getString(R.string.WEDNESDAY);
			break;
		case Calendar.THURSDAY:
			sRtn = context.getString(R.string.THURSDAY);
			break;
		case Calendar.FRIDAY:
			sRtn = context.getString(R.string.FRIDAY);
			break;
		case Calendar.SATURDAY:
			sRtn = context.getString(R.string.SATURDAY);
			break;
		}

		return sRtn;
	}
}
