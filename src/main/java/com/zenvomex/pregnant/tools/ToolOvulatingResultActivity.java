/*
 * Turns a start date and a cycle length received as Intent extras into a two-month calendar,
 * coloring each day of both months as a safe, ovulating or period day. onCreate reads the extras
 * and derives the following month and both month lengths. It then runs a fixed sequence:
 * resultListInit allocates the entries, calOvulatingResult fills them in date order from day 1 of
 * the selected month to the end of the next month, NoteInit and NoteRenovate bind two 7x7 TextView
 * grids and copy the entries into them, and titleRenovate labels both months.
 */
package com.zenvomex.pregnant.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.data.MyDate;

public class ToolOvulatingResultActivity extends MyActivity {

	private int selYear = 0;  //选择的起始年份
	private int selMonth = 0; //选择的起始月份
	private int selDate = 0;  //选择的起始日期
	private int nextYear = 0; //下一个月所在的年份
	private int nextMonth = 0; //下一个月
	
	private int selMonthDays = 0; //选择月份有多少天
	private int nextMonthDays = 0; //下一个月有多少天
	private int listLen = 0;      //选择月份, 和下一个月份总共有多少天
	
	private int period_days = 0;
	
	private Context mContext;
	
	/**
	 * Day kinds stored in OvulatingResult.result; 0 means unset, and SetDayInfo leaves that cell's
	 * background alone.
	 */
	private static final int SECURITY_DAYS = 1;
	private static final int OVULATING_DAYS = 2;
	private static final int EMMENIA_DAYS = 3;
	
	//resultList的下标顺序应该按照时间排列  
	private OvulatingResult[] resultList = new OvulatingResult[62];
	
	/**
	 * One NoteItem per grid cell, parallel to CalendarID and CalendarID1; row 0 is the weekday
	 * header row and is never filled with day data.
	 */
	private NoteItem[][] NoteMap;
	private NoteItem[][] NoteMap1;
	
	/**
	 * Cell ids for the selected month: row 0 holds the weekday headers, and rows 1-6 hold the 42
	 * day slots, with column 0 as the Sunday column.
	 */
	private int[][] CalendarID = new int[][]{
			{R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday,
				R.id.thursday, R.id.friday, R.id.saturday},
			{R.id.day00,R.id.day01,R.id.day02,R.id.day03,
					R.id.day04,R.id.day05,R.id.day06},
			{R.id.day10,R.id.day11,R.id.day12,R.id.day13,
					R.id.day14,R.id.day15,R.id.day16},
			{R.id.day20,R.id.day21,R.id.day22,R.id.day23,
					R.id.day24,R.id.day25,R.id.day26},
			{R.id.day30,R.id.day31,R.id.day32,R.id.day33,
					R.id.day34,R.id.day35,R.id.day36},
			{R.id.day40,R.id.day41,R.id.day42,R.id.day43,
					R.id.day44,R.id.day45,R.id.day46},
			{R.id.day50,R.id.day51,R.id.day52,R.id.day53,
					R.id.day54,R.id.day55,R.id.day56}
	};
	
	/**
	 * Same layout as CalendarID, but for the following month's grid.
	 */
	private int[][] CalendarID1 = new int[][]{
			{R.id.sunday1, R.id.monday1, R.id.tuesday1, R.id.wednesday1,
				R.id.thursday1, R.id.friday1, R.id.saturday1},
			{R.id.day100,R.id.day101,R.id.day102,R.id.day103,
					R.id.day104,R.id.day105,R.id.day106},
			{R.id.day110,R.id.day111,R.id.day112,R.id.day113,
					R.id.day114,R.id.day115,R.id.day116},
			{R.id.day120,R.id.day121,R.id.day122,R.id.day123,
					R.id.day124,R.id.day125,R.id.day126},
			{R.id.day130,R.id.day131,R.id.day132,R.id.day133,
					R.id.day134,R.id.day135,R.id.day136},
			{R.id.day140,R.id.day141,R.id.day142,R.id.day143,
					R.id.day144,R.id.day145,R.id.day146},
			{R.id.day150,R.id.day151,R.id.day152,R.id.day153,
					R.id.day154,R.id.day155,R.id.day156}
	};
	
	/**
	 * Must run before NoteRenovate, which only builds a NoteItem for a slot that is still null.
	 */
	private void NoteInit() {
		NoteMap = new NoteItem[CalendarID.length][CalendarID[0].length];
		
		//初始化表格显示信息 
    	for(int i = 0;i < CalendarID.length;i++) {
    		for(int j = 0;j < CalendarID[i].length;j++) {
    			 NoteMap[i][j] = null; 
    		}
    	}
    	
    	NoteMap1 = new NoteItem[CalendarID1.length][CalendarID1[0].length];
		
		//初始化表格显示信息 
    	for(int i = 0;i < CalendarID1.length;i++) {
    		for(int j = 0;j < CalendarID1[i].length;j++) {
    			 NoteMap1[i][j] = null; 
    		}
    	}
	}
	
