/*
 * Shows a splash screen that records a device level from the screen size, shows one of three
 * randomly picked ad strings and the version name, then hands off to a main activity. initSettings
 * stamps startTime and starts a SplashRunnable thread. That thread posts message 0 to handler
 * after about three seconds, unless onDestroy has set destroyed. The handler runs on the main
 * thread, picks the next activity from the device level and finishes the splash.
 */
package com.dratatec.pregnant.fortyweeks;

import state.StateNotifier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import pregnant.PregnantApp;

import ui.base.BaseSherlockActivity;

public class SplashActivity extends BaseSherlockActivity {
	private final static String logTag=SplashActivity.class.getSimpleName();
	private TextView adView;
	Thread splashThread;
	/**
	 * Wall-clock milliseconds set just before the splash thread starts; SplashRunnable measures
	 * the three-second delay from this value.
	 */
	long startTime=0;
	private StateNotifier.StateListener statusListener=new StateNotifier.StateListener() {
		@Override
		public final void onStateChanged(int state, String src, String desc,Object data) {
			Log.d(logTag, "state"+state+" src:"+src+" desc:"+desc);
		}
	};
	/**
	 * Written on the main thread in onDestroy and checked by the splash thread before it posts, so
	 * no hand-off message goes to a destroyed activity.
	 */
	boolean destroyed=false;
	@Override
	public final boolean initSettings(Bundle paramBundle) {
		if(!super.initSettings(paramBundle)){
			return false;
		}
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(logTag, "onCreate");
		setContentView(R.layout.splash);
		
		DisplayMetrics  dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(logTag, "wp:"+dm.widthPixels+" hp:"+dm.heightPixels);
		int wp=dm.widthPixels;
		int hp=dm.heightPixels;
		// Map the screen resolution to a device level
		if((wp==320&&hp==240)||(wp==240&&hp==320)){
			this.app.setDeviceLevel(0);
		}else if((wp==320&&hp==480)||(wp==480&&hp==320)){
			this.app.setDeviceLevel(1);
		}else if((wp==400&&hp==240)||(wp==240&&hp==400)){
			this.app.setDeviceLevel(3);
		}else if((wp==432&&hp==240)||(wp==240&&hp==432)){
			this.app.setDeviceLevel(4);
		}else if((wp==480&&hp==320)||(wp==320&&hp==480)){
			this.app.setDeviceLevel(5);
		}else if((wp==640&&hp==480)||(wp==480&&hp==640)||(wp==800&&hp==640)){
			this.app.setDeviceLevel(6);
		}else if((wp==800&&hp==480)||(wp==480&&hp==800)){
			this.app.setDeviceLevel(7);
		}else if((wp==768&&hp==480)||(wp==480&&hp==768)){
			this.app.setDeviceLevel(8);
		}else if((wp==854&&hp==480)||(wp==480&&hp==854)){
			this.app.setDeviceLevel(9);
		}else if((wp==960&&hp==640)||(wp==640&&hp==960)){
			this.app.setDeviceLevel(10);
		}else if((wp==576&&hp==520)||(wp==520&&hp==576)){
			this.app.setDeviceLevel(11);
		}else if((wp==486&&hp==440)||(wp==440&&hp==486)){
			this.app.setDeviceLevel(12);
		}else if((wp==800&&hp==600)||(wp==600&&hp==800)){
			this.app.setDeviceLevel(13);
		}else if((wp==1024&&hp==768)||(wp==768&&hp==1024)){
			this.app.setDeviceLevel(15);
		}else if((wp==1280&&hp==800)||(wp==800&&hp==1280)){
			this.app.setDeviceLevel(19);
		}else if((wp==720&&hp==1280)||(wp==1280&&hp==720)){
			this.app.setDeviceLevel(17);
		}else if((wp==540&&hp==960)||(wp==960&&hp==540)){
			this.app.setDeviceLevel(51);
		}else if((wp==800&&hp==1232)||(wp==800&&hp==1232)){
			this.app.setDeviceLevel(52);
		}else if(hp<1180&&wp<1180){
			this.app.setDeviceLevel(7);
		}else{
			this.app.setDeviceLevel(53);
		}
		adView=(TextView)this.findViewById(R.id.ad);
		// Math.random is in [0,1), so multiplying by 3 and truncating gives 0, 1 or 2, one value
		// per ad string.
		int rand=(int)(Math.random()*3);
		if(rand==0){
			adView.setText(R.string.ad_1);
		}else if(rand==1){
			adView.setText(R.string.ad_2);
		}else{
			adView.setText(R.string.ad_3);
		}
		TextView versionView=(TextView)this.findViewById(R.id.version);
		versionView.setText(PregnantApp.getVersionName());
		startTime=System.currentTimeMillis();
		// The null check stops a repeat initSettings call on this instance from starting a second
		// timer thread.
		if(splashThread==null){
			splashThread=new Thread(new SplashRunnable(this));
			splashThread.start();
		}
		return true;
	}
	@Override
	protected void onDestroy(){
		this.destroyed=true;
		super.onDestroy();
	}
	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	/**
	 * This Handler is created on the main thread, so messages that SplashRunnable sends from its
	 * background thread are handled there, where UI work is allowed.
	 */
	Handler handler=new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Intent localIntent=new Intent();
				// Level 2 opens PregnantMainActivity and any other level opens PregnantActivity;
				// finish removes the splash so Back does not return to it.
				if(app.getDeviceLevel()==2){
					localIntent.setClass(SplashActivity.this, PregnantMainActivity.class);
				}else{
					localIntent.setClass(SplashActivity.this, PregnantActivity.class);
				}
				startActivity(localIntent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
