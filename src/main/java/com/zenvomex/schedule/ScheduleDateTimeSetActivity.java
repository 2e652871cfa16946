/*
 * Lets the user pick a start and a stop date-time for a schedule entry on five wheels (year,
 * month, day, hour, minute) and hands both back to the caller as epoch milliseconds. A caller
 * builds the launch intent with createIntent, and onCreate loads both extras into two Calendars,
 * using the current time when an extra is missing. Tapping the start or stop panel marks which
 * Calendar the wheels edit. Each wheel listener writes its field into the marked Calendar, pushes
 * the other Calendar so the stop time does not fall before the start time, and then redraws all
 * six labels through update. Saving checks the order once more, puts both values back into the
 * received intent and finishes with RESULT_OK; the caller reads them with getStartTimes and
 * getStopTimes.
 */
package com.zenvomex.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ScheduleDateTimeSetActivity extends MyActivity {
	/**
	 * createIntent builds an intent that carries only this action, so Android finds the target by
	 * matching it against declared intent filters.
	 */
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.SCHEDULE.DATETIME.SET";
	/**
	 * The same keys carry the initial times into the screen and the chosen times back out in the
	 * result.
	 */
	private static final String EXTRAS_START = "START"; //开始时间
	private static final String EXTRAS_STOP = "STOP"; //  结束时间

	/** 开始和结束的日历 */
	Calendar mStartCalendar = Calendar.getInstance();
	/**
	 * Wheel listeners edit these as live state, and adjustStartOrStopCalender can replace either
	 * one with a clone, so no other code should keep a reference to them across a change.
	 */
	Calendar mStopCalendar = Calendar.getInstance();

	/**
	 * 输入
	 */
	private Intent mIntent;
	/**
	 * Holds the times received at launch; only onCreate overwrites these defaults.
	 */
	private long mStartTimes = System.currentTimeMillis();
	private long mStopTimes = System.currentTimeMillis();

	/**
	 * 输出
	 */
	TextView saveBtn = null;

	/**
	 * The six labels show the date, time and weekday for start and stop; update always refreshes
	 * all of them together.
	 */
	private TextView mStartDateEdit;
	private TextView mStartTimeEdit;
	private TextView mStartWeekEdit;
	private TextView mStopDateEdit;
	private TextView mStopTimeEdit;
	private TextView mStopWeekEdit;
	/**
	 * Each panel's Boolean tag records whether its Calendar is the one being edited; every place
	 * that sets a tag sets both, one true and one false.
	 */
	private LinearLayout mStartDatePanel;
	private LinearLayout mStopDatePanel;

	/**
	 * Month array adapter
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			// currentValue is a wheel index, not a displayed value; for the month wheel, index 2
			// highlights the third entry, which is March.
			super(context, items);
			this.currentValue = current;
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// getItem stores the row index before it delegates, so when the superclass configures
			// the view during that call, this comparison refers to the row being built.
			if (currentItem == currentValue) {
				view.setTextColor(0xFFFDD100);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Must be stored before calling super, otherwise configureTextView would compare
			// against the previous row's index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// The highlight is also an index counted from 0: the day wheel passes day minus one,
			// so day 15 becomes index 14, whose row reads "15", while the hour and minute wheels
			// start at 0, so their index equals their value.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFFFDD100);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When an extra is absent, both times fall back to now, so both Calendars open at the
		// current time.
		mIntent = getIntent();
		mStartTimes = mIntent
				.getLongExtra(EXTRAS_START, System.currentTimeMillis());
		mStopTimes = mIntent
				.getLongExtra(EXTRAS_STOP, System.currentTimeMillis());
		mStartCalendar.setTimeInMillis(mStartTimes);
		mStopCalendar.setTimeInMillis(mStopTimes);

		// The layout must be set before initTitle and the findViewById calls below, because they
		// look up views inside it.
		setContentView(R.layout.schedule_datetime_set);
		initTitle();

		saveBtn = (TextView) this.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(mOnClickListener);

		mStartDateEdit = (TextView) this.findViewById(R.id.start_date_edit);
		mStartTimeEdit = (TextView) this.findViewById(R.id.start_time_edit);
		mStartWeekEdit = (TextView) this.findViewById(R.id.start_week_edit);

		mStopDateEdit = (TextView) this.findViewById(R.id.stop_date_edit);
		mStopTimeEdit = (TextView) this.findViewById(R.id.stop_time_edit);
		mStopWeekEdit = (TextView) this.findViewById(R.id.stop_week_edit);

		mStartDatePanel = (LinearLayout) this.findViewById(R.id.start_date_panel);
		mStopDatePanel = (LinearLayout) this.findViewById(R.id.stop_date_panel);

		// All start-side and stop-side views share one listener, which decides by view id which
		// panel becomes selected.
		mStartDatePanel.setOnClickListener(mOnDatePanelCheckedClickListener);
		mStartDateEdit.setOnClickListener(mOnDatePanelCheckedClickListener);
		mStartTimeEdit.setOnClickListener(mOnDatePanelCheckedClickListener);
		mStartWeekEdit.setOnClickListener(mOnDatePanelCheckedClickListener);

		mStopDatePanel.setOnClickListener(mOnDatePanelCheckedClickListener);
		mStopDateEdit.setOnClickListener(mOnDatePanelCheckedClickListener);
		mStopTimeEdit.setOnClickListener(mOnDatePanelCheckedClickListener);
		mStopWeekEdit.setOnClickListener(mOnDatePanelCheckedClickListener);

		// 设置背景
		mStartDatePanel.setTag(Boolean.valueOf(true));
		// Starts with the start panel selected, matching the start values the wheels are filled
		// with below.
		mStopDatePanel.setTag(Boolean.valueOf(false));
		mStartDatePanel.setBackgroundResource(R.drawable.corner_panel_top);
		mStopDatePanel.setBackgroundDrawable(null);

		mMonthView = (WheelView) this.findViewById(R.id.month);
		mYearView = (WheelView) this.findViewById(R.id.year);
		mDayView = (WheelView) this.findViewById(R.id.day);
		mHourView = (WheelView) this.findViewById(R.id.hour);
		mMinView = (WheelView) this.findViewById(R.id.mins);

		// Calendar.MONTH counts from 0, like the wheel index, so January is 0 and lands on the
		// entry labelled "1".
		int month = mStartCalendar.get(Calendar.MONTH);
		String months[] = new String[] { "1" + mContext.getString(R.string.month),
				"2" + mContext.getString(R.string.month), "3" + mContext.getString(R.string.month),
				"4" + mContext.getString(R.string.month), "5" + mContext.getString(R.string.month),
				"6" + mContext.getString(R.string.month), "7" + mContext.getString(R.string.month),
				"8" + mContext.getString(R.string.month), "9" + mContext.getString(R.string.month),
				"10" + mContext.getString(R.string.month), "11" + mContext.getString(R.string.month),
				"12" + mContext.getString(R.string.month) };
		mMonthView.setViewAdapter(new DateArrayAdapter(this, months, month));
		mMonthView.setCurrentItem(month);
		mMonthView.addChangingListener(mMonthListener);

		int year = mStartCalendar.get(Calendar.YEAR);
		// The year wheel runs from the start year to ten years later; mFirstYear keeps that first
		// year so the year listener can turn a wheel index back into a year.
		mYearView.setViewAdapter(new DateNumericAdapter(this, year, year + 10, 0));
		mYearView.setCurrentItem(year);
		mFirstYear = year;
		mYearView.addChangingListener(mYearListener);

		// The day range follows the real length of the start month, for example 29 for February in
		// a leap year, and the wheel index is the day minus one.
		int actMax = mStartCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayView.setViewAdapter(new DateNumericAdapter(this, 1, actMax,
				mStartCalendar.get(Calendar.DAY_OF_MONTH) - 1));
		mHourView.setViewAdapter(new DateNumericAdapter(this, 0, 23,
				mStartCalendar.get(Calendar.HOUR_OF_DAY)));
		mMinView.setViewAdapter(new DateNumericAdapter(this, 0, 59,
				mStartCalendar.get(Calendar.MINUTE)));

		// set current time
		mDayView.setCurrentItem(mStartCalendar.get(Calendar.DAY_OF_MONTH) - 1);
		mDayView.addChangingListener(mDayListener);

		mHourView.setCurrentItem(mStartCalendar.get(Calendar.HOUR_OF_DAY));
		mHourView.addChangingListener(mHourListener);

		mMinView.setCurrentItem(mStartCalendar.get(Calendar.MINUTE));
		mMinView.addChangingListener(mMinListener);

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Fills the labels from both Calendars; only the start Calendar's values were put on the
		// wheels.
		update();
	}

	/**
	 * The top-left back image shares mOnClickListener, which maps its id to cancel.
	 */
	private void initTitle() {
		TextView title = (TextView) this.findViewById(R.id.top_title);
		title.setText(getString(R.string.select_schedule_time));
		ImageView rightBtn = (ImageView) this.findViewById(R.id.top_left);
		rightBtn.setImageResource(R.drawable.icon_back);
		rightBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * Equal times are accepted; only a start strictly after the stop shows a toast and keeps the
	 * screen open. Otherwise the launch intent itself is reused as the result, with both extras
	 * overwritten.
	 */
	private void save() {
		long datatimes = mStartCalendar.getTimeInMillis();
		long datatime = mStopCalendar.getTimeInMillis();
		if (datatimes > datatime) {
			Toast.makeText(
					mContext,
					mContext.getString(R.string.error_schedule_datetime_stopdatetime_early_startdatetime),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = mIntent;
		intent.putExtra(EXTRAS_START, datatimes);
		intent.putExtra(EXTRAS_STOP, datatime);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void resetTimes() {
		mStartCalendar.setTimeInMillis(mStartTimes);
		mStopCalendar.setTimeInMillis(mStopTimes);
		update();
	}

	/**
	 * Returns no data intent, only the cancelled code.
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Only the two panels are given tags, and onCreate sets both before any listener is
	 * registered, so the unboxing always finds a Boolean.
	 */
	private boolean isDatePanelCheck(final View v) {
		return ((Boolean) v.getTag());
	}

	/**
	 * The day is moved to 1 before the month changes so that a lenient Calendar cannot roll over:
	 * Jan 31 set straight to February would become early March. Instead the day goes to 1, the
	 * month becomes February, the maximum is 28 (29 in a leap year) and the day is clamped to 28.
	 * The day wheel is then rebuilt for the new month length and moved to that day.
	 */
	private void setMonthKeepingDay(Calendar calendar, int month) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day = Math.min(day, maxDays);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		mDayView.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, day - 1));
		mDayView.setCurrentItem(day - 1);
	}

	private void adjustStartCalendar() {
		adjustStartOrStopCalender(true);

	}

	private void adjustStopCalendar() {
		adjustStartOrStopCalender(false);

	}

	/**
	 * true moves the start Calendar to one hour before the stop; false moves the stop Calendar to
	 * one hour after the start. For example, with start 10:00 and stop 12:00, moving the start
	 * hour to 15 makes the stop 16:00. Equal times are left unchanged because before() is strict.
	 */
	private void adjustStartOrStopCalender(boolean adjustStart) {
		if (adjustStart) {
			// 如果停止时间早于开始时间,则自动调整为停止时间的前一个小时
			if (mStopCalendar.before(mStartCalendar)) {
				mStartCalendar = (Calendar) mStopCalendar.clone();
				mStartCalendar.add(Calendar.MINUTE, -60);
			}
		} else {
			if (mStopCalendar.before(mStartCalendar)) {// 如果停止时间早于开始时间,则自动调整为开始时间的后一个小时
				mStopCalendar = (Calendar) mStartCalendar.clone();
				mStopCalendar.add(Calendar.MINUTE, 60);
			}
		}
	}

	// 显示开始和结束的日期时间
	void update() {
		// The month is shown plus one because Calendar counts months from 0. The weekday is passed
		// as DAY_OF_WEEK minus one, so Sunday (1) becomes 0 and Saturday (7) becomes 6.
		mStartDateEdit.setText(mContext.getString(
				R.string.YY_MM_DD_SIMPLE,
				mStartCalendar.get(Calendar.YEAR), 
				mStartCalendar.get(Calendar.MONTH) + 1,
				mStartCalendar.get(Calendar.DAY_OF_MONTH)));

		mStartTimeEdit.setText(mContext
				.getString(R.string.HH_MM, mStartCalendar
						.get(Calendar.HOUR_OF_DAY) , mStartCalendar
						.get(Calendar.MINUTE)));

		mStartWeekEdit.setText(mContext.getString(R.string.week)
				+ DateTimeHelper.getChineseWeek(mContext, 
						mStartCalendar.get(Calendar.DAY_OF_WEEK) - 1));

		mStopDateEdit.setText(mContext.getString(
				R.string.YY_MM_DD_SIMPLE,
				mStopCalendar.get(Calendar.YEAR), 
				mStopCalendar.get(Calendar.MONTH) + 1,
				mStopCalendar.get(Calendar.DAY_OF_MONTH)));

		mStopTimeEdit.setText(mContext.getString(
				R.string.HH_MM,
				mStopCalendar.get(Calendar.HOUR_OF_DAY), 
				mStopCalendar.get(Calendar.MINUTE)));

		mStopWeekEdit.setText(mContext.getString(R.string.week)
				+ DateTimeHelper.getChineseWeek(mContext,
						mStopCalendar.get(Calendar.DAY_OF_WEEK) - 1));

	}

	void updateDays(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView mins) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays,calendar.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		hour.setViewAdapter(new DateNumericAdapter(this, 0, 23, calendar.get(Calendar.HOUR_OF_DAY)));
		mins.setViewAdapter(new DateNumericAdapter(this, 0, 59, calendar.get(Calendar.MINUTE)));
		
	}

	/**
	 * Only moves the selection tags and the highlighted background. The wheels keep their
	 * positions, and the next wheel change is applied to the newly selected Calendar.
	 */
	private View.OnClickListener mOnDatePanelCheckedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.start_date_panel:
			case R.id.start_date_edit:
			case R.id.start_time_edit:
			case R.id.start_week_edit:
				mStartDatePanel.setTag(Boolean.valueOf(true));
				mStopDatePanel.setTag(Boolean.valueOf(false));
				mStartDatePanel.setBackgroundResource(R.drawable.corner_panel_top);
				mStopDatePanel.setBackgroundDrawable(null);
				break;
			case R.id.stop_date_panel:
			case R.id.stop_date_edit:
			case R.id.stop_time_edit:
			case R.id.stop_week_edit:
				mStartDatePanel.setTag(Boolean.valueOf(false));
				mStopDatePanel.setTag(Boolean.valueOf(true));
				mStopDatePanel.setBackgroundResource(R.drawable.corner_panel_bottom);
				mStartDatePanel.setBackgroundDrawable(null);
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	       @Override
	        public void onClick(View v) {
	            switch (v.getId()) {
	                case R.id.save_btn:
	                    save();
	                    break;
	                case R.id.top_left:
	                	cancel();
	                	break;
	            }
	        }  
	 };
	
	OnWheelChangedListener mMonthListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			mMonthView.setCurrentItem(newValue);
			// The tags decide which Calendar changes: editing the start pushes the stop forward,
			// and editing the stop pulls the start back.
			if (isDatePanelCheck(mStartDatePanel)) {
				setMonthKeepingDay(mStartCalendar, newValue);
				adjustStopCalendar();
			} else if (isDatePanelCheck(mStopDatePanel)) {
				setMonthKeepingDay(mStopCalendar, newValue);
				adjustStartCalendar();
			}
			update();
		}

	};
	OnWheelChangedListener mYearListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The year wheel starts at the year it was opened with, so its index is an offset from it.
			int year = mFirstYear + newValue;
			if (isDatePanelCheck(mStartDatePanel)) {
				mStartCalendar.set(Calendar.YEAR, year);
				adjustStopCalendar();
			} else if (isDatePanelCheck(mStopDatePanel)) {
				mStopCalendar.set(Calendar.YEAR, year);
				adjustStartCalendar();
			}
			update();
		}

	};
	OnWheelChangedListener mDayListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			mDayView.setCurrentItem(newValue);
			if (isDatePanelCheck(mStartDatePanel)) {
				// Index 0 is day 1, so one is added to get the day of the month.
				mStartCalendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
				adjustStopCalendar();
			} else if (isDatePanelCheck(mStopDatePanel)) {
				mStopCalendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
				adjustStartCalendar();
			}
			update();
		}

	};
	OnWheelChangedListener mHourListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			mHourView.setCurrentItem(newValue);
			if (isDatePanelCheck(mStartDatePanel)) {
				// The hour wheel starts at 0, so its index is the hour of the day itself.
				mStartCalendar.set(Calendar.HOUR_OF_DAY, newValue);
				adjustStopCalendar();
			} else if (isDatePanelCheck(mStopDatePanel)) {
				mStopCalendar.set(Calendar.HOUR_OF_DAY, newValue);
				adjustStartCalendar();
			}
			update();
		}

	};

	OnWheelChangedListener mMinListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			mMinView.setCurrentItem(newValue);
			if (isDatePanelCheck(mStartDatePanel)) {
				// The minute index equals the minute, from 0 to 59.
				mStartCalendar.set(Calendar.MINUTE, newValue);
				adjustStopCalendar();
			} else if (isDatePanelCheck(mStopDatePanel)) {
				mStopCalendar.set(Calendar.MINUTE, newValue);
				adjustStartCalendar();
			}
			update();
		}

	};

	WheelView mMonthView;

	WheelView mYearView;
	/**
	 * The year shown at index 0 of the year wheel; it is set once in onCreate.
	 */
	int mFirstYear;

	WheelView mDayView;

	WheelView mHourView;

	WheelView mMinView;
	/**
	 * Both arguments are epoch milliseconds and become the wheels' starting values.
	 */
	public static Intent createIntent(long dataStartTimeMillis, long dataStopTimeMillis) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(EXTRAS_START, dataStartTimeMillis);
		intent.putExtra(EXTRAS_STOP, dataStopTimeMillis);
		return intent;

	}

	public static long getStartTimes(Intent intent) {
		// Gives 0 when the extra is absent, unlike onCreate, which falls back to the current time.
		return intent.getLongExtra(EXTRAS_START, 0);
	}

	public static long getStopTimes(Intent intent) {
		return intent.getLongExtra(EXTRAS_STOP, 0);
	}

}
