/*
 * Shows one day of the pregnancy calendar: the date headings, the lunar date, the weekday,
 * pregnancy progress and a list of that day's records. onCreate fixes the day in mCalendarToday
 * from the launch extra, wires the views and starts a load. The prev/next buttons, the today label
 * and onStart then change or reread mCalendarToday and call checkLoadDataUpdate. That method
 * fetches DayData on a worker thread and posts it back to the UI thread, where update refreshes
 * the headings and hands the data to MyAdapter. List taps and the add button open
 * ScheduleRecordActivity, for an existing schedule or for a new one on the shown day.
 */
package com.zenvomex.pregnant.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoData;
import com.zenvomex.schedule.Schedule;
import com.zenvomex.schedule.ScheduleRecordActivity;

import java.util.Calendar;

public class CalendarDayActivity extends MyActivity {
	private static final String TAG = CalendarDayActivity.class.getSimpleName();
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.CALENDAR.DAY";
	private static final String EXTRA_CALENDAR = "calendar";
	
	/**
	 * The day on screen, changed in place by onCreate, the day buttons and toToday. Every load and
	 * every update reads it, and the add button passes this same object to a new Schedule.
	 */
	private Calendar mCalendarToday = Calendar.getInstance();
	private CalendarUtilHelper mCalendarUtil = CalendarUtilHelper.GetInstance();
	
	TextView mTitleDate = null; 
	TextView mTopToday = null;
	ImageView btn_pre_day = null;
	ImageView btn_next_day = null;
	TextView mBigDay = null;
	TextView mBigMonth = null;
	TextView mUpData = null;
	TextView mDownData = null;
	TextView mPregnantDay = null;
	TextView mDataHint = null;
	ImageView mDataAdd = null;
	ListView mListView = null;
	MyAdapter mMyAdapter = null;
	
	DayData mTodayData = null;
	String UserName="";
	
	/**
	 * Marks the most recent load. The UI-thread callback compares itself against it and clears it
	 * once the result is applied.
	 */
	private Thread mLoadDataThread = null;
	/**
	 * Set in onDestroy. Once it is true no new load starts, though a load already running is not
	 * interrupted.
	 */
	private boolean isStopThread = false;
	
	@Override
	protected void onDestroy() {
		isStopThread = true;
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		checkLoadDataUpdate();
	}
	
	/**
	 * Builds an implicit Intent by action string. The millisecond extra chooses the day, and
	 * onCreate falls back to the current time when the extra is absent.
	 */
	public static Intent createIntent(long triggerTimeInMillis) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(EXTRA_CALENDAR, triggerTimeInMillis);
		return intent;
		
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int year_today = mCalendarToday.get(Calendar.YEAR);
		int month_today = mCalendarToday.get(Calendar.MONTH);
		int day_today = mCalendarToday.get(Calendar.DAY_OF_MONTH);
		int hour_today = mCalendarToday.get(Calendar.HOUR_OF_DAY);
		int minute_today = mCalendarToday.get(Calendar.MINUTE);
		
		Calendar calendar = Calendar.getInstance();
		
		Intent intent = getIntent();
		long selectedDayMilliseconds = intent.getLongExtra(EXTRA_CALENDAR, System.currentTimeMillis());
		
		calendar.setTimeInMillis(selectedDayMilliseconds);
		int selected_year = calendar.get(Calendar.YEAR);
		int selected_month = calendar.get(Calendar.MONTH);
		int selected_day = calendar.get(Calendar.DAY_OF_MONTH);
		
		//所选日期是今天则直接使用所选时间，否则取所选日期并保留当前时刻
		if (year_today == selected_year && month_today == selected_month && day_today == selected_day) {
			mCalendarToday.setTimeInMillis(calendar.getTimeInMillis());
		} else {
			// The selected local date is given the current local time of day.
			mCalendarToday.set(selected_year, selected_month, selected_day);
		}
		
        setContentView(R.layout.calendar_day);
        