	/**
	 * Writes "year + month" headings for both grids from the values onCreate derived.
	 */
	private void titleRenovate() {
		String selDate = String.format("%d" + getString(R.string.year) 
				+ "%d" + getString(R.string.month), selYear, selMonth);
		TextView selmonth = (TextView)findViewById(R.id.selmonth);
		selmonth.setText(selDate);
		
		String nextDate = String.format("%d" + getString(R.string.year)
				+ "%d" + getString(R.string.month), nextYear, nextMonth);
		TextView nextmonth = (TextView)findViewById(R.id.nextmonth);
		nextmonth.setText(nextDate);
	}
	
	//显示选择月份和下一个月的数据  
    private void NoteRenovate() {
    	
    	//所有日期的结果信息按时间顺序保存在一维数组resultList里，我们只需要从
    	//这个resultList里依次取出需要显示的信息即可
    	int level = 0;
    	
    	for(int i = 0;i < CalendarID.length;i++) {
    		for(int j = 0;j < CalendarID[i].length;j++) {
    			 if(NoteMap[i][j] == null) {
    				 NoteMap[i][j] = new NoteItem((TextView)findViewById(CalendarID[i][j]));
    			 }
    		}
    	}
    	
    	for(int i = 0;i < CalendarID1.length;i++) {
    		for(int j = 0;j < CalendarID1[i].length;j++) {
    			if(NoteMap1[i][j] == null) {
    				NoteMap1[i][j] = new NoteItem((TextView)findViewById(CalendarID1[i][j]));
    			}
    		}
    	}
    	
    	
    	// Slot position p = (row - 1) * 7 + column + 1 runs from 1 to 42, and day 1 goes into the
    	// slot whose position equals firstDayOfWeek. For example, with firstDayOfWeek 3 and a
    	// 30-day month, positions 3..32 are filled. Slots outside the range keep whatever the
    	// layout shows.
    	int firstDayOfWeek = CalendarUtilHelper.dayOfWeek(selYear, selMonth, 1);
    	for(int i = 0;i < CalendarID.length;i++) {
    		if(i == 0) {
    			continue;
    		}
    		for(int j = 0;j < CalendarID[i].length;j++) {
    			int date = (i - 1) * CalendarID[i].length + j + 1;
    			if(date >= firstDayOfWeek && date < selMonthDays + firstDayOfWeek) {
    				// level walks resultList in order and is not reset between grids, so the
    				// second grid starts at index selMonthDays, which calOvulatingResult filled
    				// with the next month's day 1.
    				OvulatingResult op = resultList[level];
    				NoteMap[i][j].SetDayInfo(op);
    				level++;
    			}
    		}
    	}
    	
    	
    	firstDayOfWeek = CalendarUtilHelper.dayOfWeek(nextYear, nextMonth, 1);
    	for(int i = 0;i < CalendarID1.length;i++) {
    		if(i == 0) {
    			continue;
    		}
    		for(int j = 0;j < CalendarID1[i].length;j++) {
    			int date = (i - 1) * CalendarID1[i].length + j + 1;
    			if(date >= firstDayOfWeek && date < nextMonthDays + firstDayOfWeek) {
    				OvulatingResult op = resultList[level];
    				NoteMap1[i][j].SetDayInfo(op);
    				level++;
    			}
    		}
    	}
    }
    
    private void resultListInit() {
    	// Allocates every slot before calOvulatingResult calls setResult and setDate on them; 62
    	// slots covers the longest pair of months, 31 + 31.
    	for(int i = 0;i < resultList.length;i++) {
    		resultList[i] = new OvulatingResult();
    	}
    }
    
