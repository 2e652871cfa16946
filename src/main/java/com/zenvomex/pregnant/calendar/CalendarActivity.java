/*
 * Shows a swipeable month calendar with a detail panel for one day: the day number, lunar date,
 * weekday, pregnancy or baby-age text, and a list of that day's schedule entries. onCreate builds
 * the header, list, detail views and a ViewPager whose page 3000 stands for the current month;
 * each page offset from it is a month offset from today. Swiping or the prev/next listeners change
 * the page, which clears the selected date, refreshes the matching MonthPagerFragment found in
 * mPagesMap and rewrites the title. updateHintAndListView fills the detail panel from a tapped
 * cell, or from today when the cell is null, and hands the cell's DayData to MyAdapter. The add
 * button and list rows open ScheduleRecordActivity for a date or an existing schedule.
 */
package com.zenvomex.pregnant.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvomex.helper.CalendarUtilHelper;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoData;
import com.zenvomex.pregnant.data.BabyAgeHelper;
import com.zenvomex.pregnant.data.MyDate;
import com.zenvomex.schedule.Schedule;
import com.zenvomex.schedule.ScheduleRecordActivity;
import com.dratatec.pregnant.fortyweeks.R;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarActivity extends MyActivity {
    /**
     * Log tag; every pager and listener trace in this class goes through it.
     */
    private static final String TAG = CalendarActivity.class.getSimpleName();

    // 这是显示日历的最开始的日期
    public static Calendar calStartDate = Calendar.getInstance();
    /**
     * These colour fields are static, so code holding no reference to the activity can read them;
     * they stay 0 until onCreate loads them from colour resources.
     */
    public static int Calendar_WeekBgColor = 0; // 表头背景
    public static int Calendar_DayBgColor = 0; // 日期背景
    public static int isHoliday_BgColor = 0; // 节假日日期背景
    public static int unPresentMonth_FontColor = 0; // 不是本月的日期字体颜色
    public static int isPresentMonth_FontColor = 0; // 是本月的日期字体颜色
    public static int isToday_BgColor = 0; // 今天的背景颜色
    public static int special_Reminder = 0; // 特别提醒背景
    public static int common_Reminder = 0; // 一般提醒背景
    public static int commonReminder_FontColor = 0; // 一般提醒字体颜色
    public static int Calendar_WeekFontColor = 0; // 表头字体
    public static int isPresentMonth_LunarFontColor = 0; // 本月的农历的日期颜色

    /**
     * Pager of month pages; its adapter maps each position to one MonthPagerFragment.
     */
    private ViewPager mMonthPager = null;
    private MonthPagerAdapter mPagerAdapter = null;
    /**
     * Month pages keyed by month offset from the base position (position minus 3000), as read in
     * onPageSelected; access is wrapped in synchronized on the map itself.
     */
    public HashMap<Integer, MonthPagerFragment > mPagesMap = new HashMap<>();

    // 记录当前激活的page, 加载数据会使用这个字段来判断
    private int mCurrentSlectedPage = 0;

    /**
     * Custom action string; an implicit intent with it is how other screens open this activity.
     */
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.CALENDAR";

    /**
     * Builds an intent carrying only the launch action, with no extras, so the screen always
     * starts on the current month.
     */
    public static Intent createIntent() {
        return new Intent(LAUNCH_ACTION);
    }

    // 今天
    private Calendar mCalendarToday = Calendar.getInstance();
    // 选中的日期
    private Calendar mCalendarSelected= Calendar.getInstance();
    /**
     * Shared helper used here for the lunar day and lunar month strings.
     */
    private CalendarUtilHelper mCalendarUtil = CalendarUtilHelper.GetInstance();
    // 用于控制月份滚动正常显示的基本值
    private static final int VIEW_PAGER_POSITION_BASE = 3000;
    /**
     * Set by UpdateStartDateForMonth from calStartDate before it is moved back to the start of the
     * grid's first week, so it keeps the month actually being viewed.
     */
    private int iMonthViewCurrentMonth = 0; // 当前视图月
    private int iMonthViewCurrentYear = 0; // 当前视图年
    /**
     * Grid start weekday; UpdateStartDateForMonth handles only SUNDAY and MONDAY and leaves any
     * other value with a zero offset.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;// 设置日历首行日期--周日排在首位

    /**
     * Screen width in pixels, read once in onCreate; Cell_Width and the pager height derive from
     * it.
     */
    private int Calendar_Width = 0;
    private int Cell_Width = 0;
    TextView title=null;
    TextView mBigDay=null;
    TextView mSmallMonth=null;
    TextView mUpData=null;
    TextView mDownData=null;
    TextView mPregnantDay=null;
    TextView mDataHint=null;
    ImageView mDataAdd=null;

    ListView mListView=null;
    MyAdapter mMyAdapter=null;

    /**
     * Today's DayData for the null-cell branch of updateHintAndListView; nothing in this class
     * assigns it, so that branch shows the no-records hint while it stays null.
     */
    DayData mTodayData=null;

    /**
     * startDate and endDate bound the 42-day grid: startDate is a copy of calStartDate and endDate
     * is 41 days later.
     */
    Calendar startDate=null;
    Calendar endDate=null;
    String UserName="";



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancels the notification with id 1, so the notification that may have opened this screen
        // is dismissed once it is shown.
        NotificationManager nm = (NotificationManager)getSystemService (Context.NOTIFICATION_SERVICE);
        nm.cancel(1);

        // Width of the default display in pixels; this is the full screen width, not the width of
        // the view.
        Calendar_Width = getWindowManager().getDefaultDisplay().getWidth();

        // 行宽度
        Cell_Width = (Calendar_Width/7)+1; // 每个CELL的宽度
        setContentView(com.dratatec.pregnant.fortyweeks.R.layout.calendar_main);
        initHeader();

        mDataHint=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.datahint);
        mListView=(ListView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.listview);
        mMyAdapter=new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mBigDay=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.bigday);
        mSmallMonth=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.smallmonth);
        mBigDay.setOnClickListener(mOnClickListener);
        mSmallMonth.setOnClickListener(mOnClickListener);

        mUpData=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.updata);
        mDownData=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.downdata);
        mPregnantDay=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.pregdays);
        mDataHint=(TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.datahint);
        mDataAdd=(ImageView)findViewById(R.id.add);

        // 初始化值
        startDate=(Calendar)calStartDate.clone();
        // GetTodayDate zeroes the hour, minute and second, but the next line sets the current
        // instant again, so mCalendarToday holds the current time, not midnight.
        mCalendarToday = GetTodayDate();
        mCalendarToday.setTimeInMillis(System.currentTimeMillis());
        mCalendarToday.setFirstDayOfWeek(iFirstDayOfWeek);
        // 41 days after startDate, so the grid spans 42 days, six weeks of seven.
        endDate=GetEndDate(startDate);


        // 绑定监听事件
        mDataAdd.setOnClickListener(mOnClickListener);

        // 初始化背景颜色
        Calendar_WeekBgColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.Calendar_WeekBgColor);
        Calendar_DayBgColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.Calendar_DayBgColor);
        isHoliday_BgColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.isHoliday_BgColor);
        unPresentMonth_FontColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.unPresentMonth_FontColor);
        isPresentMonth_FontColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.isPresentMonth_FontColor);
        isToday_BgColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.isToday_BgColor);
        special_Reminder=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.specialReminder);
        common_Reminder=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.commonReminder);
        commonReminder_FontColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.commonReminder_FontColor);
        Calendar_WeekFontColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.Calendar_WeekFontColor);
        isPresentMonth_LunarFontColor=getResources().getColor(com.dratatec.pregnant.fortyweeks.R.color.isPresentMonth_LunarFontColor);

        // 实时获取今日日期
        int year = mCalendarToday.get(Calendar.YEAR);
        int month = mCalendarToday.get(Calendar.MONTH) + 1;
        int day = mCalendarToday.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 index passed to
        // getChineseWeek.
        int week = mCalendarToday.get(Calendar.DAY_OF_WEEK)-1;
        mUpData.setText(mCalendarUtil.getChineseDay(year, month, day));
        mDownData.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.week) + DateTimeHelper.getChineseWeek(mContext,week));
        // The add button reads this tag on click, so a new schedule defaults to today until a cell
        // is chosen.
        mDataAdd.setTag(mCalendarToday);

        // 绑定ViewPager
        mMonthPager= (ViewPager) findViewById(com.dratatec.pregnant.fortyweeks.R.id.montpager);
        mPagerAdapter = new MonthPagerAdapter(getSupportFragmentManager());
        // Height is set before the adapter is attached, so pages are laid out with room for six
        // rows, for example 155 * 6 + 30 = 960 px.
        mMonthPager.getLayoutParams().height = getCalendarPageHeight();
        mMonthPager.invalidate();
        mMonthPager.setAdapter(mPagerAdapter);
        mMonthPager.addOnPageChangeListener(mMonthPagerOnPageChangeListener);
        // Starts in the middle of the 6001 pages, so the user can swipe 3000 months back or
        // forward from the current month.
        mMonthPager.setCurrentItem(VIEW_PAGER_POSITION_BASE);
    }

    /**
     * Clears the title text, which onPageSelected later fills, and turns the left header image
     * into a back button handled by mOnClickListener.
     */
    private void initHeader() {
        title = (TextView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.top_title);
        title.setText("");
        ImageView iv=(ImageView)findViewById(com.dratatec.pregnant.fortyweeks.R.id.top_left);
        iv.setImageResource(com.dratatec.pregnant.fortyweeks.R.drawable.icon_back);
        iv.setOnClickListener(mOnClickListener);
    }

    // 日历单元格所创建布局的高度
    private int getCalendarPageHeight() {
        return Cell_Width * 6 + 30;
    }

    // 把日期格式化为 yyyy/M/d
    protected String GetDateShortString(Calendar c) {
        // No zero padding: the fifth day of month three comes out as year/3/5.
        String result = "";
        result += c.get(Calendar.YEAR) + "/";
        result += (c.get(Calendar.MONTH) + 1) + "/";
        result += c.get(Calendar.DAY_OF_MONTH);
        return result;
    }

    /**
     * returns the number of days from startDate to date
     */
    private int GetIndexFromDate(Calendar date, Calendar startDate) {
        // Both dates are cloned, so zeroing the time does not change the caller's Calendars.
        Calendar d1 = (Calendar) date.clone();
        Calendar d2 = (Calendar) startDate.clone();

        setTimeToMidnight(d1);
        setTimeToMidnight(d2);
        long t1 = d1.getTimeInMillis();
        long t2 = d2.getTimeInMillis();
        // Midnight-to-midnight difference, so the hour of the day in either date does not shift
        // the count.
        return millisecondsToDays(t1 - t2);
    }

    // 把时间调整到每天的零点整
    private void setTimeToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private int millisecondsToDays(long intervalMs) {
        // The long division truncates toward zero before Math.round sees the value, so 36 hours of
        // difference gives 1 day and minus 36 hours gives -1.
        return Math.round(intervalMs / 86400000L);
    }

    /**
     * Builds a LinearLayout with the given orientation that fills the parent's width and wraps its
     * content's height.
     */
    private LinearLayout createLayout(int orientation) {
        LinearLayout layout = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(orientation);
        return layout;
    }

    private Calendar getCalendarStartDate() {
        // Refreshes today to the current instant each time a grid start is computed.
        mCalendarToday.setTimeInMillis(System.currentTimeMillis());
        mCalendarToday.setFirstDayOfWeek(iFirstDayOfWeek);

        // A selection time of 0 is the "nothing selected" marker written by the page listeners, so
        // the grid falls back to the month of today.
        if (mCalendarSelected.getTimeInMillis() == 0) {
            calStartDate.setTimeInMillis(System.currentTimeMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        } else {
            calStartDate.setTimeInMillis(mCalendarSelected.getTimeInMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }

        // Turns the chosen date into the first cell of its month grid; it mutates and returns the
        // shared static calStartDate.
        UpdateStartDateForMonth();

        return calStartDate;
    }

    private void UpdateStartDateForMonth() {
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
        // update calStartDate
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);
        int iDay = 0;
        int iOffset = 0;

        if (iFirstDayOfWeek == Calendar.MONDAY) {
            // With a Monday start, a Sunday first-of-month gives 1 - 2 = -1, which becomes 6, so
            // the grid backs up to the previous Monday.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            iOffset = iDay < 0 ? 6 : iDay;
        }

        if (iFirstDayOfWeek == Calendar.SUNDAY) {
            // With a Sunday start the difference is already 0 to 6: a Wednesday (4) first-of-month
            // gives 3, so the grid starts three days earlier, on Sunday.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            iOffset = iDay < 0 ? 6 : iDay;
        }

        calStartDate.add(Calendar.DAY_OF_WEEK, -iOffset);
    }

    /**
     * A null cell means today is shown. Otherwise the tapped cell supplies the date, the lunar
     * strings and the DayData, and both branches fill the same views in the same order.
     */
    private void updateHintAndListView(DateWidgetDayCell cell) {
        if (cell == null) {
            // 实时获取今日日期
            int y = mCalendarToday.get(Calendar.YEAR);
            int m = mCalendarToday.get(Calendar.MONTH) + 1;
            int d = mCalendarToday.get(Calendar.DAY_OF_MONTH);
            int w = mCalendarToday.get(Calendar.DAY_OF_WEEK) - 1;

            // getChineseDay and getChineseMonth take a 1-based month, which is why m adds 1 to
            // Calendar.MONTH.
            String c = mCalendarUtil.getChineseDay(y, m, d);
            String c2 = mCalendarUtil.getChineseMonth(y, m, d);

            DayData ddr = mTodayData;
            // The hint shows the schedule count only when there is at least one entry; null or
            // empty data shows the no-records message.
            if (ddr != null && ddr.getScheduleCount() > 0) {
                mDataHint.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.schedule_count,ddr.getScheduleCount()));
            } else {
                mDataHint.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.error_calendar_none_records));
            }
            d = mCalendarToday.get(Calendar.DAY_OF_MONTH);
            // The list is refilled from the same DayData whose count the hint just showed; a null
            // value empties it.
            mMyAdapter.setDayData(ddr);
            mBigDay.setText(""+d);
            mSmallMonth.setText(m + mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.month));
            mUpData.setText(c2+c);
            mDownData.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.week2) + DateTimeHelper.getChineseWeek(mContext,w));
            // 获取以周几还是孕周方式显示
            StringBuilder pregnant = new StringBuilder();
            // Status 2 shows the baby's age from the stored birthday; any other status shows
            // pregnancy week and day, and each case has a "not set" message when its base date is
            // missing.
            if (PregnantApp.getUser_2().getStatus() == 2) {
                String age = "";
                if (PregnantApp.getUser_2().getBabyWeekHolder() != null && PregnantApp.getUser_2().getBabyWeekHolder().hasValidBirthday()) {
                    DateTimeHelper dth = new DateTimeHelper(PregnantApp.getUser_2().getBabyWeekHolder().getBirthday());
                    // DateTimeHelper's month is 0-based here, so it adds 1 to match the 1-based m
                    // used for the shown day.
                    MyDate b = new MyDate(dth.getYear(), dth.getMonth()+1, dth.getDay());
                    MyDate c3 = new MyDate(y, m, d);
                    BabyAgeHelper bah = new BabyAgeHelper(b, c3);
                    age = bah.getBabyAge().getBabyAgeStr();
                } else {
                    age = mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.not_set_babybirthday);
                }
                pregnant.append(age);
            } else {
                if (PregnantApp.getUser_2().getUserDataHelper() != null && PregnantApp.getUser_2().getUserDataHelper().getPregnantedDays() > 0) {
                    pregnant.append(PregnantApp.getAppInstance().getPregnantWeekHolder().calculatePregnantedWeekDay(mContext,mCalendarToday.getTimeInMillis()));
                } else {
                    pregnant.append(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.not_set_expected));
                }
            }
            mPregnantDay.setText(pregnant);


            // These tags are read by the add button, so a new schedule is created for the day now
            // shown.
            mBigDay.setTag(mCalendarToday);
            mSmallMonth.setTag(mCalendarToday);
            mDataAdd.setTag(mCalendarToday);
        }else{
            Calendar today = cell.getDate();// 当前选中日期
            int y = today.get(Calendar.YEAR);
            int m = today.get(Calendar.MONTH) + 1;
            int d = today.get(Calendar.DAY_OF_MONTH);
            int w = today.get(Calendar.DAY_OF_WEEK) - 1;


            // Days from the grid start to the selected date; the value is computed here but not
            // read again in this method.
            int position = GetIndexFromDate(mCalendarSelected, startDate);// 当前位置
            // Lunar strings come from the cell itself instead of mCalendarUtil, since the cell
            // already holds them for its date.
            String c = cell.getLunarDate();
            String c2 = cell.getLunarMonth();

            DayData ddr=cell.getDayData();

            if (ddr != null && ddr.getScheduleCount() > 0) {
                mDataHint.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.schedule_count,ddr.getScheduleCount()));
            } else {
                mDataHint.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.error_calendar_none_records));
            }
            d = today.get(Calendar.DAY_OF_MONTH);
            mMyAdapter.setDayData(ddr);
            mBigDay.setText(""+d);
            mSmallMonth.setText(m + mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.month));
            mUpData.setText(c2+c);
            mDownData.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.week2) + DateTimeHelper.getChineseWeek(mContext,w));

            // 获取以周几还是孕周方式显示
            StringBuilder pregnant = new StringBuilder();
            if (PregnantApp.getUser_2().getStatus() == 2) {
                String age = "";
                if (PregnantApp.getUser_2().getBabyWeekHolder() != null && PregnantApp.getUser_2().getBabyWeekHolder().hasValidBirthday()) {
                    DateTimeHelper dth = new DateTimeHelper(PregnantApp.getUser_2().getBabyWeekHolder().getBirthday());
                    MyDate b = new MyDate(dth.getYear(), dth.getMonth()+1, dth.getDay());
                    MyDate c3 = new MyDate(y, m, d);
                    BabyAgeHelper bah = new BabyAgeHelper(b, c3);
                    age = bah.getBabyAge().getBabyAgeStr();
                } else {
                    age = mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.not_set_babybirthday);
                }
                pregnant.append(age);
            } else {
                if (PregnantApp.getUser_2().getUserDataHelper() != null && PregnantApp.getUser_2().getUserDataHelper().getPregnantedDays() > 0) {
                    // Pregnancy text is worked out for the chosen cell's date, not today, so
                    // tapping another day shows the week and day the user will be at then.
                    pregnant.append(PregnantApp.getAppInstance().getPregnantWeekHolder().calculatePregnantedWeekDay(mContext, today.getTimeInMillis()));
                } else {
                    pregnant.append(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.not_set_expected));
                }
            }
            mPregnantDay.setText(pregnant);

            mBigDay.setTag(today);
            mSmallMonth.setTag(today);
            mDataAdd.setTag(today);
        }
    }

    /**
     * Today with hour, minute and second set to zero; milliseconds are kept, and weeks are set to
     * start on Monday.
     */
    public Calendar GetTodayDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        return c;
    }

    /**
     * First cell of a Monday-start grid for the current month: go to the first of the month, then
     * back up 0 to 6 days to the Monday on or before it.
     */
    public Calendar GetStartDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        int iDay = 0;
        int iOffset = 0;
        iDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        iOffset = iDay < 0 ? 6 : iDay;
        c.add(Calendar.DAY_OF_WEEK, -iOffset);
        return c;
    }

    /**
     * Returns a copy 41 days after startDay, the last of the 42 cells; the Calendar made on the
     * line below is replaced at once by the clone.
     */
    public Calendar GetEndDate(Calendar startDay) {
        Calendar c = Calendar.getInstance();
        c = (Calendar) startDay.clone();
        c.add(Calendar.DATE, 41);
        return c;
    }

    /** 跳转到今天 */
    private void toCurrentMonth() {
        // Going back to the base page makes the pager fire onPageSelected if the page changes,
        // which refreshes that month and the title.
        mMonthPager.setCurrentItem(VIEW_PAGER_POSITION_BASE);
        // Recomputes startDate, endDate and today, then resets the header texts and the add
        // button's date to today.
        startDate = (Calendar) calStartDate.clone();
        mCalendarToday = GetTodayDate();
        endDate = GetEndDate(startDate);

        // 实时获取今日日期
        int year = mCalendarToday.get(Calendar.YEAR);
        int month = mCalendarToday.get(Calendar.MONTH) + 1;
        int day = mCalendarToday.get(Calendar.DAY_OF_MONTH);
        int w = mCalendarToday.get(Calendar.DAY_OF_WEEK) - 1;

        String c = mCalendarUtil.getChineseDay(year, month, day);
        mUpData.setText(c);
        mDownData.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.week) + DateTimeHelper.getChineseWeek(mContext,w));
        mDataAdd.setTag(mCalendarToday);
    }

    /**
     * One listener serves the add button, the back arrow and the day and month labels; views whose
     * id matches neither branch do nothing.
     */
    private View.OnClickListener mOnClickListener= new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.add) {
                // The tag is the Calendar stored by onCreate or updateHintAndListView, so the new
                // schedule is prefilled with the day on show.
                Calendar c2= (Calendar)v.getTag();
                ((MyActivity) mContext).launchActivity(mContext, ScheduleRecordActivity.createIntent(new Schedule(c2)));
            } else if (id == com.dratatec.pregnant.fortyweeks.R.id.top_left) {
                finish();
            }
        }
    };


    /**
     * Opens the editor for a tapped list row; only items of type 0 are Schedules, and other types
     * are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener () {
        @Override
        public void onItemClick (AdapterView<?> parent , View view , int position , long id) {
            DaoData s = (DaoData)parent.getItemAtPosition (position);
            Calendar c= mCalendarToday;
            if(s.getType() == 0) {
                ((MyActivity) mContext).launchActivity (mContext , ScheduleRecordActivity.createIntent ((Schedule) s));
            }
        }
    };


    class PrevMonthOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "PrevMonthOnClickListener#onClick()");
            // Clearing the selection first means onPageSelected and any later getCalendarStartDate
            // fall back to today's month logic.
            mCalendarSelected.setTimeInMillis(0); // clear selection

            // let the view pager flip to previous month
            mMonthPager.setCurrentItem(mMonthPager.getCurrentItem() - 1);
        }
    }

    class NextMonthOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "NextMonthOnClickListener#onClick()");
            mCalendarSelected.setTimeInMillis(0); // clear selection

            // let the view pager flip to next month
            mMonthPager.setCurrentItem(mMonthPager.getCurrentItem() + 1);
        }
    }

    /**
     * Feeds the schedule list from one DayData; a new day is shown by passing its DayData to
     * setDayData.
     */
    class MyAdapter extends BaseAdapter {

        private DayData mData = null;

        public void setDayData(DayData data) {
            mData = data;
            // Tells the ListView to call getCount and getView again for the new day.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null DayData shows as an empty list, so getItem and getView are not reached in
            // that case.
            if (mData != null)
                return mData.getDataCount();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return mData.getData(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only positions below getCount reach here, so mData is non-null at this point.
            DaoData datas = mData.getData(position);

            ViewHolder holder = null;
            // Row views are recycled: a new one is inflated only when there is none to reuse, and
            // the holder in its tag saves repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        com.dratatec.pregnant.fortyweeks.R.layout.calendar_daydataitem, null);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.state = (TextView) convertView.findViewById(com.dratatec.pregnant.fortyweeks.R.id.state);
                holder.delete = (ImageView) convertView.findViewById(com.dratatec.pregnant.fortyweeks.R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only type 0 rows are filled; a recycled view showing another type keeps whatever
            // text it last held.
            if (datas.getType() == 0) {
                Schedule s = (Schedule)datas;
                holder.content.setText(s.getContent());
                // 获取到小时分钟
                String time = DateTimeHelper.formatTimeHHMM(s.getStartTime());
                holder.time.setText(time);
                // 和现在的时间进行对比来显示状态
                long cTime = System.currentTimeMillis();
                // State is chosen against the current clock: at or after the stop time it is
                // expired, before the start time it is future, and in between it counts as in
                // progress.
                if (cTime >= s.getStopTime()) {
                    holder.state.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.SCHEDULE_EXPIRED));
                    holder.state.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_expired));
                    holder.time.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_expired));
                    holder.content.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_expired));
                } else if (cTime < s.getStartTime()){
                    holder.state.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.SCHEDULE_FUTURE));
                    holder.state.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_future));
                    holder.time.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_future));
                    holder.content.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_future));
                } else {
                    holder.state.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.SCHEDULE_NORMAL));
                    holder.state.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_normal));
                    holder.time.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_normal));
                    holder.content.setTextColor(getColor(com.dratatec.pregnant.fortyweeks.R.color.schedule_normal));
                }
            }

            return convertView;
        }
        /**
         * Holds the row's child views so that getView can reuse them.
         */
        class ViewHolder {
            TextView time;
            TextView content;
            TextView state;
            ImageView delete;
        }
    }


    private ViewPager.OnPageChangeListener mMonthPagerOnPageChangeListener=new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Converts the pager position to a month offset: position 2999 gives -1, the previous
            // month.
            mCurrentSlectedPage = position - VIEW_PAGER_POSITION_BASE;
            Log.i(TAG, "mMonthPagerOnPageChangeListener#onPageSelected(): month_pos = " + mCurrentSlectedPage);
            mCalendarSelected.setTimeInMillis(0); // clear selection

            // 加载数据
            MonthPagerFragment mpf = null;
            // Locked on the map itself, so this read does not overlap other locked writes to
            // mPagesMap.
            synchronized (mPagesMap) {
                mpf = mPagesMap.get(mCurrentSlectedPage);
            }

            // 确保手动滑动的时候刷新日历
            if (mpf != null) {
                mpf.updateCalendar();
                mpf.checkLoadDataThread();
            }
            // 更新在title处书写切换的月份文字
            updateCurrentMonthDisplay(position);
        }
    };

    /**
     * Title month comes from today plus the month offset, not from the grid: if today is in month
     * 11 and the position is 3002, the title shows month 1 of the following year.
     */
    private void updateCurrentMonthDisplay(int position) {
        // 月份切换的title年月信息--传递当前视图的选择的月份
        Calendar selectedDate =(Calendar) mCalendarToday.clone();
        Calendar today = (Calendar) mCalendarToday.clone();
        selectedDate.add(Calendar.MONTH, position - VIEW_PAGER_POSITION_BASE);

        title.setText(mContext.getString(com.dratatec.pregnant.fortyweeks.R.string.YY_MM_CHINESE ,
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH) + 1
        ));


    }


    /**
     * Each position builds a new MonthPagerFragment; FragmentStatePagerAdapter keeps only nearby
     * pages and saves the state of pages that are dropped.
     */
    private class MonthPagerAdapter extends FragmentStatePagerAdapter {
        MonthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.i(TAG, "MonthPagerAdapter#getItem(): " + position);
            // The fragment gets the raw pager position and can derive its month from the 3000
            // base.
            return new MonthPagerFragment(position);
        }

        @Override
        public int getCount() {
            Log.i(TAG, "MonthPagerAdapter##getCount()");
            // 3000 pages on each side of the base plus the base itself: 6001 months in all.
            return 2 * VIEW_PAGER_POSITION_BASE + 1;
        }


        @Override
        public int getItemPosition(Object object) {
            Log.i(TAG, "MonthPagerAdapter#getItemPosition(): " + object.toString());
            // Returning POSITION_UNCHANGED keeps existing page fragments when the adapter is
            // notified, so pages refresh themselves through updateCalendar and are not rebuilt.
            return POSITION_UNCHANGED;
        }
    }



}