        mDataHint = (TextView)findViewById(R.id.datahint);
        mListView = (ListView)findViewById(R.id.listview);
        mMyAdapter = this.mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        
        mTitleDate = (TextView)findViewById(R.id.top_date); 
        mTopToday = (TextView)findViewById(R.id.top_today);
        btn_pre_day = (ImageView)findViewById(R.id.btn_pre_day);
        btn_next_day = (ImageView)findViewById(R.id.btn_next_day);
        
        btn_pre_day.setOnClickListener(new PrevDayOnClickListener());
        btn_next_day.setOnClickListener(new NextDayOnClickListener());

        mBigDay = (TextView)findViewById(R.id.bigday);
        mBigMonth = (TextView)findViewById(R.id.bigmonth);
        
		mUpData = (TextView)findViewById(R.id.updata);
		mDownData = (TextView)findViewById(R.id.downdata);
		mPregnantDay = (TextView)findViewById(R.id.pregdays);
		mDataHint = (TextView)findViewById(R.id.datahint);
		mDataAdd = (ImageView)findViewById(R.id.add);
		mDataAdd.setOnClickListener(mOnClickListener);
		mTopToday.setOnClickListener(mOnClickListener);
		
        // The tag is the same Calendar instance, not a copy, so the add button always sees the day
        // currently shown, even after later prev/next changes.
        mDataAdd.setTag(mCalendarToday);
		
