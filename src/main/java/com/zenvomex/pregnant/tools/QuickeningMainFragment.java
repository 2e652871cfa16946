/*
 * Runs a one-hour fetal-movement counting session: a start/stop button shows the counter, plus and
 * minus taps change the count, and a one-second timer refreshes the start, current and remaining
 * times. The Timer runs MyTimerTask on its own thread, and the task only posts MSG_TIME to
 * mHandler. The handler reaches the fragment through the static instance and calls update, which
 * acts only while isRecording is set. A session ends by a confirmed stop after ten minutes or when
 * the hour runs out. saveRecord then stores it, marks the day's time slot, uploads it and
 * refreshes history.
 */
package com.zenvomex.pregnant.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.FetalMovement;
import com.zenvomex.pregnant.rsp.FetalMovementUpdateRsp;
import com.zenvomex.pregnant.ui.MyFragment;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class QuickeningMainFragment extends MyFragment  {
	private static final String TAG = QuickeningMainFragment.class.getSimpleName();
	private Context mContext = null;
	private View mMainView = null;
	/**
	 * Holds the fragment whose view has been created; getFragmentInstance and the timer handler
	 * both go through it.
	 */
	public static MyFragment instance = null;
	
	private boolean isRecording = false;
	/**
	 * Interval between clock ticks, in ms.
	 */
	private int TIME_PEROID = 1000;
	/**
	 * Length of a full session. When the remaining time reaches zero, the session stops and is
	 * saved.
	 */
	private int QUICKENGING_RECORD_PERIOD = 3600 * 1000; // 1 hour
	/**
	 * Movements counted in the current session; minusOne keeps it from going below zero.
	 */
	private int mFetalCount = 0;
	/**
	 * Wall-clock time in ms at which startRecorder ran.
	 */
	private long mStartTime = 0;
	/**
	 * Elapsed ms of the session as of the last tick. It is set to the full hour when the session
	 * times out.
	 */
	private long mPeriod = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * When no instance is stored, this returns a new fragment without storing it; onCreateView
	 * stores it later. When one is stored, it calls start, which does nothing while a task is
	 * scheduled, and returns the stored instance.
	 */
	public static MyFragment getFragmentInstance(){
		if(instance==null){
			return new QuickeningMainFragment();
		}else{
			((QuickeningMainFragment)instance).start();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mInflater = inflater;
		
		// The view is inflated and set up once. If the pager asks again, the cached view is
		// returned without calling start or resetting the counter.
		if(mMainView==null){
			mMainView = inflater.inflate(R.layout.quickening_fragment_main, container, false);
			mContext = getActivity();
			instance = this;
			initViews();
			start();
			
			if(mMediaPlayer==null){
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.fetalsound);
			}
		}
		return mMainView;
	}
	
	@Override  
    public void onDestroy() {  
        // Timer and player are stopped before the database helper is released. releaseHelper pairs
        // with the getHelper call in getDataHelper.
        destroy();
        if(mDataHelper != null){
            OpenHelperManager.releaseHelper();
            mDataHelper = null;
        }
        super.onDestroy();  
    } 

	@Override  
    public void onDestroyView() {         
        super.onDestroyView();  
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {		
		super.setUserVisibleHint(isVisibleToUser);
	}

	
	private LinearLayout mainRecorder;
	private LinearLayout recorderButton;
	private TextView recorderButtonText;
	ImageView addOne;
	ImageView deleteOne;
	TextView startTimeTxt;
	TextView periodTimeTxt;
	TextView curTimeTxt;
	TextView recorder_number;
	LayoutInflater mInflater;
	/**
	 * initRecorder runs before the lookups, so the count shown below is the zero it sets.
	 */
	private void initViews(){					
	    initRecordProgress();
		initRecorder();
		
		mainRecorder = (LinearLayout)mMainView.findViewById(R.id.main_recorder);
		recorderButton = (LinearLayout) mMainView.findViewById(R.id.record_button);
		recorderButtonText = (TextView)mMainView.findViewById(R.id.record_button_text);
		startTimeTxt = (TextView)mMainView.findViewById(R.id.starttime);
		periodTimeTxt = (TextView)mMainView.findViewById(R.id.periodtime);
		curTimeTxt = (TextView)mMainView.findViewById(R.id.curtime);
		recorder_number = (TextView)mMainView.findViewById(R.id.recorder_number);
		recorder_number.setText(Integer.toString(mFetalCount));
		addOne = (ImageView) mMainView.findViewById(R.id.plus_one);
		deleteOne = (ImageView) mMainView.findViewById(R.id.minus_one);				
		
		recorderButton.setOnClickListener(mOnClickListener);
		addOne.setOnClickListener(mOnClickListener);
		deleteOne.setOnClickListener(mOnClickListener);			
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.record_button:
				invertRecordingStatus();				
				break;
			case R.id.plus_one:			
				plusOne();
				break;	
			case R.id.minus_one:
				minusOne();
				break;	
				default:
					break;
			}
		}
	};	
	
	private void invertRecordingStatus(){
		if(!isRecording){
			startRecorder();
		}else{
			stopRecorder();		
			// Saving is offered only when more than 600000 ms (10 minutes) have elapsed. For
			// example, a stop at 9 min 59 s shows the short-period toast, and the session is
			// dropped without saving.
			if(mPeriod>(600*1000)){	// 10 min
				showSaveConfirmDialog();
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.short_record_period,10), Toast.LENGTH_SHORT).show();
			}		
		}
	}
	
	private Dialog saveConfirmDialog;

	/**
	 * database
	 */
	private DaoHelper mDataHelper  = null;

	/**
	 * Gets the ORMLite helper lazily, and gets it again if the held one has been closed.
	 */
	public DaoHelper getDataHelper() {
		if(mDataHelper == null){
			mDataHelper = OpenHelperManager.getHelper(mContext, DaoHelper.class);
		}
		if(!mDataHelper.isOpen()){
			mDataHelper = OpenHelperManager.getHelper(mContext, DaoHelper.class);			
		}		
		return mDataHelper;
	}	
	
	public void start(){		
		// A scheduled task means the timer is already running, so repeated calls do not stack
		// timers.
		if(mTimerTask != null ){
			return;
		}	
		mTimer = new Timer();
		mTimerTask = new MyTimerTask();
		mTimer.schedule(mTimerTask, 0, TIME_PEROID);
		// The display refreshes right away instead of waiting for a tick to be handled.
		update();
	}
	
	/**
	 * Cancels the task and timer, removes queued MSG_TIME messages so no update follows, and
	 * releases the player.
	 */
	private void destroy(){
		if(mTimerTask == null){
			return;
		}
		mTimerTask.cancel();
		mTimerTask = null;
		if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();		
			mTimer = null;
		}
		mHandler.removeMessages(MSG_TIME);
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}	
	
	/**
	 * Fetal movement
	 */
	private ImageView icon_morning;	
	private ImageView icon_afternoon;	
	private ImageView icon_evening;	
	
	private void initRecordProgress(){	
		icon_morning = (ImageView) mMainView.findViewById(R.id.icon_morning);	
		icon_afternoon = (ImageView) mMainView.findViewById(R.id.icon_afternoon);	
		icon_evening = (ImageView) mMainView.findViewById(R.id.icon_evening);	
		setRecordProgress();
	}	
	
	private void initRecorder(){
		isRecording = false;
		mFetalCount = 0;
	}
	
	private long lastTime = 0; // ms
	private void plusOne(){		
		long curTime = new Date().getTime();
		// Two counted taps must be at least 120000 ms (2 minutes) apart, but the first tap while
		// the count is zero always counts. For example, taps at 10:00:30 and 10:01:45 are 75000 ms
		// apart, so the second tap only shows the interval toast.
		if(curTime - lastTime<(2*60*1000) && mFetalCount>0){
			Toast.makeText(mContext, mContext.getString(R.string.error_interval,2), Toast.LENGTH_SHORT).show();
		}else{
			mFetalCount++;
			lastTime = curTime;
			// Each counted tap is reported live with the current time. The callback does nothing
			// with the result.
			RequestApi.updateFetalMovementLive(new OnFetalMovementUpdateLiveCallback(), System.currentTimeMillis());
			recorder_number.setText(Integer.toString(mFetalCount));
			if(mMediaPlayer == null){
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.fetalsound);
			}
			mMediaPlayer.start();
		}
	}
	
	private void minusOne(){		
		if(mFetalCount>0){
			// Removing a tap restarts the 2-minute interval from now. While the count stays above
			// zero, plusOne refuses new taps for two minutes.
			lastTime = new Date().getTime();
			mFetalCount--;
			recorder_number.setText(Integer.toString(mFetalCount));
			if(mMediaPlayer == null){
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.fetalsound);
			}
			mMediaPlayer.start();						
		}
	}
	
	private class OnFetalMovementUpdateLiveCallback extends
			OnResponseCallback<RetRsp> {
		OnFetalMovementUpdateLiveCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {		 
			if(mode.ret>0){

			}
		}

		@Override
		public void OnError(BaseError error) {
			
		}
	}
		
	private class OnUpdateLiveCallback extends
			OnResponseCallback<RetRsp> {
		OnUpdateLiveCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {		 
			if(mode.ret>0){
				
			}
		}

		@Override
		public void OnError(BaseError error) {
			
		}
	}
	
	OnUpdateLiveCallback mUpdateLiveCallback = new OnUpdateLiveCallback();
	/**
	 * A zero count is never stored. Prefs, icons, upload and history refresh happen only after a
	 * successful commit. SQL failures show the same failed toast.
	 */
	public void saveRecord(){
		if(mFetalCount>0){

			// The record takes the start time, the elapsed period and the count as they stand when
			// the session stopped.
			FetalMovement aMovement = new FetalMovement(mStartTime, mPeriod, mFetalCount);
			try {
				if(aMovement.commit(getDataHelper().getFetalMovementDao())){
					saveRecordProgress(aMovement);
					setRecordProgress();
					Toast.makeText(mContext, mContext.getString(R.string.fetalmovement_commit_successed), Toast.LENGTH_SHORT).show();					
					RequestApi.updateFetalMovement(new OnFetalMovementUpdateCallback(aMovement), 
							aMovement);
					// The history fragment is fetched through its static accessor and told to
					// reload, so the new record appears there.
					MyFragment f = QuickeningHistoryFragment.getFragmentInstance();
					f.onRefresh();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.fetalmovement_commit_failed), Toast.LENGTH_SHORT).show();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getString(R.string.fetalmovement_commit_failed), Toast.LENGTH_SHORT).show();
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getString(R.string.fetalmovement_commit_failed), Toast.LENGTH_SHORT).show();
			}
																
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.fetalmovement_record_invalid), Toast.LENGTH_SHORT).show();
		}
	}
	
	private class OnFetalMovementUpdateCallback extends
		OnResponseCallback<FetalMovementUpdateRsp> {
		
		OnFetalMovementUpdateCallback(FetalMovement aMovement) {
			super(new FetalMovementUpdateRsp(aMovement));
		}
		
		@Override
		public void OnSuccess(FetalMovementUpdateRsp rsp) {												
			if(mode.ret>0){
			}
		}
		
		@Override
		public void OnError(BaseError error) {
			
		}
	}		
		
	/**
	 * The slot is chosen by the session's start hour: before 12 is morning, 12 to 17 is afternoon,
	 * and 18 onward is evening. For example, a session started at 14:20 writes its date under
	 * record_afternoon. If a history instance exists, its day data is reinitialised first.
	 */
	private void saveRecordProgress(FetalMovement aMovement){
		QuickeningHistoryFragment fragment = (QuickeningHistoryFragment) QuickeningHistoryFragment.getFragmentInstance();
		if(fragment != null){
			fragment.initDaysData();
		}
		Date aDate = new Date(aMovement.getStartTime());
		String aDateStr = DateTimeHelper.formatDateYYYYMMdd(aDate); 		
		SharedPreferences.Editor prefEditor = PregnantApp.mPref.edit();
		if(aDate.getHours()<12){
			prefEditor.putString("record_moring", aDateStr);
			prefEditor.commit();
		}else if(aDate.getHours() < 18){
			prefEditor.putString("record_afternoon", aDateStr);
			prefEditor.commit();
		}else{
			prefEditor.putString("record_evening", aDateStr);
			prefEditor.commit();
		}
	}
	
	/**
	 * Each slot icon shows its "2" image only when that slot's stored date equals today's date in
	 * the same format. A slot recorded yesterday therefore shows the "1" image again today without
	 * any reset.
	 */
	private void setRecordProgress(){
		Date curDate = new Date();		
		String recordDateStr = "";
		recordDateStr = PregnantApp.mPref.getString("record_moring", "");
		String currentDateStr = DateTimeHelper.formatDateYYYYMMdd(curDate);
		if(recordDateStr.equals(currentDateStr)){
			icon_morning.setImageResource(R.drawable.icon_morning2);
		}else{
			icon_morning.setImageResource(R.drawable.icon_morning1);
		}
		
		recordDateStr = PregnantApp.mPref.getString("record_afternoon", "");		
		if(recordDateStr.equals(currentDateStr)){
			icon_afternoon.setImageResource(R.drawable.icon_midd2);
		}else{
			icon_afternoon.setImageResource(R.drawable.icon_midd1);
		}
		
		recordDateStr = PregnantApp.mPref.getString("record_evening", "");		
		if(recordDateStr.equals(currentDateStr)){
			icon_evening.setImageResource(R.drawable.icon_night2);
		}else{
			icon_evening.setImageResource(R.drawable.icon_night1);
		}
	}	

	private static final int MSG_TIME = 1;
	public Timer mTimer;
	private MyTimerTask mTimerTask;		

	public static class MyHandler extends Handler {
		WeakReference<QuickeningMainActivity> mActivity;
		
		MyHandler(QuickeningMainActivity activity) {
			mActivity = new WeakReference<QuickeningMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {						
			// MSG_TIME calls update on the stored fragment, reached through getFragmentInstance.
			switch (msg.what) {							
			case MSG_TIME:			
				((QuickeningMainFragment) getFragmentInstance()).update();
			default:
				break;			
			}
		}
	};
	
	public MyHandler mHandler = new MyHandler((QuickeningMainActivity)mContext);

	/**
	 * Runs on every tick, but does nothing between sessions.
	 */
	public void update() {
		if(isRecording){
			updateRecorder();
		}	
	}
	
	public void updateRecorder(){
		Date curDate = new Date();
		Date startDate = new Date(mStartTime);	
		// The remaining time is the hour minus the elapsed time, floored at zero. For example, a
		// start at 10:00:00 and a current time of 10:15:30 give mPeriod 930000 and relateTime
		// 2670000, shown as 00:44:30.
		mPeriod = curDate.getTime() - mStartTime;
		long relateTime = QUICKENGING_RECORD_PERIOD - mPeriod;
		if(relateTime<0){
			relateTime = 0;
		}		
		
		// convert the long time to  hh:mm:ss
		String startTimeStr =String.format("%1$02d:%2$02d:%3$02d", startDate.getHours(), startDate.getMinutes(), startDate.getSeconds());
		startTimeTxt.setText(startTimeStr);
		String curTimeStr = String.format("%1$02d:%2$02d:%3$02d", curDate.getHours(), curDate.getMinutes(), curDate.getSeconds());
		curTimeTxt.setText(curTimeStr);
		// Splits the remaining ms into hours, minutes and seconds. Since relateTime is at most
		// 3600000, the hour part is 0 or 1.
		String periodTimeStr = String.format("%1$02d:%2$02d:%3$02d", relateTime/1000/60/60%24, relateTime/1000/60%60, relateTime/1000%60);
		periodTimeTxt.setText(periodTimeStr);
		
		// stop
		if(relateTime==0){
			// A timed-out session is recorded as exactly one hour. It is saved directly, with no
			// dialog and no 10-minute check.
			mPeriod = QUICKENGING_RECORD_PERIOD;
			stopRecorder();
			saveRecord();
		}
	}
	
	private MediaPlayer mMediaPlayer = null;
	public void startRecorder(){
		isRecording = true;
		mFetalCount = 0;
		mStartTime = System.currentTimeMillis();			
		// The tap interval is measured from the session start.
		lastTime = mStartTime;
		recorder_number.setText(Integer.toString(mFetalCount));		
		mainRecorder.setVisibility(View.VISIBLE);		
		recorderButtonText.setText(mContext.getString(R.string.stop_record));
	}
	
	/**
	 * Only hides the counter and resets the button label. The count and times stay in place for
	 * saveRecord and the dialog to read.
	 */
	private void stopRecorder(){		
		isRecording = false;
		mainRecorder.setVisibility(View.GONE);		
		recorderButtonText.setText(mContext.getString(R.string.start_record));	
	}

	@Override
	public void onRefresh() {
		
	}
	
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer thread, so it only posts a message, and views are updated on
			// the handler's thread.
			mHandler.sendEmptyMessage(MSG_TIME);
		}  
    }		
	
	public void showSaveConfirmDialog(){
		View dialogView = mInflater.inflate( R.layout.normal_confirm_dialog, null);
		// The confirm_btn view, held here as cancelButton, dismisses and saves. The cancel_btn
		// view only dismisses.
		TextView cancelButton = (TextView) dialogView.findViewById(R.id.confirm_btn);
		TextView confirmButton = (TextView) dialogView.findViewById(R.id.cancel_btn);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		
		// Minutes come from integer division; for example, 754000 ms shows as 12.
		title.setText( (getString(R.string.save_confirm_message, mPeriod/1000/60, mFetalCount)));
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if( saveConfirmDialog != null){
					saveConfirmDialog.dismiss();
				}	
				saveRecord();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if( saveConfirmDialog != null){
					saveConfirmDialog.dismiss();
				}			
			}
		});		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog dialog = builder.create();
		// Kept in a field so the button listeners above can dismiss it.
		saveConfirmDialog = dialog;
		dialog.setView(dialogView, 0, 0, 0, 0);		
		Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics(); 
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Width is 95% of the screen width, so a 1080-pixel screen gives 1026. Height is a fixed
        // 300 pixels.
        attributes.width = (int) (dm.widthPixels*0.95);
        attributes.height = 300;
        window.setAttributes(attributes);		
		dialog.show();	
	}	
}
