/*
 * Runs the background timer for SplashActivity. It loads favorites once, then again every 200 ms
 * until 3000 ms have passed since the activity's startTime. It then posts message 0 to the
 * activity's handler, provided the activity has not been destroyed.
 */
package com.dratatec.pregnant.fortyweeks;

import android.os.Message;

import ui.base.BaseSherlockActivity;

final class SplashRunnable implements Runnable {
	final SplashActivity activity;
	SplashRunnable(SplashActivity activity){
		this.activity=activity;
	}
	@Override
	public final void run() {
		FavoriteActivity.loadFavorites((BaseSherlockActivity)activity.context);
		while (true) {
			FavoriteActivity.loadFavorites((BaseSherlockActivity)activity.context);
			if (System.currentTimeMillis() - activity.startTime > 3000L){
				if(!activity.destroyed){
					Message msg=new Message();
					msg.what=0;
					activity.handler.sendMessage(msg);
				}
				break;
			}
			try {
				Thread.currentThread();
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
