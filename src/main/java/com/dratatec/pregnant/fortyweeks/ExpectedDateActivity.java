/*
 * Lets the user set either the emmenia date or the expected date and keeps the two 280 days apart.
 * initSettings shows both dates from pregnancyInfo, and each button opens a DatePickerDialog
 * seeded from that date's DateFormatter. The date-set listeners check the picked date's range,
 * update both views and, only when the emmenia day actually changes, save it to pregnancyInfo and
 * the user, broadcast the change and upload the user on a worker thread. The static helpers do the
 * 280-day arithmetic and build the 40 weekly ranges.
 */
package com.dratatec.pregnant.fortyweeks;

import util.DateFormatter;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.PregnancyInfo;
import data.WeekDateRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pregnant.PregnantApp;

import tools.CalendarDate;
import tools.CalendarUtil;

import ui.base.BaseSherlockActivity;

public class ExpectedDateActivity extends BaseSherlockActivity {
	
	public static Intent createIntent(){
    	return new Intent("com.dratatec.pregnant.fortyweek.TOOL.EXPECTED.DATE");
    }
	
	private TextView emmeniaDateView,expectedDateView;
	private DateFormatter emmeniaDate,expectedDate;
	private PregnancyInfo pregnancyInfo;
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	 @Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public boolean initSettings(Bundle savedInstanceState) {
		// The result of super.initSettings is ignored, so setup continues whatever it returns.
		super.initSettings(savedInstanceState);
		setContentView(R.layout.expected_date);
		pregnancyInfo=app.getPregnancyInfo();
		((LinearLayout)findViewById(R.id.emmenia_date_btn)).setOnClickListener(clickListener);
		((LinearLayout)findViewById(R.id.expected_date_btn)).setOnClickListener(clickListener);
		emmeniaDateView=(TextView)findViewById(R.id.emmenia_date);
		expectedDateView=(TextView)findViewById(R.id.expected_date);
		emmeniaDate=new DateFormatter(pregnancyInfo.getEmmeniaDate());
		// getMonth is zero-based (it is passed straight to DatePickerDialog), so one is added for
		// display.
		emmeniaDateView.setText(mContext.getString(R.string.YY_MM_DD, emmeniaDate.getYear(),emmeniaDate.getMonth()+1,emmeniaDate.getDay()));
		expectedDate=new DateFormatter(pregnancyInfo.getExpectedDate());
		expectedDateView.setText(mContext.getString(R.string.YY_MM_DD,expectedDate.getYear(),expectedDate.getMonth()+1,expectedDate.getDay()));
		return true;
	}

	View.OnClickListener clickListener=new View.OnClickListener(){

		public void onClick(View v) {
			final int id=v.getId();
			switch(id){
			case R.id.emmenia_date_btn:
					DatePickerDialog 
					dialog=
							new DatePickerDialog(ExpectedDateActivity.this,emmeniaListener,
							emmeniaDate.getYear(),emmeniaDate.getMonth(),emmeniaDate.getDay());
					dialog.show();
				break;
			case R.id.expected_date_btn:
				DatePickerDialog 
				dlg=
						new DatePickerDialog(ExpectedDateActivity.this,expectedListener,
						expectedDate.getYear(),expectedDate.getMonth(),expectedDate.getDay());
				dlg.show();
				break;
			}
			
		}
		
	};

