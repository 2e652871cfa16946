/*
 * Draws the home-screen widget with the expected date, a day count, the pregnancy week and today's
 * date, and every area opens the splash screen when tapped. updateWidget is static so the
 * configure screen and PregnantBroadcastReceiver can call it too. It calls the app's
 * updatePregnancyInfo before reading the data, then pushes the views to all instances of this
 * provider. onUpdate draws each id and starts one shared timer that redraws every five minutes,
 * and onDeleted stops it. onEnabled and onDisabled switch PregnantBroadcastReceiver on and off as
 * the first widget is placed and the last removed.
 */
package com.dratatec.pregnant.fortyweeks;

import util.DateFormatter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RemoteViews;

import data.PregnancyInfo;

import java.util.Timer;
import java.util.TimerTask;

import pregnant.PregnantApp;

/**
 * 实现桌面挂件功能
 */
public class PregnantAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = PregnantAppWidgetProvider.class.getSimpleName();
	/**
	 * Last id handled in onUpdate, read by the timer task.
	 */
	private int appWidgetId;
	/**
	 * Static so a single timer is shared by every provider instance the system creates.
	 */
	private static Timer refreshTimer;
	/**
	 * Set in onUpdate and cleared in onDeleted; the timer task draws nothing while it is null.
	 */
	private AppWidgetManager widgetManager = null;

	/**
	 * 
	 * 更新widget
	 * 
	 * @param context
	 *            Context
	 * @param appWidgetManager
	 *            AppWidgetManager
	 * @param appWidgetId
	 *            ID
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		StringBuilder stringBuilder = null;
		Log.d(TAG, "updateAppWidget appWidgetId=" + appWidgetId);

		// The id parameter is only logged; at the end the views go to the provider's
		// ComponentName, which updates every instance at once.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_desktop);

		PregnantApp pregnantApp = (PregnantApp)context.getApplicationContext();
		// updatePregnancyInfo runs before getPregnancyInfo, so the values read below come after
		// that call.
		pregnantApp.updatePregnancyInfo();
		PregnancyInfo pregnancy = pregnantApp.getPregnancyInfo();

		DateFormatter df = new DateFormatter(pregnancy.getExpectedDate());
		stringBuilder = new StringBuilder();
		stringBuilder.append(context.getString(R.string.YY_MM_DD, df.getYear(),df.getMonth()+1,df.getDay()));
		remoteViews.setTextViewText(R.id.expected_date, stringBuilder.toString());
		//怀孕天数
		remoteViews.setTextViewText(R.id.pregnant_days, context.getString(R.string.day_index, pregnancy.getPregnantDays()));
		// Up to 180 days the widget counts forward with a one-based day, so 0 days shows as day 1.
		// After that it shows the remaining days as an absolute value, so a remaining count of -3
		// prints as 3.
		if (pregnancy.getPregnantDays()<=180) {
			remoteViews.setTextViewText(R.id.pregnant_days, context.getString(R.string.day_index_2, pregnancy.getPregnantDays()+1));
			remoteViews.setTextViewText(R.id.pregnant_days_hint, context.getString(R.string.pregnanted_date_hint));
		}else {
			remoteViews.setTextViewText(R.id.pregnant_days_hint, context.getString(R.string.pregnant_date_title));
			remoteViews.setTextViewText(R.id.pregnant_days, context.getString(R.string.day_index, Math.abs(pregnancy.getRemainingDays())));
		}
		// The week shows the count alone when getWeekDay() is 1 (no extra days); otherwise it
		// shows the count plus getWeekDay() - 1 days, so a week day of 4 gives 3 extra days.
		// Values of 7 or more always take the detailed form.
		if (pregnancy.getWeekDay()<7) {
			if ((pregnancy.getWeekDay()-1)==0) {
				remoteViews.setTextViewText(R.id.week_index, context.getString(R.string.week_simple_count,pregnancy.getWeekCount()));                        //周 
			}else {
				remoteViews.setTextViewText(R.id.week_index, context.getString(R.string.week_detail_count,pregnancy.getWeekCount(),pregnancy.getWeekDay()-1));                        //周 
			}
		}else {
			remoteViews.setTextViewText(R.id.week_index, context.getString(R.string.week_detail_count,pregnancy.getWeekCount(),pregnancy.getWeekDay()-1));                        //周 
		}


		// The label above the date depends on whether an expected date has been set.
		if (!PregnantApp.isExpectedDateSet()) {
			remoteViews.setTextViewText(R.id.expected_date_hint, context.getString(R.string.expected_date_hint));
		}else {
			remoteViews.setTextViewText(R.id.expected_date_hint, context.getString(R.string.expected_date_title));
		}

		remoteViews.setTextViewText(R.id.today, DateFormatter.formatDate(pregnancy.getCurrentTime()));


		// One pending intent, with request code 0 and no flags, is attached to the root and to
		// each text area, so any tap opens SplashActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.appwidget_desktop, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.week_index, pendingIntent);                        //周 
		remoteViews.setOnClickPendingIntent(R.id.expected_date, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.pregnant_days, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.expected_pannel, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.expected_date_hint, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.today, pendingIntent);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(new ComponentName(context,
				PregnantAppWidgetProvider.class), remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate");
		// An empty id array skips the loop, but the timer below is still started.
		int appWidgetIdCount = appWidgetIds.length;
		Log.d(TAG, "onUpdate:" + appWidgetIdCount);
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i = 0; i < appWidgetIdCount; i++) {
			// Both fields are overwritten on each pass, so after the loop the timer uses the last
			// id and manager.
			appWidgetId = appWidgetIds[i];
			widgetManager = appWidgetManager;
			updateWidget(context, appWidgetManager, appWidgetId);
		}

		// One timer shared by all provider instances. The first run comes after 1 ms, then it repeats every 5
		// * 60 * 1000 = 300000 ms (5 minutes).
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			// The task keeps the context from this first onUpdate and reads this provider
			// instance's fields.
			RefreshTask task = new RefreshTask(context);
			refreshTimer.scheduleAtFixedRate(task, 1, 5 * 60 * 1000);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");
		if (refreshTimer != null) {
			// Cancels the shared timer and nulls it so the next onUpdate schedules a new one.
			refreshTimer.cancel();
		}
		refreshTimer = null;
		widgetManager = null;
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "onEnabled");
		// Enables the receiver component in this package; DONT_KILL_APP keeps the running process
		// alive through the change.
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName("com.dratatec.pregnant.fortyweeks", "com.dratatec.pregnant.fortyweeks.PregnantBroadcastReceiver"), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "onDisabled");
		// Mirrors onEnabled by disabling the same receiver component.
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName("com.dratatec.pregnant.fortyweeks", "com.dratatec.pregnant.fortyweeks.PregnantBroadcastReceiver"), 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Timer job run on the timer's background thread every five minutes; it redraws with the outer
	 * instance's id and manager and skips the draw once onDeleted has cleared the manager.
	 */
	private final class RefreshTask extends TimerTask {
		private Context context;
		public RefreshTask(Context context) {
			this.context = context;
		}

		@Override
		public final void run() {
			if (widgetManager != null) {
				updateWidget(context, widgetManager, appWidgetId);
			}
		}
	}

}
