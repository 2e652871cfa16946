/*
 * Splash screen that starts the background service, shows a startup ad from the ad cache, prints
 * the version, and loads and checks notifications. The "uminit" preference then picks the route.
 * If it is "1", a timer thread waits until MAX_STAY_TIMES ms after onCreate and posts
 * LOADING_FINISHE to mHandler, which opens MainActivity and finishes. Otherwise a privacy dialog
 * is shown, and its onFinish runs UmInitConfig.UMinit and opens InitGuideActivity. onDestroy sets
 * mStopThread so the thread stops without posting.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zenvomex.helper.DESHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.PregnantService;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Notification;
import com.zenvomex.pregnant.ui.PrivacyDialog;
import com.zenvomex.pregnant.ui.PrivacyDialogCallback;

import java.io.InputStream;

/**
 * 闪屏
 *
 */
public class SplashActivity extends MyActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Message code mHandler reacts to by opening the main screen.
	 */
	private static final int LOADING_FINISHE = 0;
	/**
	 * Minimum splash time in milliseconds, counted from mLoadingStartTicks.
	 */
	private static final int MAX_STAY_TIMES = 3000;
	private long mLoadingStartTicks = 0l;

	Thread mLoadingThread;
	private ImageView mAdView;
	
	SharedPreferences mPref;
	/**
	 * Logs each result that DESHelper reports for the asset encryption in encrypt().
	 */
	private DESHelper.onResultListener monEncryptResultListener = new DESHelper.onResultListener()
	{
		@Override
		public void onResult(int dwState, String strSrcDoc, String strDorc,
				Object objTagDoc) {
			Log.d(TAG, "state" + dwState + " src:" + strSrcDoc + " desc:" + strDorc);
		}
		
	};
	/**
	 * Volatile so that the flag set by onDestroy on the main thread is seen by the loading thread.
	 */
	private volatile boolean mStopThread = false;
	
	/**
	 * Created without a Looper argument on the main thread, so handleMessage runs there and can
	 * start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == LOADING_FINISHE) {
				launchActivity(MainActivity.createIntent());
				finish();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(TAG, "onCreate");
		Window window = getWindow();
		// A white status bar with the light flag, so the system draws dark status icons.
		window.setStatusBarColor(getResources().getColor(R.color.white));
		
		View decorView = this.getWindow().getDecorView(); 
		decorView.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  

		setContentView(R.layout.splash);

		startService(PregnantService.createIntent(this));
		// Taken before the ad and notification setup, so that work counts toward the 3000 ms.
		mLoadingStartTicks = System.currentTimeMillis();
		dp();
		
		mAdView = (ImageView)findViewById(R.id.pic);
		ADCache adcache = CacheMgr.getADCache();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    	.showImageOnLoading(R.drawable.splash_pic)
	    	.showImageOnFail(R.drawable.splash_pic)		// 设置图片加载/解码过程中错误时候显示的图片
	    	.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
	    	.cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
	    	.bitmapConfig(Bitmap.Config.RGB_565).build(); 
		
		// With no cache, no startup ad, or no image, mAdView keeps the layout's default. An ad
		// image gets a click handler; an empty one falls back to the bundled drawable, which has
		// none.
		if(adcache!=null) {
			Ad ad = adcache.getStartup();
			if(ad!=null) {
				String text = ad.getImage();
				if(text!=null && text.length()>0) {
					ImageLoader.getInstance().displayImage(text, mAdView, options);
					// The ad rides on the view's tag so the click handler reads it back from the
					// view it receives.
					mAdView.setTag(ad);
					mAdView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Ad ad = (Ad)v.getTag();
							if(ad!=null) {
								PregnantApp.getAppInstance().handAdItem(mContext, ad);
							}
						}
					});
				} else {
					// Builds a drawable-scheme URI from the resource id so ImageLoader can load a
					// packaged image.
					String imageUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.image));
					ImageLoader.getInstance().displayImage(imageUri, mAdView, options);					
				}
			}
		}
		
		// set version text
		TextView tvVersion = (TextView) findViewById(R.id.version);
		tvVersion.setText("Android V"
				+ PregnantApp.getAppInstance().getVersionName());
		
		// Notifications are loaded before the two checks run on them.
		Notification.load(PregnantApp.getAppInstance());
		Notification.checkNotication();
		Notification.checkReminder();

		mPref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
		// The empty default means a fresh install has no "1" and goes down the privacy dialog
		// path.
		String uminit = mPref.getString("uminit", "");
		if (uminit.equals("1")) {
			loading();
		}else {
			 new PrivacyDialog(SplashActivity.this, new PrivacyDialogCallback() {
				@Override
				public void onFinish() {
					// This path never starts the loading thread; the guide screen opens instead of
					// MainActivity.
					new UmInitConfig().UMinit(getApplicationContext());
					Intent intent = new Intent(getApplicationContext(),InitGuideActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	private void dp()
	{
		DisplayMetrics  dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "wp:" + dm.widthPixels + " hp:" + dm.heightPixels);
	}

	//encrypt basic files
	private void encrypt()
	{
		try
		{
			byte[] code = PregnantApp.getCode();
			// Encrypts the assets week1.json to week48.json with the app code. A single try wraps
			// the loop, so the first exception stops the remaining files.
			for(int i = 1; i<=48; ++i)
			{
					InputStream is = mContext.getResources().getAssets().open("weekknow/baby/week" + i +".json");
					DESHelper.encryptDoc(is, "weekknow/baby/week" + i +".json", code, monEncryptResultListener, null);
					is.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		/**
		 * colorId is passed straight to setColor, so callers must supply a color value, not a
		 * resource id.
		 */
		public static class MyClickSpan extends ClickableSpan {
			private final int colorId;
			private final boolean isUnderline;

			public MyClickSpan(Context context, int colorId, boolean isUnderline) {
				this.colorId = colorId;
				this.isUnderline = isUnderline;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(colorId);
				ds.setUnderlineText(isUnderline);
			}
			@Override
			public void onClick(View widget) {
			}

		}
	private void loading() {
		// A second call does nothing once the thread exists.
		if (mLoadingThread != null)
			return;
		mLoadingThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Polls every 200 ms until more than 3000 ms have passed since mLoadingStartTicks,
				// or a stop is requested. If setup took 800 ms, about 2200 ms remain, roughly 11
				// sleeps.
				while (System.currentTimeMillis() - mLoadingStartTicks <= MAX_STAY_TIMES &&
						!mStopThread)
				{
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Activity already destroyed: don't launch the main screen
				if (mStopThread)
					return;
				
				// Sent to mHandler so the screen change happens on the main thread.
				Message msg = new Message();
				msg.what = LOADING_FINISHE;
				mHandler.sendMessage(msg);
			}
		});
		mLoadingThread.start();
	}
	
	@Override  
	protected void onDestroy() {  
		// Set before the superclass teardown so a waiting thread exits without posting.
		mStopThread = true;
	    super.onDestroy();  
	} 
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