    /**
     * Index iDate - 1 stands for the iDate-th day counted from day 1 of the selected month, with
     * days past selMonthDays going into the next month. period_days must be positive, since it is
     * used as a modulus.
     */
    private void calOvulatingResult() {
    	//计算距离选择日期之前的有效信息;
    	
    	for(int iDate = 1;iDate < selDate;iDate++) {
    		int dayCount = iDate - 1;
    		// modVal is how many days before the selected date this day lies, folded into one
    		// cycle. With a 28-day cycle, 0 means a period day, 1-9 a safe day, 10-19 an ovulating
    		// day, 20-23 a safe day and 24-27 a period day.
    		int modVal = (selDate - iDate) % period_days;
    		if(modVal == 0) {
    			resultList[dayCount].setResult(EMMENIA_DAYS);
    		}else {
    			if(modVal <= 9) {
    				resultList[dayCount].setResult(SECURITY_DAYS);
    			}else if(modVal <= 19) {
    				resultList[dayCount].setResult(OVULATING_DAYS);
    			}else if(modVal <= (period_days - 5)){
    				resultList[dayCount].setResult(SECURITY_DAYS);
    			}else {
    				resultList[dayCount].setResult(EMMENIA_DAYS);
    			}
    		}
    		
    		if(iDate <= selMonthDays) {
    			resultList[dayCount].setDate(new MyDate(selYear, selMonth, iDate));
    		}else {
    			resultList[dayCount].setDate(new MyDate(nextYear, nextMonth, iDate - selMonthDays));
    		}
    	}
    	
    	//计算从选择日期开始的下个月的所有信息
    	for(int iDate = selDate;iDate <= listLen;iDate++) {
    		int dayCount = iDate - 1;
    		// Bands for offset m: 0-4 period, 5 up to period_days - 20 safe, the next ten
    		// ovulating, and the last nine safe. For 28 days that gives 0-4, 5-8, 9-18 and 19-27.
    		// For 24 days the first safe band is empty, because ovulating begins at offset 5.
    		int modVal = (iDate - selDate) % period_days;
    		if(modVal >= (period_days - 9)) {
    			resultList[dayCount].setResult(SECURITY_DAYS);
    		}else if(modVal >= (period_days - 19)) {
    			resultList[dayCount].setResult(OVULATING_DAYS);
    		}else if(modVal >= 5) {
    			resultList[dayCount].setResult(SECURITY_DAYS);
    		}else {
    			resultList[dayCount].setResult(EMMENIA_DAYS);
    		}
    		
    		if(iDate <= selMonthDays) {
    			resultList[dayCount].setDate(new MyDate(selYear, selMonth, iDate));
    		}else {
    			resultList[dayCount].setDate(new MyDate(nextYear, nextMonth, iDate - selMonthDays));
    		}
    	}
    	
    }
    
    View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.top_left:
				finish();
				break;
			}
		}
	};
	
    /**
     * Binds one calendar TextView and paints it from an OvulatingResult.
     */
    private class NoteItem {
		private TextView tx;
		private OvulatingResult result;
		
		public NoteItem(TextView tx) {
			this.tx = tx;
			result = null;
		}
		
		public void SetDayInfo(OvulatingResult result) {
			// The cast requires each day cell's parent to be a LinearLayout; setMargins takes
			// pixel values.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tx.getLayoutParams();
			param.setMargins(3, 2, 3, 2);
			tx.setLayoutParams(param);
			// The cell text comes from the MyDate that calOvulatingResult stored for this slot.
			tx.setText(String.valueOf(result.getDate().getDate()));
			if(result.getResult() == SECURITY_DAYS) {
				tx.setBackgroundColor(getResources().getColor(R.color.blue_normal));
			}else if(result.getResult() == OVULATING_DAYS) {
				tx.setBackgroundColor(getResources().getColor(R.color.yellow_normal));
			}else if(result.getResult() == EMMENIA_DAYS) {
				tx.setBackgroundColor(getResources().getColor(R.color.red_normal));
			}
		}
	}
	
	//SECURITY_DAYS => 安全日   
    //OVULATING_DAYS => 排卵日  
    //EMMENIA_DAYS => 月经日  
	private class OvulatingResult {
		/**
		 * One of SECURITY_DAYS, OVULATING_DAYS or EMMENIA_DAYS, or 0 until calOvulatingResult sets
		 * it.
		 */
		private int result;
		private MyDate date;
		
		OvulatingResult() {
			result = 0;
		}
		
		public void setDate(MyDate date) {
			this.date = date;
		}
		
		public void setResult(int result) {
			this.result = result;
		}
		
		public MyDate getDate() {
			return date;
		}
		
		public int getResult() {
			return result;
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.tool_ovulating_result);
		initTitle();
		
		// The activity must be launched with these extras, as ToolOvulatingActivity does; the
		// month arrives 1-based.
		Bundle bl = getIntent().getExtras();
		selYear = bl.getInt("year");
		selMonth = bl.getInt("month");
		selDate = bl.getInt("date");
		period_days = bl.getInt("period");
		
		nextYear = selYear;
		// Rolls December over to January of the next year; for example, 2023/12 gives 2024/1.
		nextMonth = selMonth + 1;
		if(nextMonth >= 13) {
			nextMonth = 1;
			nextYear++;
		}
		
		selMonthDays = CalendarUtilHelper.daysInGregorianMonth(selYear, selMonth);
		nextMonthDays = CalendarUtilHelper.daysInGregorianMonth(nextYear, nextMonth);
		// Total number of days covered by both grids; for example, January (31) plus a 28-day
		// February gives 59, which fits within the 62 slots.
		listLen = selMonthDays + nextMonthDays;
		
		// Order matters: entries must exist before they are filled, and both must happen before
		// the grids read them.
		resultListInit();
		calOvulatingResult();
		NoteInit();
		NoteRenovate();
		titleRenovate();
	}
	
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.tool_ovulating_result));

		ImageView back = (ImageView) findViewById(R.id.top_left);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(mListener);
	}

}