        // onStart calls checkLoadDataUpdate again right after this, so a fresh launch starts two
        // loads and only the later one's result reaches update.
        checkLoadDataUpdate();
    }
    
    @SuppressLint("StringFormatInvalid") 
    private void checkLoadDataUpdate()
    {
        // Starts a load whenever the activity is not destroyed. Only the result of the most
        // recently started load is shown.
        if (isStopThread == false)
        {
        	// The day is read on the calling thread, before the worker starts.
        	final int year = mCalendarToday.get(Calendar.YEAR);
        	final int month = mCalendarToday.get(Calendar.MONTH);
        	final int day = mCalendarToday.get(Calendar.DAY_OF_MONTH);
        	mLoadDataThread = new Thread()
        	{
				@Override
				public void run() {
					final Thread self = this;
					
					// The month is passed 1-based: Calendar.MONTH 0 for January becomes 1. This
					// query runs off the UI thread.
					DayData data = DayData.getDayData(getDataHelper(), year, month+1, day);
					
					((Activity)mContext).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// A result from a load replaced by a newer one is dropped.
							if (mLoadDataThread != self)
								return;
							// Clearing the field marks that no load is pending.
							mLoadDataThread = null;
							update(data);
						}});
					
				}
        	};
        	
        	mLoadDataThread.start();
        }
    }
    
    class PrevDayOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            // Blanks the lunar-date line at once, so the old day's lunar text is not shown while
            // the new load runs; update fills it again.
            mUpData.setText("");
            
            // Stepping by one calendar day keeps the local time of day.
            mCalendarToday.add(Calendar.DAY_OF_MONTH, -1);

            checkLoadDataUpdate();
        }
        
    }
    
    class NextDayOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

        	 mUpData.setText("");
             
             // Month and year roll over as needed; for example, 31 January plus one gives 1
             // February.
             mCalendarToday.add(Calendar.DAY_OF_MONTH, 1);

             checkLoadDataUpdate();
        }
    }
    
    @SuppressLint("SetTextI18n") 
	private void update(DayData data)
	{
		// mCalendarToday is read when the result arrives. Every change to it starts a new load,
		// and older results are dropped, so this is the day the data was loaded for.
		Calendar selectedDay = mCalendarToday;
		int year = mCalendarToday.get(Calendar.YEAR);
		int month = mCalendarToday.get(Calendar.MONTH) + 1;//日历中月是从0开始的
		int day = mCalendarToday.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week is 0 for Sunday through 6 for
		// Saturday.
		int week = mCalendarToday.get(Calendar.DAY_OF_WEEK) - 1;
		
		String Current_yue_Chinese_day = mCalendarUtil.getChineseDay(year,month, day);
		String Current_yue_Chinese_month = mCalendarUtil.getChineseMonth(year,month, day);
	
		mTitleDate.setText(mContext.getString(R.string.YY_MM_DD_SIMPLE, year, month, day));
		// A null result, or one with no schedules, shows the empty-records hint.
		if (data != null && data.getScheduleCount() > 0)
			mDataHint.setText(mContext.getString(R.string.schedule_count, data.getScheduleCount()));
		else 
			mDataHint.setText(mContext.getString(R.string.error_calendar_none_records));
		
		mMyAdapter.setDayData(data);
		
		mBigDay.setText(""+day);
		mBigMonth.setText(""+month+mContext.getString(R.string.month));
		mUpData.setText(Current_yue_Chinese_month+Current_yue_Chinese_day);
		mDownData.setText(mContext.getString(R.string.week2)+DateTimeHelper.getChineseWeek(mContext, week));
		// The pregnancy week and day are computed from the shown day's instant, including its time
		// of day.
		mPregnantDay.setText(PregnantApp.getAppInstance().getPregnantWeekHolder().calculatePregnantedWeekDay(mContext, selectedDay.getTimeInMillis()));
		
	}
    public class MyAdapter extends BaseAdapter
    {
    	private DayData mData = null;

    	public void setDayData(DayData data)
    	{
    		mData = data;
    		notifyDataSetChanged();
    	}
    	
		@Override
		public int getCount() {
			// There are zero rows until the first load result arrives, and also when the load
			// returned null.
			return mData != null ? mData.getDataCount() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.getData(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetTextI18n") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row's data is looked up first so the type check below can use it.
			DaoData daoData = mData.getData(position);
			// Rows are recycled: a view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder tag so later calls skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_dayitem, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// type 0 is a schedule entry
			if (daoData.getType() == 0) {
				Schedule schedule = (Schedule)daoData;
				holder.content.setText(schedule.getContent());
				holder.time.setText(DateTimeHelper.formatTimeHHMM(schedule.getStartTime()));
				long now = System.currentTimeMillis();
				// Expiry is tested first, against the stop time, then future, against the start
				// time. For example, with start 9:00 and stop 10:00, now 9:30 gives the normal
				// state and now 10:00 gives expired.
				if (now >= schedule.getStopTime()) {
					holder.state.setText(mContext.getString(R.string.SCHEDULE_EXPIRED));
					holder.state.setTextColor(getColor(R.color.schedule_expired));
				} else if (now < schedule.getStartTime()) {
					holder.state.setText(mContext.getString(R.string.SCHEDULE_FUTURE));
					holder.state.setTextColor(getColor(R.color.schedule_future));
				} else {
					holder.state.setText(mContext.getString(R.string.SCHEDULE_NORMAL));
					holder.state.setTextColor(getColor(R.color.schedule_normal));
				}
			}
			
			return convertView;
		}
		
		class ViewHolder {

			TextView time;
			TextView content;
			TextView state;
			ImageView delete;
		}
    	
    }
    
    
    /**
     * Shared by the add button and the today label, which are told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.top_today:
				toToday();
				break;
			case R.id.add:
				// The tag is mCalendarToday itself, so the new schedule is built for the day on
				// screen.
				Calendar calendar = (Calendar)v.getTag();
				((MyActivity)mContext).launchActivity(mContext, ScheduleRecordActivity.createIntent(new Schedule(calendar)));
				break;
			}

		}
    		
    };

    
    private void toToday() {
    	// Moves to the current instant, time of day included, and then reloads.
    	mCalendarToday.setTimeInMillis(System.currentTimeMillis());
    	
    	mDataAdd.setTag(mCalendarToday);
    	
    	checkLoadDataUpdate();
	}
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition goes through MyAdapter.getItem to the loaded DayData.
			DaoData data = (DaoData)parent.getItemAtPosition(position);
			Calendar calendar = mCalendarToday;
			// type 0 is a schedule entry
			if (data.getType() == 0)
			{
				((MyActivity)mContext).launchActivity(mContext, ScheduleRecordActivity.createIntent((Schedule)data));
			} 
		}
    		
    };
    
	
    public void OnClick(DateWidgetDayCell item) {
    }
}
