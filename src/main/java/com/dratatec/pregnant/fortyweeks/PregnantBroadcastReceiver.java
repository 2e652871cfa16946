/*
 * Redraws the home-screen widget when the expected date changes, after boot, or when the date
 * rolls over, by calling the widget provider's static updateWidget. The provider enables and
 * disables this receiver as widgets are added and removed.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class PregnantBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = PregnantBroadcastReceiver.class.getSimpleName();
	@Override
    public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "intent="+intent);
		String action = intent.getAction();
		// Action strings are compared exactly, and all three actions lead to the same redraw.
		if (action.equals("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED") || action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_DATE_CHANGED)) {
             AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
             
             ArrayList<ComponentName> listNames = new ArrayList<ComponentName>();
             ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
             
             // The id 0 is only logged by updateWidget, which updates every instance through the
             // provider's ComponentName.
             PregnantAppWidgetProvider.updateWidget(context, appWidgetManager, 0);
             if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			}
		}
    }
}
