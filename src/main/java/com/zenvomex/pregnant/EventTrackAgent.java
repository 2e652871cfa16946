/*
 * Forwards analytics events and activity resume and pause calls to MobclickAgent; onError records
 * nothing.
 */
package com.zenvomex.pregnant;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventTrackAgent {
	public static void onEvent(Context ctx, String eventID) {
		MobclickAgent.onEvent(ctx, eventID);
	}
	public static void onError(MainActivity context) {
	}
	public static void onResume(MyActivity context) {
		MobclickAgent.onResume(context);
	}
	public static void onPause(MyActivity context) {
		MobclickAgent.onPause(context);
	}
	
}
