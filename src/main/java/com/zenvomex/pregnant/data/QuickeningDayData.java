/*
 * Groups FetalMovement records under one day value, numDate, and derives totals from them.
 * Equality and compareTo use only numDate, so sorting orders days by ascending numDate. Totals
 * include only records with a positive count.
 */
package com.zenvomex.pregnant.data;

import com.zenvomex.pregnant.record.FetalMovement;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QuickeningDayData implements Comparable<QuickeningDayData>
{
	private long numDate; 
	private ArrayList<FetalMovement> recordList = new ArrayList<FetalMovement>();
	
	@Override 
	public boolean equals(Object object)
	{
		// The argument is cast directly, so it must be a QuickeningDayData; its records are not
		// compared.
		QuickeningDayData data = (QuickeningDayData)object;
		return (data.numDate == this.numDate);
	}
	
	public FetalMovement getFetalMovement(int position)
	{
		if (position >= 0 && position < recordList.size())
			return recordList.get(position);
		return null;
	}
	
	public int getTotalCount() {
		int count = 0; 
		// Records with zero or negative counts add nothing, so a list with only such records
		// totals 0.
		for(FetalMovement fm: recordList) {
			if (fm.getCount() > 0)
				count += fm.getCount();
		}
		
		return count;
	}
	
	/**
	 * Scales the counted movements to a 12-hour rate, treating periods as milliseconds. For
	 * example, 3 movements over 3,600,000 ms give 3*43,200,000/3,600,000 = 36. Returns 0 when no
	 * record has a positive count, or when those records' periods total zero.
	 */
	public int getEventQuickeningNum()
	{
		long time = 0;
		int count = 0;
		int eventNum = 0;
		
		for(FetalMovement fm: recordList) {
			if (fm.getCount() > 0) {
				time += fm.getPeroid();
				count += fm.getCount();
				
				eventNum++;
			}
		}
		
		if (eventNum > 0 && time != 0) {
			double hourCount = (double) count * 12L*60*60*1000 / time;
			BigDecimal b = new BigDecimal(Double.toString(hourCount));
			// The double passes through its decimal string before rounding half up, so 36.5
			// becomes 37.
			return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue(); // 取整，并四舍五入
		}
		
		return 0;
	}
	
	public void setNumDate(long _numDate)
	{
		numDate = _numDate;
	}
	public long getNumDate()
	{
		return numDate;
	}

	public ArrayList<FetalMovement> getRecordList()
	{
		return recordList;
	}

	public void setRecordList(ArrayList<FetalMovement> recordList)
	{
		// Stores the given list reference, so later addRecord calls also change the caller's list.
		this.recordList = recordList;
	}
	
	public void addRecord(FetalMovement fm)
	{
		recordList.add(fm);
	}
	
	@Override
	public int compareTo(QuickeningDayData another)
	{
		
		// Returns -1, 0 or 1 by comparison rather than subtraction, so large long values cannot
		// overflow the int result.
		if (this.getNumDate() > another.getNumDate())
			return 1; 
		else if (this.getNumDate() < another.getNumDate())
			return -1; 
		return 0;
	}
}