	private DatePickerDialog.OnDateSetListener emmeniaListener=new DatePickerDialog.OnDateSetListener(){

		public void onDateSet(DatePicker picker, int y, int m, int d) {
			boolean available=true;
			DateFormatter selectedDate=new DateFormatter();
			selectedDate.setDay(d);
			selectedDate.setYear(y);
			selectedDate.setMonth(m);
			final long when=selectedDate.getTime();
			final long now=System.currentTimeMillis();
			// 24192000000 ms is 280 days × 86,400,000 ms. A date picked 281 days ago gets the
			// too-old toast naming the earliest allowed day, and a future date gets the too-new
			// toast.
			if (when<now-24192000000L){
				DateFormatter df=new DateFormatter(now-24192000000L);
				Toast.makeText(mContext, mContext.getString(R.string.error_emmenia_date_too_old, df.getYear(),df.getMonth()+1,df.getDay()), Toast.LENGTH_LONG).show();
				available=false;
			} else
			if (when>now){
				DateFormatter df=new DateFormatter(now);
				Toast.makeText(mContext, mContext.getString(R.string.error_emmenia_date_too_new, df.getYear(),df.getMonth()+1,df.getDay()), Toast.LENGTH_LONG).show();
				available=false;
			}
			if (available){
				emmeniaDate.setDay(d);
				emmeniaDate.setYear(y);
				emmeniaDate.setMonth(m);
				// Calendar.set changes only the date fields, so the stored time keeps the current
				// time of day.
				Calendar calendar=Calendar.getInstance();
				calendar.set(y, m, d);
				emmeniaDate.setTime(calendar.getTime().getTime());
				emmeniaDateView.setText(mContext.getString(R.string.YY_MM_DD, emmeniaDate.getYear(),emmeniaDate.getMonth()+1,emmeniaDate.getDay()));
				// With a null list, buildWeekRanges only clamps the start and returns it plus 280
				// days; here the start has already passed the range check.
				long future=buildWeekRanges(null, emmeniaDate.getTime());
				Date expected=new Date(future);
				final int day=expected.getDate();
				// java.util.Date counts years from 1900 and months from zero, hence the +1900 and
				// +1.
				expectedDateView.setText(mContext.getString(R.string.YY_MM_DD,expected.getYear()+1900,expected.getMonth()+1,day));
				DateFormatter pd=new DateFormatter(pregnancyInfo.getEmmeniaDate());
				// Only year, month and day are compared, so picking the same day again saves,
				// broadcasts and uploads nothing.
				if (!(pd.getYear()==emmeniaDate.getYear()&&pd.getMonth()==emmeniaDate.getMonth()&&pd.getDay()==emmeniaDate.getDay())){
					pregnancyInfo.setEmmeniaDate(emmeniaDate.getTime());
					pregnancyInfo.setStatus(PregnantApp.status);
					app.getUser().setEmmeniaDate(emmeniaDate.getTime());
					// DocWebActivity's receiver listens for this action.
					final Intent intent=new Intent("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
					mContext.sendBroadcast(intent);
					new Thread(new Runnable(){
						@Override
						public void run() {
							PregnantApp.api.uploadUser(app.getUser());
						}
						
					}).start();
					
				}
			}
		}
		
	};
	
	private DatePickerDialog.OnDateSetListener expectedListener=new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker picker, int y, int m, int d) {
			boolean available=true;
			DateFormatter selectedDate=new DateFormatter();
			selectedDate.setDay(d);
			selectedDate.setYear(y);
			selectedDate.setMonth(m);
			final long when=selectedDate.getTime();
			final long now=System.currentTimeMillis();
			// The expected date must fall between now and 280 days ahead; either failure shows a
			// short toast naming the bound.
			if (when>now+24192000000L){
				DateFormatter df=new DateFormatter(now+24192000000L);
				Toast.makeText(mContext, mContext.getString(R.string.error_expected_date_too_late, df.getYear(),df.getMonth()+1,df.getDay()), Toast.LENGTH_SHORT).show();
				available=false;
			} else
			if (when<now){
				DateFormatter df=new DateFormatter(now);
				Toast.makeText(mContext, mContext.getString(R.string.error_expected_date_too_early, df.getYear(),df.getMonth()+1,df.getDay()), Toast.LENGTH_SHORT).show();
				available=false;
			}
			if (available){
				expectedDate.setDay(d);
				expectedDate.setYear(y);
				expectedDate.setMonth(m);
				Calendar calendar=Calendar.getInstance();
				calendar.set(y, m, d);
				expectedDate.setTime(calendar.getTime().getTime());
				// The emmenia date is derived, not picked: an expected date 100 days ahead gives
				// an emmenia date 180 days ago.
				emmeniaDate.setTime(subtractPregnancy(expectedDate.getTime()));
				emmeniaDateView.setText(mContext.getString(R.string.YY_MM_DD, emmeniaDate.getYear(),emmeniaDate.getMonth()+1,emmeniaDate.getDay()));
				expectedDateView.setText(mContext.getString(R.string.YY_MM_DD,expectedDate.getYear(),expectedDate.getMonth()+1,expectedDate.getDay()));
				// The same day-level check as the emmenia listener, applied to the derived date.
				DateFormatter pd=new DateFormatter(pregnancyInfo.getEmmeniaDate());
				if (!(pd.getYear()==emmeniaDate.getYear()&&pd.getMonth()==emmeniaDate.getMonth()&&pd.getDay()==emmeniaDate.getDay())){
					pregnancyInfo.setEmmeniaDate(emmeniaDate.getTime());
					pregnancyInfo.setStatus(PregnantApp.status);
					app.getUser().setEmmeniaDate(emmeniaDate.getTime());
					final Intent intent=new Intent("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
					mContext.sendBroadcast(intent);
					new Thread(new Runnable(){
						@Override
						public void run() {
							PregnantApp.api.uploadUser(app.getUser());
						}
						
					}).start();
				}
			}
			
		
		}
		
	};
	
	// Clamps the start date to the last 280 days, fills the 40 weekly ranges and returns the expected date.
	public static long buildWeekRanges(ArrayList<WeekDateRange> weekranges,long emmenia) {
		// For example, an emmenia date 300 days ago is clamped to now minus 280 days, so the
		// expected date returned is now; a future date is clamped to now.
		long start=emmenia;
		final long now=System.currentTimeMillis();
		if (start<now-24192000000L){
			start=(now-24192000000L);
		}else if (start>now){
			start=now;
		}
		
		Date today=new Date(start);
		// CalendarDate takes a four-digit year and a one-based month, converted from Date's
		// fields.
		CalendarDate left=new CalendarDate(today.getYear()+1900, today.getMonth()+1, today.getDate());
		
		CalendarDate right=null;
		CalendarUtil.getInstance();
		if (weekranges!=null){
			// Clearing first keeps repeated calls from piling up ranges.
			weekranges.clear();
		}
		// Walks 280 days one at a time. At i%7==0 the week's first day is kept, and at i%7==6 a
		// range is added with index i/7; for example, i=6 adds week 0 covering days 0 to 6. This
		// gives indexes 0 to 39, and with a null list the loop only advances days.
		for(int i=0;i<7*40;i++){
			
			if (weekranges!=null){
				switch(i%7){
				case 0:
					right=left;
					break;
				case 6:
					weekranges.add(new WeekDateRange(i/7,right,left));
					break;
				}
			}
			left=CalendarUtil.nextDay(left.getYear(), left.getMonth(), left.getDay());
			
		}
		// The expected date is the clamped start plus 280 days, independent of the list.
		return start+24192000000L;
	}
	
	public static long subtractPregnancy(long curr){
		// Inverse of the forward step: 280 days earlier; wrapping the value in a Date and reading
		// it back returns the same millisecond count.
		Date date=new Date(curr-24192000000L);
		return date.getTime();
	}

}
