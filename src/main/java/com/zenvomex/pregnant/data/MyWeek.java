package com.zenvomex.pregnant.data;

/**
 * One week of the pregnancy or of the baby's age: its index and its first and last day.
 */
public class MyWeek {
	private int mWeek;
	private MyDate mStart;
	private MyDate mEnd;

	public MyWeek(int week, MyDate start, MyDate end) {
		mWeek = week;
		mStart = start;
		mEnd = end;
	}

	public MyDate getStart() {
		return mStart;
	}

	public MyDate getEnd() {
		return mEnd;
	}
}
