/*
 * An activity for editing one schedule entry: its text, its start and stop times, and a reminder
 * choice. Saving commits the entry through the schedule DAO and sets an alarm. The schedule being
 * edited is handed over through a static field, which createIntent sets, onCreate reads, a
 * successful save replaces and onDestroy clears. onCreate binds the views, builds the reminder
 * choices and calls init, which copies the schedule's times into two working calendars and shows
 * them. Times picked in ScheduleDateTimeSetActivity come back through onActivityResult, change
 * only the working calendars, and are redrawn by update. save writes the calendars and the chosen
 * reminder back into the schedule.
 */
package com.zenvomex.schedule;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.ui.ToolScheduleView;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleRecordActivity extends MyActivity {

	private static final String TAG = ScheduleRecordActivity.class.getSimpleName();
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.SCHEDULE.RECORD";
	
	/**
	 * Handed over by createIntent rather than through intent extras; onCreate reads it and
	 * onDestroy clears it.
	 */
	private static Schedule mSchedule = null;
	private ArrayList<Schedule> mSchedules = new ArrayList<Schedule>();
	private EditText mContentEdit;
	private TextView mStartDateEdit;
	private TextView mStartTimeEdit;
	private TextView mStartWeekEdit;
	private TextView mStopDateEdit;
	private TextView mStopTimeEdit;
	private TextView mStopWeekEdit;
	private TextView mRemindEdit;
	private LinearLayout mDateTimeSet;
	private ToolScheduleView mListView;
	private TextView mTopAdd;
	/**
	 * The reminder picker that is currently open, or null. remind, the item listener and onDestroy
	 * dismiss it and null it, so at most one is ever open.
	 */
	Dialog mRemindDialog;
	
	/**
	 * The choices shown in the reminder grid, built once per onCreate. Each type code goes to
	 * Schedule.getRemind for its caption and, on save, to setRemind.
	 */
	ArrayList<GridItem> mRemindItems = new ArrayList<GridItem>();
	
	/**
	 * Working copies of the start and stop times being edited. init loads them from mSchedule,
	 * onActivityResult overwrites them, and save reads them; mSchedule only gets them after save's
	 * checks pass.
	 */
	Calendar mStartCalendar = Calendar.getInstance();
	Calendar mStopCalendar = Calendar.getInstance();
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity's window goes away.
		if (null != mRemindDialog) {
			mRemindDialog.dismiss();
			mRemindDialog = null;
		}
		super.onDestroy();
		// Cleared so a later launch without a schedule does not reopen this one; kept while the
		// screen is rebuilt for a configuration change, which goes on editing it.
		if (!isChangingConfigurations()) {
			mSchedule = null;
		}
	}
	public static String getAction(){
		return LAUNCH_ACTION;
	}
	/**
	 * The schedule goes into a static field rather than into the returned intent, so the latest
	 * call wins. Passing null makes onCreate start a blank Schedule.
	 */
	public static Intent createIntent(Schedule schedule){
		Intent intent = new Intent(LAUNCH_ACTION);
		mSchedule = schedule;
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no schedule handed over, a new Schedule is edited, and init shows whatever start
		// and stop times it holds by default.
		if (null == mSchedule) {
			mSchedule = new Schedule();
		}
		setContentView(R.layout.schedule_record);
		
		// findview must run first, because loadRemindData writes the default caption into
		// mRemindEdit and init fills the other views it binds.
		initTitle();
		findview();
		
		loadData();
		init();
	}
	
	private void initTitle() {
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(getString(R.string.tool_schedule));
		
		ImageView topLeft = (ImageView) findViewById(R.id.top_left);
		topLeft.setImageResource(R.drawable.icon_back);
		topLeft.setOnClickListener(mOnClickListener);
	}
	private void important() {
	}
	private void findview() {
		mContentEdit = (EditText) findViewById(R.id.content_edit);
		mStartDateEdit = (TextView) findViewById(R.id.start_date_edit);
		mStartTimeEdit = (TextView) findViewById(R.id.start_time_edit);
		mStartWeekEdit = (TextView) findViewById(R.id.start_week_edit);
		mStopDateEdit = (TextView) findViewById(R.id.stop_date_edit);
		mStopTimeEdit = (TextView) findViewById(R.id.stop_time_edit);
		mStopWeekEdit = (TextView) findViewById(R.id.stop_week_edit);
		mRemindEdit = (TextView) findViewById(R.id.remind_edit);
		// The reminder field, the date/time row, the back icon and the save button all go to
		// mOnClickListener, which switches on the view id.
		mRemindEdit.setOnClickListener(mOnClickListener);
		mDateTimeSet = (LinearLayout) findViewById(R.id.datetime_set);
		mDateTimeSet.setOnClickListener(mOnClickListener);

		final TextView add = (TextView) findViewById(R.id.save_btn);
		add.setOnClickListener(mOnClickListener);
		

		mListView = (ToolScheduleView) findViewById(R.id.listview);
		mListView.refresh();
	}
	void loadData() {
		loadRemindData();
	}
	/**
	 * Items are added in display order 0, 10, 1 … 8. The list is never cleared, so a second call
	 * would duplicate every entry.
	 */
	private void loadRemindData() {
		GridItem item0 = new GridItem(Schedule.getRemind(mContext, 0), 
				0,
				mOnRemindClickListener);
		mRemindItems.add(item0);
		// default selection
		GridItem item10 = new GridItem(Schedule.getRemind(mContext, 10), 
				10,
				mOnRemindClickListener);
		mRemindItems.add(item10);
		// save reads the reminder from this tag. Setting it here means a GridItem is present even
		// if the picker is never opened.
		mRemindEdit.setTag(item10);
		mRemindEdit.setText(item10.caption);
		GridItem item1 = new GridItem(Schedule.getRemind(mContext, 1), 
				1,
				mOnRemindClickListener);
		mRemindItems.add(item1);
		GridItem item2 = new GridItem(Schedule.getRemind(mContext, 2), 
				2,
				mOnRemindClickListener);
		mRemindItems.add(item2);
		GridItem item3 = new GridItem(Schedule.getRemind(mContext, 3), 
				3,
				mOnRemindClickListener);
		mRemindItems.add(item3);
		GridItem item4 = new GridItem(Schedule.getRemind(mContext, 4), 
				4,
				mOnRemindClickListener);
		mRemindItems.add(item4);
		GridItem item5 = new GridItem(Schedule.getRemind(mContext, 5), 
				5,
				mOnRemindClickListener);
		mRemindItems.add(item5);
		GridItem item6 = new GridItem(Schedule.getRemind(mContext, 6), 
				6,
				mOnRemindClickListener);
		mRemindItems.add(item6);
		GridItem item7 = new GridItem(Schedule.getRemind(mContext, 7), 
				7,
				mOnRemindClickListener);
		mRemindItems.add(item7);
		GridItem item8 = new GridItem(Schedule.getRemind(mContext, 8), 
				8,
				mOnRemindClickListener);
		mRemindItems.add(item8);
	}
	
	/**
	 * Reloads the form from mSchedule and overwrites any edited times; save relies on this to
	 * reset the form after a commit. The reminder selection in mRemindEdit is left as it is.
	 */
	void init() {
		mContentEdit.setText(mSchedule.getContent());
		Calendar start = Calendar.getInstance();
		Calendar stop = Calendar.getInstance();
		start.setTimeInMillis(mSchedule.getStartTime());
		stop.setTimeInMillis(mSchedule.getStopTime());
		mStartCalendar.setTimeInMillis(mSchedule.getStartTime());
		mStopCalendar.setTimeInMillis(mSchedule.getStopTime());
		Calendar calendarStart = mStartCalendar;
		Calendar calendarStop = mStopCalendar;		
		
		Log.d(TAG, calendarStart.getTimeInMillis() + "");
		Log.d(TAG, calendarStop.getTimeInMillis() + "");
		
		// Calendar.MONTH is zero-based, hence +1: March is stored as 2 and shown as 3.
		mStartDateEdit.setText(mContext.getString(R.string.YY_MM_DD_SIMPLE, 
				calendarStart.get(Calendar.YEAR), 
				calendarStart.get(Calendar.MONTH)+1, 
				calendarStart.get(Calendar.DAY_OF_MONTH)));
		mStartTimeEdit.setText(mContext.getString(R.string.HH_MM,
				calendarStart.get(Calendar.HOUR_OF_DAY),
				calendarStart.get(Calendar.MINUTE)));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives the 0–6 index
		// passed to getChineseWeek, so Sunday becomes 0.
		mStartWeekEdit.setText(mContext.getString(R.string.week) + DateTimeHelper.getChineseWeek(mContext, calendarStart.get(Calendar.DAY_OF_WEEK)-1));
		
		mStopDateEdit.setText(mContext.getString(R.string.YY_MM_DD_SIMPLE, 
				calendarStop.get(Calendar.YEAR), 
				calendarStop.get(Calendar.MONTH)+1, 
				calendarStop.get(Calendar.DAY_OF_MONTH)));
		mStopTimeEdit.setText(mContext.getString(R.string.HH_MM,
				calendarStop.get(Calendar.HOUR_OF_DAY),
				calendarStop.get(Calendar.MINUTE)));
		mStopWeekEdit.setText(mContext.getString(R.string.week) + DateTimeHelper.getChineseWeek(mContext, calendarStop.get(Calendar.DAY_OF_WEEK) -1 ));
		

	}
	/**
	 * Uses the same formatting as init but reads the working calendars without reloading
	 * mSchedule, so times returned by the picker stay on screen.
	 */
	void update() {
		mStartDateEdit.setText(mContext.getString(R.string.YY_MM_DD_SIMPLE,
				mStartCalendar.get(Calendar.YEAR), 
				mStartCalendar.get(Calendar.MONTH)+1, 
				mStartCalendar.get(Calendar.DAY_OF_MONTH)));
		mStartTimeEdit.setText(mContext.getString(R.string.HH_MM,
				mStartCalendar.get(Calendar.HOUR_OF_DAY),
				mStartCalendar.get(Calendar.MINUTE)));
		mStartWeekEdit.setText(mContext.getString(R.string.week) + DateTimeHelper.getChineseWeek(mContext, mStartCalendar.get(Calendar.DAY_OF_WEEK)-1));

		mStopDateEdit.setText(mContext.getString(R.string.YY_MM_DD_SIMPLE,
				mStopCalendar.get(Calendar.YEAR), 
				mStopCalendar.get(Calendar.MONTH)+1, 
				mStopCalendar.get(Calendar.DAY_OF_MONTH)));
		mStopTimeEdit.setText(mContext.getString(R.string.HH_MM,
				mStopCalendar.get(Calendar.HOUR_OF_DAY),
				mStopCalendar.get(Calendar.MINUTE)));
		mStopWeekEdit.setText(mContext.getString(R.string.week) + DateTimeHelper.getChineseWeek(mContext, mStopCalendar.get(Calendar.DAY_OF_WEEK) -1 ));
	}

	private void save() {
		if (null == mSchedule) {
			mSchedule = new Schedule();
		}
		// Only an empty string is refused; text made only of spaces passes.
		if (mContentEdit.getText().toString().length() <= 0) {
			Toast.makeText(mContext, mContext.getString(R.string.error_schedule_content_empty_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		GridItem gridItem = (GridItem)mRemindEdit.getTag();
		long startTime = mStartCalendar.getTimeInMillis();
		long stopTime = mStopCalendar.getTimeInMillis();
		
		// t is the reminder moment that checkRemindTime derives from the start time and reminder
		// type. If it returns 08:50 while the clock reads 08:55, the save stops here before
		// anything is written.
		long t = mSchedule.checkRemindTime(startTime, gridItem.type);
		if (t < System.currentTimeMillis()) {
			Toast.makeText(mContext, mContext.getString(R.string.error_schedule_remind_time_expired), Toast.LENGTH_SHORT).show();
			return;
		}
		// These values are copied only after both checks pass, so a refused save leaves mSchedule
		// unchanged.
		mSchedule.setStartTime(startTime);
		mSchedule.setStopTime(stopTime);
		mSchedule.setRemind(gridItem.type);
		mSchedule.setContent(mContentEdit.getText().toString());

		try {
			// A false result shows an error toast. Either kind of SQLException is only printed, so
			// the form keeps what the user entered.
			if (mSchedule.commit(getDataHelper().getScheduleDao())) {
				Toast.makeText(mContext, mContext.getString(R.string.success_schedule_commit), Toast.LENGTH_SHORT).show();
				// Time passes during the commit, so t is checked again. If it is no longer in the
				// future, the entry stays stored but no alarm is set.
				if (t > System.currentTimeMillis()) {
					Intent intent = new Intent(this, CallAlarm.class);
					// The id is cast to int because it serves both as this extra and as the
					// PendingIntent request code.
					intent.putExtra("schedule_id", (int)mSchedule.getId());
					intent.putExtra("schedule_content", mSchedule.getContent());
					// The extra carries the start time, which CallAlarm checks against the stored
					// schedule; the alarm below fires at the reminder time t.
					intent.putExtra("schedule_starttime", startTime);
					
					// Using the schedule id as request code keeps each schedule's PendingIntent
					// distinct. Setting an alarm with an equal PendingIntent replaces the earlier
					// one, and FLAG_UPDATE_CURRENT gives it this save's extras.
					PendingIntent sender = PendingIntent.getBroadcast(this, (int)mSchedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, t, sender);
				}

				// The next save starts from a new Schedule object rather than the one just
				// committed. init then clears the fields and refresh redraws the list.
				mSchedule = null;
				mSchedule = new Schedule();
				
				init();
				mListView.refresh();
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.error_schedule_commit), Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	private void resetData() {
		init();
	}
	
	private void cancel() {
		finish();
	}
	/**
	 * Any open picker is dismissed first, so repeated taps do not stack dialogs. The adapter gets
	 * mRemindItems itself, not a copy.
	 */
	private void remind() {
		if (null != mRemindDialog) {
			mRemindDialog.dismiss();
			mRemindDialog = null;
		}
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate(R.layout.dialoggrid, null);

		GridView gridView = (GridView) layout.findViewById(R.id.gridview);
		
		gridView.setAdapter(new MyDialogGridAdapter(mRemindItems));
		
		AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
		// Zero spacing lets the grid layout fill the dialog.
		alertDialog.setView(layout, 0, 0, 0, 0);

		mRemindDialog = alertDialog;
		alertDialog.show();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the date/time request is used. A returned time of 0 is treated
		// as missing, and the current value is kept.
		if (requestCode == REQUEST_SCHEDULE_DATETIME) {
			if (resultCode == RESULT_OK) {
				long startTime = ScheduleDateTimeSetActivity.getStartTimes(data);
				long stopTime = ScheduleDateTimeSetActivity.getStopTimes(data);
				if (0 != startTime) {
					mStartCalendar.setTimeInMillis(startTime);
				}
				if (0 != stopTime) {
					mStopCalendar.setTimeInMillis(stopTime);
				}
				update();
			}
		}
	}
	
	
	/**
	 * The request code for the date/time picker, matched in onActivityResult.
	 */
	protected static final int REQUEST_SCHEDULE_DATETIME = 9;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.save_btn:
				save();
				break;
			case R.id.remind_edit:
				remind();
				break;
			case R.id.datetime_set:

				// The picker is given the current working times, so it opens on them.
				intent = ScheduleDateTimeSetActivity.createIntent(mStartCalendar.getTimeInMillis(), mStopCalendar.getTimeInMillis());
				startActivityForResult(intent, REQUEST_SCHEDULE_DATETIME);
				break;
			}
		}
	};

	private View.OnClickListener mOnRemindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getView sets this tag on each grid cell.
			GridItem gridItem = (GridItem)v.getTag();
			// For type 11, only the tag changes and the caption already shown stays, so the text
			// on screen and the value save uses can differ.
			if (gridItem.type != 11) {
				mRemindEdit.setText(gridItem.caption);
				mRemindEdit.setTag(gridItem);
			} else {
				mRemindEdit.setTag(gridItem);
			}
			mRemindDialog.dismiss();
			mRemindDialog = null;
		}
	};
	private View.OnClickListener mOnRepeatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GridItem gridItem = (GridItem)v.getTag();
			switch(gridItem.type) {
			case 11:
				
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds the grid cells for the reminder picker from the list it is given.
	 */
	private class MyDialogGridAdapter extends BaseAdapter
	{
		private ArrayList<GridItem> mItems = new ArrayList<GridItem>();
		
		MyDialogGridAdapter(ArrayList<GridItem> items) {
			mItems = items;
		}
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled cell may have belonged to another position, so the caption, listener and tag
		 * are set again every time. Only the TextView lookup is cached, in the ViewHolder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;

			GridItem gridItem = mItems.get(position);
			
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				holder = new ViewHolder();

				view = LayoutInflater.from(mContext).inflate(
						R.layout.dialoggriditem, null);

				holder.textview = (TextView) view.findViewById(R.id.text);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.textview.setText(gridItem.caption);
			holder.textview.setOnClickListener(gridItem.listener);
			holder.textview.setTag(gridItem);

			return view;
		}

		class ViewHolder {

			TextView textview;
		}
	
	}


	/**
	 * One picker entry: the caption shown, the reminder type code that save stores, and the click
	 * listener attached to its cell.
	 */
	private class GridItem {

		public GridItem(String caption, int type, View.OnClickListener listener) {
			this.caption = caption;
			this.type = type;
			this.listener = listener;
		}

		String caption = "";
		int type;
		View.OnClickListener listener;
	}
}
