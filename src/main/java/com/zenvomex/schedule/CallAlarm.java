/*
 * Receives a schedule alarm broadcast, reloads the schedule it names from the ORMLite database
 * and, if that schedule still starts at the time carried in the intent, posts a reminder
 * notification. onReceive opens the DaoHelper through OpenHelperManager, looks the row up with
 * ScheduleDao.find, and releases the helper afterwards. mDataHelper, mNotiManager and
 * mNotification are fields written during a call, not state carried from one broadcast to the
 * next.
 */
package com.zenvomex.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;
import android.widget.RemoteViews;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.dao.DaoHelper;

public class CallAlarm extends BroadcastReceiver {
	private static final String TAG = CallAlarm.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both extras default to -1, so an intent missing either one fails the check below and
		// nothing is opened or posted.
		int schedule_id = intent.getIntExtra( Schedule.SCHEDULE_ID, -1 );
		long startTime = intent.getLongExtra( Schedule.SCHEDULE_STARTTIME, -1 );
		Log.i(TAG, "onRecive() : ID = " + schedule_id + "; startime = " + startTime + "." );
		if( schedule_id >= 0 && startTime > 0 ) {
			mDataHelper = OpenHelperManager.getHelper( context, DaoHelper.class);
			ScheduleDao dao = new ScheduleDao();
			try {
				Schedule schedule = dao.find( mDataHelper.getScheduleDao(), schedule_id );
				if( schedule.getStartTime() == startTime ) {	// 提醒间隔时修改了日程时间，提示时不提示这个日程而应该是修改后的日程了
					setNotification( context, schedule );
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
			// Runs after both catch blocks, so the helper taken above is released even when the
			// lookup throws an SQLException; those errors are only printed.
			OpenHelperManager.releaseHelper();
			mDataHelper = null;
		}
	}
	
	/**
	 * Posts the reminder with the schedule content as ticker and as the text of its
	 * schedule_notifyitem view. Tapping it opens
	 * ScheduleRecordActivity, and auto-cancel removes it.
	 */
	private void setNotification( Context context, Schedule schedule ) {
		// Notification 管理对象  
        mNotiManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE ); 
        Intent intent = new Intent( context, ScheduleRecordActivity.class );
        // 从非Activity的上下文启动Activity需要新任务
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        String content = schedule.getContent();
        // Notification 对象
  		mNotification = new Notification( R.drawable.applogo, content, System.currentTimeMillis() );
  		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;	// 用户按下后删除
  		mNotification.defaults = Notification.DEFAULT_SOUND;
  		// Request code 1 with FLAG_UPDATE_CURRENT makes every reminder reuse the same
  		// PendingIntent instead of creating another one.
  		PendingIntent pending = PendingIntent.getActivity( 
				context
				, 1
				, intent
				, PendingIntent.FLAG_UPDATE_CURRENT );
  		// Remote View
        RemoteViews  views = new  RemoteViews( context.getPackageName(), R.layout.schedule_notifyitem );
        views.setTextViewText( R.id.content , content );
  		mNotification.contentView = views;
  		// The notification is then posted under id 1 each time, so a new reminder replaces one
  		// still showing rather than stacking beside it.
  		mNotification.contentIntent = pending;
  		// 显示 Notification
  		mNotiManager.notify( 1, mNotification );
	}
	
	/**
	 * Builds the same content view as setNotification, but with request code 0, no flags on the
	 * PendingIntent or the intent, no auto-cancel and no default sound.
	 */
	private void setCustomNotificationView( Context context, Schedule schedule ) {
		// Notification 管理对象  
        mNotiManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );  
  
        // 准备Intent  
        Intent intent = new  Intent( context, ScheduleRecordActivity.class );
        String content = schedule.getContent();
        // Notification 对象
  		mNotification = new Notification( R.drawable.applogo, content, System.currentTimeMillis() );
  		PendingIntent pending = PendingIntent.getActivity( 
  				context
  				, 0
  				, intent
  				, 0 );
  		// Remote View
        RemoteViews  views = new  RemoteViews( context.getPackageName(), R.layout.schedule_notifyitem );
        views.setTextViewText( R.id.content , content );
        
  		mNotification.contentView = views;
  		mNotification.contentIntent = pending;
  		// 显示 Notification
        mNotiManager.notify( 1, mNotification );
	}
	
	/**
	 * Non-null only during one onReceive call; it is set to null again once the helper is
	 * released.
	 */
	private DaoHelper mDataHelper = null;
	NotificationManager mNotiManager;
	Notification mNotification;
}
