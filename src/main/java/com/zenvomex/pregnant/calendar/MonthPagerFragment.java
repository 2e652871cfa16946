/*
 * Shows one month of a swipeable calendar as a weekday header plus a six-by-seven grid of day
 * cells, and feeds the host CalendarActivity's summary views and list adapter. The constructor
 * fixes the page's month as an offset from a base pager position. onCreateView moves the start
 * back to the grid's first column, builds the cells and marks today, weekends and the selection.
 * On resume, the current-month page starts a background thread that loads each day's schedules,
 * then pushes them into the cells and summary views on the UI thread. Each page registers itself
 * in the activity's page map until it is destroyed.
 */
package com.zenvomex.pregnant.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.data.BabyAgeHelper;
import com.zenvomex.pregnant.data.MyDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class MonthPagerFragment extends Fragment {
	private static final String TAG = MonthPagerFragment.class.getSimpleName();

	/**
	 * Pager positions are centred on this value: 3000 is the current month, 2999 the month before
	 * and 3001 the month after. getPosition subtracts it back out.
	 */
	private static final int VIEW_PAGER_POSITION_BASE = 3000;
    /**
     * Decides which weekday sits in the first column. Only SUNDAY and MONDAY are handled by the
     * column math in DayStyle and onCreateView.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;
    private LinearLayout mCalendarPage = null;
    /**
     * This private field is only set here, so it stays 0. As a result, onResume refreshes only the
     * page whose relative position is 0.
     */
    private int mCurrentSlectedPage = 0;
	
    /**
     * Holds the 42 day cells in row-major order. An index here is the same index used by
     * mCalendarDatas, todayIndex and the walk from mCalStartDay.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	/**
	 * Starts at the current time, so today's cell is the selected one before any click. A click
	 * overwrites it with the tapped date.
	 */
	private Calendar mCalendarSelected = Calendar.getInstance();
	/**
	 * save the  month data in this view pager fragment.
	 * Key - the index of date in this view pager fragment
	 * Value  -the data relate with this month.
	 */
	Hashtable<Integer, DayData> mCalendarDatas = new Hashtable<Integer, DayData>();
	
	/**
	 * A scratch cursor that updateCalendar steps forward one day at a time across the grid.
	 */
	private Calendar mCalendarCalendar = Calendar.getInstance();
	/**
	 * First holds the 1st of the page's month at midnight. After onCreateView it holds the date
	 * shown in the top-left cell.
	 */
	private Calendar mCalStartDay = Calendar.getInstance();
	private Calendar mCalendarToday = Calendar.getInstance();
    private CalendarUtilHelper mCalendarUtil = CalendarUtilHelper.GetInstance();
    /**
     * The zero-based month this page shows. It is passed to each cell so the cell can tell this
     * month's days from the neighbouring months' spill-over days.
     */
    private int miCurrentActiveMonthIndex = -1;
    /**
     * Grid index of today's cell after a load, or -1 when today is not on this page.
     */
    private int todayIndex = -1;

	/**
	 * Today's schedules, set by the loader only when today is on this page. updateHintAndListView
	 * uses it when no cell is given.
	 */
	DayData mTodayData = null;
	
	Calendar startDate = null;
	Boolean[] flag = null;

	private DaoHelper mDataHelper = null;

	public MonthPagerFragment() {
		this(VIEW_PAGER_POSITION_BASE);
	}

	/**
	 * Moves a copy of today by position - 3000 months, keeps that month index, then sets day 1 at
	 * 00:00:00. For example, position 3001 during March yields April 1. The position is also
	 * stored in the arguments so the page can be rebuilt.
	 */
	MonthPagerFragment(int position) {
		Log.i(TAG, "MonthPagerFragment##MonthPagerFragment() : pos = "
				+ position);
		
		
		Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
        
        this.mCalendarToday.setTimeInMillis(System.currentTimeMillis());
    	mCalendarToday.setFirstDayOfWeek(iFirstDayOfWeek);
    	
    	this.mCalStartDay = (Calendar) mCalendarToday.clone();
        this.mCalStartDay.add(Calendar.MONTH, position - VIEW_PAGER_POSITION_BASE);
        this.miCurrentActiveMonthIndex = mCalStartDay.get(Calendar.MONTH);
		this.mCalStartDay.set(Calendar.DAY_OF_MONTH, 1);
		this.mCalStartDay.set(Calendar.HOUR_OF_DAY, 0);
		this.mCalStartDay.set(Calendar.MINUTE, 0);
		this.mCalStartDay.set(Calendar.SECOND, 0);
		
		
	}

	/**
	 * Returns the page's month offset from the current month, read from the arguments so it
	 * survives recreation. A stored 3002 gives 2.
	 */
	public int getPosition() {
		return getArguments().getInt("position") - VIEW_PAGER_POSITION_BASE;
	}


	
	/**
	 * These accessors reach the host activity's shared views. requireActivity throws if the
	 * fragment is detached, and the cast needs the host to be a CalendarActivity.
	 */
	TextView getDataHint() {
		return ((CalendarActivity)requireActivity()).mDataHint;
	}
	
	CalendarActivity.MyAdapter getMyAdapter() {
		return ((CalendarActivity)requireActivity()).mMyAdapter;
	}
	
	TextView getBigDay() {
		return ((CalendarActivity)requireActivity()).mBigDay;
	}
	
	TextView getSmallMonth() {
		return ((CalendarActivity)requireActivity()).mSmallMonth;
	}
	
	ImageView getDataAdd() {
		return ((CalendarActivity)requireActivity()).mDataAdd;
	}
	
	TextView getUpData() {
		return ((CalendarActivity)requireActivity()).mUpData;
	}
	
	TextView getDownData() {
		return ((CalendarActivity)requireActivity()).mDownData;
	}
	
	TextView getPregnantDay() {
		return ((CalendarActivity)requireActivity()).mPregnantDay;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "MonthPagerFragment##" + "onActivityCreated()");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "MonthPagerFragment##" + "onCreate()");
		// A page the fragment manager rebuilt after a restart gets its month from its arguments.
		if (savedInstanceState != null) {
			// The default constructor left mCalStartDay at the current month, so adding the stored
			// offset moves it to this page's month.
			mCalStartDay.add(Calendar.MONTH, getPosition());
			miCurrentActiveMonthIndex = mCalStartDay.get(Calendar.MONTH);
		}
		
		// The page is registered under its relative position. onDestroy removes the same key while
		// holding the same lock.
		synchronized(getPagesMap()) {
			getPagesMap().put(getPosition(), this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.i(TAG, "MonthPagerFragment##" + "onCreateView()");
		
		int iDay = 0;
		/**
		 * 星期日在第一位
		 * 		设置日历的第一天，日历控件中得第一位就是用户所选的第一天（比如：周日）。
		 * 		默认情况下，mStartDate.get(Calendar.DAY_OF_WEEK)会返回当前是星期几，例如用户选 周日设置，那么周三就会返回 4.
		 * 		处理方式：设置first day of week，然后获取 当前是星期几 减去 用户选择的 first day of week索引，就可以获取当前是在日历的第几位。
		 * 
		 * 星期一在第一位
		 * 		如果当前是周一 ，那就是 第一位， (Calendar.MONDAY - Calendar.MONDAY = 0);
		 * 		如果当前是周二 ，那就是 第二位， (Calendar.TUESDAY - Calendar.MONDAY = 1 );
		 * 		如果当前是周三，那就是 第三位
		 * 		如果当前是周日，那就是第一位，第一位 - 第一位后的位数 = 6 
		 * 		去除第七列，第一位日期算起
		 * 
		 */
		// 从日历的第一列开始
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			// Counts how many columns the 1st lies after Monday. A 1st on Sunday gives 1 - 2 = -1,
			// which becomes 6, the last column.
			iDay = mCalStartDay.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// 从日历的第一列开始
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			// Counts how many columns the 1st lies after Sunday. A 1st on Wednesday gives 4 - 1 =
			// 3.
			iDay = mCalStartDay.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		
		
		// Steps back iDay days, since adding to DAY_OF_WEEK moves by whole days. With Sunday first
		// and a Wednesday 1st, the grid starts on the Sunday three days earlier. updateCalendar
		// and the loader both start from this shifted date.
		mCalStartDay.add(Calendar.DAY_OF_WEEK, -iDay);
		
		// The cells must exist before updateCalendar walks the days list.
		genCalendarPage();
		
		DateWidgetDayCell oSelect = updateCalendar();
		// Focus goes to the selected cell only when the selected date falls on this page.
		if(oSelect!=null) {
			oSelect.requestFocus();
		}
		
		
		
		return mCalendarPage;
	}
	
	/**
	 * Builds one week row of seven square cells. Each cell shares the same click listener and is
	 * appended to days in column order.
	 */
	private View genCalendarRow() {
		LinearLayout oLayout = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayCell day;
		for (int i = 0; i < 7; i++) {
			day = new DateWidgetDayCell(this.requireContext(), getCellWidth(), getCellWidth());
			day.setItemClick(mOnDayCellClick);
			days.add(day);
			oLayout.addView(day);
		}
		return oLayout;
	}
	
	/**
	 * The page height reserves seven cell heights for the header and six week rows. days is
	 * cleared first, so a rebuild ends with exactly 42 cells indexed from 0.
	 */
	private void genCalendarPage() {
		//装载daycell 的LinearLayout
		mCalendarPage = new LinearLayout(this.requireContext());
		LinearLayout.LayoutParams CalendarPageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getCellWidth() * 7);
		mCalendarPage.setLayoutParams(CalendarPageLayoutParams);
		mCalendarPage.setOrientation(LinearLayout.VERTICAL);
		mCalendarPage.addView(genCalendarHeader());
		days.clear();
		for (int iIndex = 0; iIndex < 6; iIndex++)
			mCalendarPage.addView(genCalendarRow());
		
	}

	/**
	 * Walks the cells from the grid's first date, giving each its date, today flag, holiday flag
	 * and selection state. Returns the selected cell, or null when the selected date is not on
	 * this page.
	 */
	public DateWidgetDayCell updateCalendar() {

		boolean bSelected = false;
		DateWidgetDayCell oRtn = null;
		// A selection counts only when the selected time is not the epoch value 0.
		boolean bIsSelection = (mCalendarSelected.getTimeInMillis() != 0);
		int iSelectedYear = mCalendarSelected.get(Calendar.YEAR);
		int iSelectedMonth = mCalendarSelected.get(Calendar.MONTH);
		int iSelectedDay = mCalendarSelected.get(Calendar.DAY_OF_MONTH);
		
		// Copies the start instant so that walking the grid leaves mCalStartDay unchanged.
		this.mCalendarCalendar.setTimeInMillis(this.mCalStartDay.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			
			int iYear = this.mCalendarCalendar.get(Calendar.YEAR);
			int iMonth = this.mCalendarCalendar.get(Calendar.MONTH);
			int iDay = this.mCalendarCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = this.mCalendarCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell dayCell = days.get(i);
			
			// check today
			boolean bToday = false;
			if (mCalendarToday.get(Calendar.YEAR) == iYear) {
				if (mCalendarToday.get(Calendar.MONTH) == iMonth) {
					if (mCalendarToday.get(Calendar.DAY_OF_MONTH) == iDay) {
						bToday = true;
					}
				}
			}

			// Saturdays, Sundays and 1 January are flagged as holidays; no other dates are.
			boolean bHoliday = false;
			if ((iDayOfWeek == Calendar.SATURDAY)
					|| (iDayOfWeek == Calendar.SUNDAY)) {
				bHoliday = true;
			}
			if ((iMonth == Calendar.JANUARY) && (iDay == 1)) {
				bHoliday = true;
			}

			// Compares only year, month and day, so the time of day stored in mCalendarSelected
			// does not matter.
			bSelected = (bIsSelection
					&& (iSelectedDay == iDay)
					&& (iSelectedMonth == iMonth)
					&& (iSelectedYear == iYear));
			dayCell.setSelected(bSelected);

			if (flag != null) {
				if (flag[i]) {
					if (mCalendarDatas != null) {
						if(mCalendarDatas.containsKey(i)) {
						}
					}
				}
			}

			if (bSelected) {
				oRtn = dayCell;
			}

			// The date fields are set before the cursor advances, so cell i shows mCalStartDay
			// plus i days.
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, this.miCurrentActiveMonthIndex);
			
			
			//go to next day.
			this.mCalendarCalendar.add(Calendar.DAY_OF_MONTH, 1);
			
			dayCell.invalidate();
			
		}

		return oRtn;
	}
	
	/** 在后台线程加载本页每一天的数据，然后在UI线程刷新日期格和文字描述*/
	public void checkLoadDataThread() {
		// Starts at most one loader at a time: the field is set before start and cleared when run
		// ends. No load starts once onDestroy has set isStopThread.
		if (mLoadDataThread == null && !isStopThread) {
			mLoadDataThread = new Thread() {

				@Override
				public void run() {
					
					Log.i(TAG, "checkLoadDataThread() -- run() ");
					Log.i(TAG, "checkLoadDataThread() -- mCalToday is : "
							+ mCalendarToday);
					
					// load all data of this page, then update list view and refresh ui.
					if (!isStopThread) {
						// Cleared first so a reload never keeps entries from an earlier pass.
						mCalendarDatas.clear();
						Calendar oCalendar = (Calendar)mCalStartDay.clone();
						
						todayIndex = -1;
						
						for (int i = 0; i < days.size(); i++) {
							
							int iYear = oCalendar.get(Calendar.YEAR);
							int iMonth = oCalendar.get(Calendar.MONTH);
							int iDay = oCalendar.get(Calendar.DAY_OF_MONTH);
							
							// Calendar months are zero-based, so the DAO gets month + 1, with
							// January as 1. Each call queries the database on this background
							// thread.
							DayData oData = DayData.getDayData(getDataHelper(),
									iYear, iMonth + 1, iDay);
							
							mCalendarDatas.put(i, oData);
							
							// The matching index and data are kept for the UI pass, which shows
							// today's details.
							if (mCalendarToday.get(Calendar.YEAR) == iYear &&
									mCalendarToday.get(Calendar.MONTH) == iMonth &&
									mCalendarToday.get(Calendar.DATE) == iDay) {
								
								todayIndex = i;
								mTodayData = oData;
							}
							
							oCalendar.add(Calendar.DAY_OF_MONTH, 1);
							
						}
						
						// Cells and hint views are touched only on the UI thread. mCalendarDatas
						// is a Hashtable because the loader thread fills it. A page left while
						// this thread ran has no activity any more, and nothing to update.
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								Log.i(TAG, "checkLoadDataThread() --- run() on UI");
								// Leaves the views alone if the fragment was detached after the
								// runnable was posted.
								if (!isAdded())
									return;
								
								for (int i = 0; i< days.size(); i++) {
									
									DayData oData = mCalendarDatas.get(i);
									
									DateWidgetDayCell oView = (DateWidgetDayCell)days.get(i);
									//here, we get all data in this view pager fragment, and update ui
									oView.setDayData(oData);
									oView.invalidate();
									
								}
								
								// When today is on the page, its cell drives the summary.
								// Otherwise updateHintAndListView falls back to mCalendarToday and
								// mTodayData.
								if(todayIndex >= 0) {
									updateHintAndListView((DateWidgetDayCell) days.get(todayIndex));
								} else {
									updateHintAndListView(null);
								}
								
							}
						});
					}

					// Cleared after the UI work is posted, not after it runs, so a new load can
					// start before this load's UI pass has run.
					mLoadDataThread = null;
				}
			};
			mLoadDataThread.start();
		}
	
	}
	
	/**
	 * Fills the activity's summary views for a cell, or for today when dayView is null. It sets
	 * the day number, month, lunar month and day, weekday, schedule count and pregnancy or
	 * baby-age line, and passes that day's data to the list adapter. Here iMonth is 1-based and
	 * iWeekDay runs from 0 for Sunday to 6 for Saturday.
	 */
	private void updateHintAndListView(DateWidgetDayCell dayView) {
		Calendar oCal;
		int iYear = 0;
		int iMonth = 0;
		int iDay = 0;
		int iWeekDay = 0;
		String sLunarDay = "";
		String sLunarMonth = "";
		DayData oDayData = null;
		
		if (dayView == null) {
			oCal = mCalendarToday;
			iYear = oCal.get(Calendar.YEAR);
			iMonth = oCal.get(Calendar.MONTH) + 1;
			iDay = oCal.get(Calendar.DAY_OF_MONTH);
			iWeekDay = oCal.get(Calendar.DAY_OF_WEEK) - 1;
			sLunarDay = mCalendarUtil.getChineseDay(iYear, iMonth, iDay);
			sLunarMonth = mCalendarUtil.getChineseMonth(iYear, iMonth, iDay);
			oDayData = mTodayData;
		} else {
			oCal = dayView.getDate();
			iYear = oCal.get(Calendar.YEAR);
			iMonth = oCal.get(Calendar.MONTH) + 1;
			iDay = oCal.get(Calendar.DAY_OF_MONTH);
			iWeekDay = oCal.get(Calendar.DAY_OF_WEEK) - 1;
			
			sLunarDay = dayView.getLunarDate();
			sLunarMonth = dayView.getLunarMonth();
			oDayData = dayView.getDayData();
		}
		
		// A null DayData, or one with no schedules, shows the no-records hint.
		if (oDayData != null && oDayData.getScheduleCount() > 0) {
			getDataHint().setText(
					this.requireContext().getString(R.string.schedule_count,   oDayData.getScheduleCount()));
		} else {
			getDataHint().setText(this.requireContext().getString(R.string.error_calendar_none_records));
		}
		
		// The adapter also receives null when no data has been loaded for the day.
		getMyAdapter().setDayData(oDayData);
		
		getBigDay().setText(iDay + "");
		getSmallMonth().setText(iMonth
				+ this.requireContext().getString(R.string.month));
		getUpData().setText(
				sLunarMonth + sLunarDay);
		getDownData().setText(
				this.requireContext().getString(R.string.week2) + DateTimeHelper.getChineseWeek(
						this.requireContext(), iWeekDay));
		
		// update pregnant day; status 2 means the baby is already born.
		if(PregnantApp.getUser_2().getStatus() == 2) {
			String sBabyAge;
			if ( PregnantApp.getUser_2().getBabyWeekHolder() != null &&
					PregnantApp.getUser_2().getBabyWeekHolder().hasValidBirthday()) {
				
				DateTimeHelper dateTimeHelper = new DateTimeHelper(PregnantApp.getUser_2().getBabyWeekHolder().getBirthday());
				MyDate babyBirthday = new MyDate(dateTimeHelper.getYear(), dateTimeHelper.getMonth() + 1, dateTimeHelper.getDay());
				MyDate today = new MyDate(iYear, iMonth, iDay);
				
				// The baby's age is measured from the birthday to the shown day, not to the real
				// current date.
				BabyAgeHelper babyAgeHelper = new BabyAgeHelper(babyBirthday,today);

				sBabyAge = babyAgeHelper.getBabyAge().getBabyAgeStr();
			} else {
				sBabyAge = this.requireContext().getString(R.string.not_set_babybirthday);
			}
			getPregnantDay().setText(sBabyAge);
		} else {
			if ( PregnantApp.getUser_2().getUserDataHelper() != null &&
					PregnantApp.getUser_2().getUserDataHelper().getPregnantedDays() > 0) {
				
				// The pregnancy week and day are computed for the shown day's instant, so
				// selecting another cell changes this line.
				getPregnantDay().setText(PregnantApp.getAppInstance().getPregnantWeekHolder().calculatePregnantedWeekDay(this.requireContext(), oCal.getTimeInMillis()));
			} else {
				getPregnantDay().setText(this.requireContext().getString(R.string.not_set_expected));
			}
		}
		
		// These three views carry the shown date as a tag. When no cell is given, the tag is
		// mCalendarToday itself, not a copy.
		getBigDay().setTag(oCal);
		getSmallMonth().setTag(oCal);
		getDataAdd().setTag(oCal);

	}
	
	/**
	 * The running loader thread, or null when none is running. checkLoadDataThread tests it to
	 * avoid starting a second one.
	 */
	private Thread mLoadDataThread = null;
	/**
	 * Set only in onDestroy. It blocks new loads, and a loader that has not yet reached its check
	 * skips loading.
	 */
	private boolean isStopThread = false;
	/**
	 * Handles a tap: records the cell's date, refreshes the summary, and redraws the grid so the
	 * highlight moves. It then tags the views with the shared mCalendarSelected object, which
	 * later clicks overwrite.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			// Set first because updateCalendar reads mCalendarSelected to decide which cell is
			// highlighted.
			mCalendarSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			
			Calendar selectCal;
			int iSelectedDay = 0;
			int iSelectedMonth = 0;
			int iSelectedWeek = 0;
			
			
			selectCal = item.getDate();
			
			selectCal.get(Calendar.YEAR);
			iSelectedMonth = selectCal.get(Calendar.MONTH);
			iSelectedDay = selectCal.get(Calendar.DAY_OF_MONTH);
			iSelectedWeek = selectCal.get(Calendar.DAY_OF_WEEK);
			
			Log.d(TAG, "selected day:" + iSelectedDay + " month:" + iSelectedMonth);
			
			startDate = (Calendar) Calendar.getInstance().clone();
			int iStartDay = startDate.get(Calendar.DAY_OF_MONTH);
			int iStartMonth = startDate.get(Calendar.MONTH);
			Log.d(TAG, "start day:" + iStartDay + " month:" + iStartMonth);
			//update text
			item.setSelected(true);
			updateHintAndListView(item);
			
			// update calendar.
			updateCalendar();
			
			getDataAdd().setTag(mCalendarSelected);
			getSmallMonth().setTag(mCalendarSelected);
			getBigDay().setTag(mCalendarSelected);
			
		}
	};
	
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "MonthPagerFragment##" + "Postion " + getPosition() + " : onDestroy()");		
		// Stops further loads before the page is unregistered.
		isStopThread = true;
		synchronized(getPagesMap()) {
			getPagesMap().remove(getPosition());
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {		
		super.onResume();
		Log.i(TAG, "MonthPagerFragment##" + "Postion " + getPosition() + " : onResume()");
		if(mCurrentSlectedPage == getPosition()) {
			// Redraws first, then starts the load; the load's UI pass fills in the cells later.
			updateCalendar();
			checkLoadDataThread();

		}
	}

	/**
	 * Gets the ORMLite helper lazily, and gets it again if the cached one has been closed. The
	 * loader thread calls this, and requireContext means the fragment must still be attached.
	 */
	public DaoHelper getDataHelper() {
		
		if(mDataHelper == null) {
			mDataHelper = OpenHelperManager.getHelper(this.requireContext(), DaoHelper.class);
		}
		
		if (mDataHelper.isOpen() == false) {
			mDataHelper = OpenHelperManager.getHelper(this.requireContext(), DaoHelper.class);
		}
		
		return mDataHelper;
	}
	
	/** 绘制星期标头*/
	private View genCalendarHeader() {
		LinearLayout llCalendarHeader = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayHeader day;
		int iWeekDay = 0;
		for (int i = 0; i < 7; i++) {
			day = new DateWidgetDayHeader(this.requireContext(), getCellWidth(), 30);
			// Column i gets the weekday for the chosen first day. For example, column 0 is SUNDAY
			// when Sunday comes first.
			iWeekDay = DayStyle.getWeekDay(i, iFirstDayOfWeek);
			day.setData(iWeekDay);
			llCalendarHeader.addView(day);
		}
		return llCalendarHeader;
	}
	
	/**
	 * Divides the screen width by seven and adds one so seven cells cover the full width. A
	 * 1080-pixel screen gives 154 + 1 = 155, and 7 × 155 = 1085.
	 */
	private int getCellWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.requireActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		return (outMetrics.widthPixels / 7) + 1;
	}
	
	
	/**
	 * The host activity's shared page registry, keyed by relative position. Callers lock on it.
	 */
	private HashMap<Integer, MonthPagerFragment> getPagesMap() {
		return ((CalendarActivity)this.requireActivity()).mPagesMap;
	}
	
	/**
	 * Builds a full-width, wrap-content LinearLayout in the given orientation.
	 */
	private LinearLayout createLayout(int iType) {
		LinearLayout oRtn = new LinearLayout(this.requireContext());
		oRtn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		oRtn.setOrientation(iType);
		return oRtn;
	}
	
}
