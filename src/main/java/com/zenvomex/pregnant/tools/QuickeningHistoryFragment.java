/*
 * Shows a history of fetal movement records as a 20-day stick chart, a summary of the latest day
 * and an expandable list of days with their sessions. onCreateView inflates the layout, stores
 * itself in the static instance, starts a background load, and builds the chart and list. The load
 * thread reads records through the ORMLite helper and posts MSG_LOAD_FETALMOVEMENT_DATA to
 * MyHandler. The handler finds the fragment through getFragmentInstance and calls update, which
 * refills daysDataList and rebuilds the summary, chart data and list. The helper is obtained
 * lazily from OpenHelperManager and released in onDestroyView.
 */
package com.zenvomex.pregnant.tools;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.limc.androidcharts.entity.ColoredStickEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.view.ColoredSlipStickChart;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.data.QuickeningDayData;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.ui.MyFragment;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickeningHistoryFragment extends MyFragment {

  	ColoredSlipStickChart coloredslipstickchart;//胎动的折线图
	/**
	 * Built by initVOLC with the earliest day first and handed to the chart as its stick data.
	 */
	List<IStickEntity> volc;//20天的胎动数据
	List<IStickEntity> vol;
	private static final int MSG_LOAD_FETALMOVEMENT_DATA = 1;
	
	/**
	 * Set in onCreateView; MyHandler and onRefresh reach the shown fragment through it, and while
	 * it is null getFragmentInstance returns a new fragment on each call without storing it.
	 */
	public static MyFragment instance = null;
	public static MyFragment getFragmentInstance(){
		if (null == instance)
		{
			return new QuickeningHistoryFragment();
		}
		
		return instance;
	}

    private Context mContext = null;
    private View mHistoryView = null;
    /**
     * Filled by FetalMovement.load; initLatestDayInfo reads index 0 as the latest day and initVOLC
     * reverses the order for the chart.
     */
    private ArrayList<QuickeningDayData> daysDataList = new ArrayList<QuickeningDayData>();
//调取胎动数据库
    Runnable mLoadinTask = new Runnable(){

		@Override
		public void run() {
		// Runs on its own thread; if either SQLException type is thrown no message is posted, so
		// update is not called and the screen keeps its current data.
		try {
			getDataHelper().getFetalMovementDao();
			FetalMovement.load(getDataHelper().getFetalMovementDao());
			new ArrayList<FetalMovement>();
			FetalMovement.getMineFetalMovementSize();
			Message msg =  new Message();
			msg.what = MSG_LOAD_FETALMOVEMENT_DATA;
			// Only the message id is sent; update reloads the data itself on the handler's thread.
			mHandler.sendMessage(msg);
			
		
		} catch (SQLException e) {
			e.printStackTrace();
		}  catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
			
		}
    	
    };
    
    /**
     * Static nested class, so it holds no implicit reference to the fragment; handleMessage
     * reaches the fragment through the static instance and does not use the stored activity
     * reference.
     */
    public static class MyHandler extends Handler {

		WeakReference<QuickeningMainActivity> mActivity;

		MyHandler(QuickeningMainActivity activity) {
			mActivity = new WeakReference<QuickeningMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_FETALMOVEMENT_DATA) {
				QuickeningHistoryFragment instance = (QuickeningHistoryFragment) QuickeningHistoryFragment.getFragmentInstance();
				instance.update();
			}
		}
	}

    
    /**
     * Created during field initialisation, so the no-argument Handler constructor binds it to the
     * looper of the thread that builds the fragment.
     */
    public MyHandler mHandler = new MyHandler((QuickeningMainActivity) mContext);
    //数据库
    private DaoHelper mDataHelper = null;
    
    /**
     * Gets the helper from OpenHelperManager on first use and again whenever the held one reports
     * it is closed; mContext must already be set, which onCreateView does.
     */
    public DaoHelper getDataHelper()
	{
		if(mDataHelper == null)
		{
			mDataHelper = OpenHelperManager.getHelper(mContext, DaoHelper.class);
		}
		
		if(!mDataHelper.isOpen())
		{
			mDataHelper = OpenHelperManager.getHelper(mContext, DaoHelper.class);
		}
		
		return mDataHelper;
	}
    OnUserDataCallback mChangeUserAddrCallback = new OnUserDataCallback();
    
    private class OnUserDataCallback extends OnResponseCallback<RetRsp>
	{

		OnUserDataCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
			long transID = mode.ret;
		}

		@Override
		public void OnError(BaseError err) {
			
		}
	}
    
    private ExpandableListView mExpListView;
    ExpandAdapter mAdapter;
	/**
	 * Groups are entries of daysDataList and children are the records of that day; ids are plain
	 * positions, which is why hasStableIds returns false.
	 */
	private class ExpandAdapter extends BaseExpandableListAdapter {
		
		public ExpandAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			QuickeningDayData dayData = daysDataList.get(groupPosition);
			return dayData.getFetalMovement(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			FetalMovement fetalMovementDetail = (FetalMovement) getChild(groupPosition, childPosition);
			if (null == convertView)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.quickening_history_dayrecord_child_item, null);
			}
			
			TextView begin = (TextView)convertView.findViewById(R.id.begin);
			TextView during = (TextView)convertView.findViewById(R.id.during);
			TextView count = (TextView)convertView.findViewById(R.id.count);
			
			begin.setText(fetalMovementDetail.getTimeString());
			// The period is in milliseconds; example: 150000 ms gives 2.5 minutes, which rounds
			// half up to 3. Going through Double.toString gives BigDecimal the printed decimal
			// value rather than the raw binary double.
			double duringMin = fetalMovementDetail.getPeroid() / 1000.0 / 60;
			
			BigDecimal bd= new BigDecimal(Double.toString(duringMin));
			BigDecimal minus = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
			during.setText(Integer.toString(minus.intValue())+ getString(R.string.minute));
			count.setText(getString(R.string.quickened_count, fetalMovementDetail.getCount()));
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return daysDataList.get(groupPosition).getRecordList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return daysDataList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return daysDataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			QuickeningDayData group = (QuickeningDayData) getGroup(groupPosition);
			
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.quickening_history_dayrecord_group_item, null);
			}
			TextView siginInData = (TextView) convertView.findViewById(R.id.group_title);
			siginInData.setText(DateTimeHelper.formatDateYYYY_MM_dd(group.getNumDate()));
			
			ImageView image = (ImageView) convertView.findViewById(R.id.icon);
			// The group icon shows whether the day is expanded or collapsed.
			if (isExpanded)
			{
				image.setImageResource(R.drawable.night_expanded);
			}
			else
			{
				image.setImageResource(R.drawable.night_collapse);
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	mContext = getActivity();
        mHistoryView = inflater.inflate(R.layout.quickening_fragment_history, container, false); 
        // Stored before the load starts, so the handler's later update call reaches this fragment.
        instance = this;
       
        // The load only starts here, so initVOLC first sees an empty list and builds 20 padded
        // days; the chart and list show that until update rebuilds them with the loaded data.
        initDaysData(); //胎动数据
        initVOLC(); //20天的胎动数据
        initColoredSlipStickChart();//折线图
        initExpandList();//列表
        return mHistoryView;
	}
    
    @Override
    public void onDestroyView() {
    	// Released only when a helper was actually obtained, then dropped so a later getDataHelper
    	// gets a new one.
    	if (mDataHelper != null)
    	{
    		OpenHelperManager.releaseHelper();
    		mDataHelper = null;
    	}
    	super.onDestroyView();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);	
	}
    
    @Override
    public void onRefresh() {
    	// Reloads only once onCreateView has set instance, since update touches its views.
    	if (null != instance)
    	{
    		initDaysData();
    	}
    }
    
    private void initColoredSlipStickChart(){
    	
    	coloredslipstickchart = (ColoredSlipStickChart)mHistoryView.findViewById(R.id.coloredslipstickchart);
    	
    	coloredslipstickchart.setAxisXColor(Color.LTGRAY);
    	coloredslipstickchart.setAxisYColor(Color.LTGRAY);
    	coloredslipstickchart.setLatitudeColor(Color.GRAY);
    	coloredslipstickchart.setLongitudeColor(Color.GRAY);
    	coloredslipstickchart.setBorderColor(Color.LTGRAY);
    	
    	coloredslipstickchart.setLongitudeFontColor(getResources().getColor(R.color.dimgray));
    	coloredslipstickchart.setLatitudeFontColor(getResources().getColor(R.color.dimgray));
    	
    	coloredslipstickchart.setLatitudeFontSize(10);
    	coloredslipstickchart.setLongitudeFontSize(10);
    	
    	// The value axis runs from 1 to 200, and getStickColor colors counts above 200 gray.
    	coloredslipstickchart.setMaxValue(200);
    	coloredslipstickchart.setMinValue(1);
    	
    	coloredslipstickchart.setDisplayFrom(0);
    	// Shows 20 sticks from index 0, the count initVOLC pads to when fewer than 20 days exist;
    	// zooming stops at 5 sticks.
    	coloredslipstickchart.setDisplayNumber(20);
    	coloredslipstickchart.setMinDisplayNumber(5);
    	
    	coloredslipstickchart.setZoomBaseLine(0);
    	
    	coloredslipstickchart.setDisplayLongitudeTitle(true);
    	coloredslipstickchart.setDisplayLatitudeTitle(true);
    	coloredslipstickchart.setDisplayLatitude(true);
    	coloredslipstickchart.setDisplayLongitude(true);
    	
    	coloredslipstickchart.setBackgroundColor(getResources().getColor(R.color.white));
    	coloredslipstickchart.setDataQuadrantPaddingTop(5);
    	coloredslipstickchart.setDataQuadrantPaddingBottom(5);
    	coloredslipstickchart.setDataQuadrantPaddingLeft(5);
    	coloredslipstickchart.setDataQuadrantPaddingRight(5);
    	coloredslipstickchart.setAxisYTitleQuadrantWidth(50);
    	coloredslipstickchart.setAxisXTitleQuadrantHeight(20);
    	coloredslipstickchart.setAxisXPosition(1);
        coloredslipstickchart.setAxisYPosition(8);
        // volc must already be built, because the chart data wraps that list.
        coloredslipstickchart.setStickData(new ListChartData<IStickEntity> (volc));
    }
    
	private void initLatestDayInfo() {
		TextView latestday = (TextView) mHistoryView.findViewById(R.id.latestday);
		TextView totalcount = (TextView) mHistoryView.findViewById(R.id.totalcount);
		TextView daycount = (TextView) mHistoryView.findViewById(R.id.daycount);

		// With an empty list the three summary views are left unchanged.
		if (daysDataList.size() > 0) {
			QuickeningDayData dayData = daysDataList.get(0);

			latestday.setText(DateTimeHelper.formatDateYYYY_MM_dd(dayData.getNumDate()));
			totalcount.setText(Integer.toString(dayData.getTotalCount()));
			daycount.setText(Integer.toString(dayData.getEventQuickeningNum()));
		}
	}
	
    private void initExpandList(){
    	mExpListView = (ExpandableListView)mHistoryView.findViewById(R.id.explistview);
    	mAdapter = new ExpandAdapter();
    	mExpListView.setAdapter(mAdapter);
    }

    /**
     * Each stick's height is the day's EventQuickeningNum with a low of 0, and its x value is the
     * date text from formatDateYYYYMMdd parsed as an int.
     */
    private void initVOLC(){
    	
		List<IStickEntity> vol6 = new ArrayList<IStickEntity>();
		volc = new ArrayList<IStickEntity>();
		
		int daylistsize = daysDataList.size();
		Date initdata = null;
		
	for (QuickeningDayData day :daysDataList){
		Date data = new Date(day.getNumDate());
		initdata = data;
    	String a = DateTimeHelper.formatDateYYYYMMdd(data);
    	int hour = Integer.valueOf(a);
	
		vol6.add(new ColoredStickEntity(day.getEventQuickeningNum(), 0, hour,getStickColor(day.getEventQuickeningNum())));
	}
	
		// pad with empty days so that 20 days are shown
		for (int y = 0; y < 20-daylistsize ; y++ ){
		
			// initdata ends as the date of the last listed day, so each padded day is one day
			// earlier; with no records padding starts from now. Example: 15 listed days gives 5
			// padded sticks, and 20 or more days adds none.
			if (null == initdata)
			{
				initdata = new Date();
			}
			// 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int.
			initdata = new Date(initdata.getTime() - 1000 * 60 * 60 * 24);
			String a = DateTimeHelper.formatDateYYYYMMdd(initdata);
	    	int hour = Integer.valueOf(a);
	    	vol6.add(new ColoredStickEntity(0, 0, hour,getStickColor(0)));
		}
		
		
		// Copying in reverse puts the earliest padded day first and the first entry of
		// daysDataList last.
		int vollengh = vol6.size();
		for (int i = vollengh; i > 0 ; i--){
			
			volc.add(vol6.get(i-1));
		}

    }
    
    /**
     * Below 30 is red, above 200 is gray and 30 to 200 is green; example: 30 gives green and 201
     * gives gray.
     */
    private int getStickColor(int EventQuickeningNum){
    	
    	if (EventQuickeningNum < 30){
    		return getResources().getColor(R.color.chart_red);
    	}else if (EventQuickeningNum > 200){
    		return getResources().getColor(R.color.chart_gray);
    	}else{
    		return getResources().getColor(R.color.chart_green);
    	}
    }

    /**
     * Returns at once; the data arrives later through mHandler and update.
     */
    public void initDaysData()
    {
    	//调取胎动数据库
    	new Thread(mLoadinTask).start();
    }
   
    public void update(){
    	
    	// Runs on the handler's thread and touches views, so that thread must be the main one; the
    	// list is cleared before reloading so days are not added twice, and the summary, stick
    	// data, chart and adapter are then rebuilt in that order.
    	daysDataList.clear();//清空数据源
    	
    	FetalMovement.load(daysDataList);//重新载入数据源
    	
    	//重新载入其他数据
    	initLatestDayInfo();
    	initVOLC();
    	initColoredSlipStickChart();
    	mAdapter.notifyDataSetChanged();
    }


	
	
}
