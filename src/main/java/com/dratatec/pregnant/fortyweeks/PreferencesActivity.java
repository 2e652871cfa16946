/*
 * Shows the app's settings screen from an XML preference resource under a themed custom action
 * bar, and sends taps on its entries to other screens, feedback, sharing, update checks or cache
 * clearing. onCreate does its setup in a fixed order. It registers a receiver that closes the
 * version-check dialog, applies the theme and header, and sets up the share service's text, image
 * and platform list. Then it loads the preferences and fills in the version summary and the
 * upgrade checkbox. onPreferenceTreeClick then acts by key, and the software_upgrade toggle is
 * kept in the softwareUpgrade field and written to the app-wide preferences.
 */
package com.dratatec.pregnant.fortyweeks;

import util.IconHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;

import pregnant.PregnantApp;

/**
 * Implements the shared-preference listener so onSharedPreferenceChanged is called for changes
 * while it is registered from onResume.
 */
public class PreferencesActivity extends com.actionbarsherlock.app.SherlockPreferenceActivity implements
 SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = PreferencesActivity.class.getSimpleName();
	/**
	 * Share controller set up in onCreate and opened by the SHARE entry.
	 */
	UMSocialService socialService;
	PregnantApp app;
	protected TextView titleView;
	private VersionCheckReceiver versionCheckReceiver;
	private SharedPreferences preferences;
	/**
	 * Waiting dialog built at the end of onCreate; within this class it is only ever dismissed, by
	 * the receiver.
	 */
	private Dialog checkDialog = null;

	/**
	 * Set to this activity in onCreate; the SHARE branch casts it back to Activity.
	 */
	private Context context ;
	/**
	 * Handles the version-check broadcast registered in onCreate by dismissing the waiting dialog;
	 * the action is compared ignoring case, and a null action or a dialog not yet built is
	 * ignored.
	 */
	private final class VersionCheckReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.preferences.versioncheck")) {
					if (checkDialog != null) {
						checkDialog.dismiss();
					}
				}
			}
		}
	}
	
	/**
	 * Local copy of the software_upgrade flag, loaded in onCreate with a default of true and
	 * flipped on each tap of that entry.
	 */
	private boolean softwareUpgrade = false;
	/**
	 * Both factory methods build the same implicit intent by action, so the system resolves it to
	 * the activity that declares that action.
	 */
	public static Intent createPreferenceIntent() {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.PREFERENCE");
		return intent;
	}

	public static Intent createPreferenceIntentCompat() {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.PREFERENCE");
		return intent;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered first and unregistered in onDestroy, so the receiver stays live for the
		// activity's whole lifetime.
		IntentFilter intentFilter = new IntentFilter("com.dratatec.pregnant.fortyweek.preferences.versioncheck");
		versionCheckReceiver = new VersionCheckReceiver();
		registerReceiver(versionCheckReceiver, intentFilter);

		context = this ;
		// The application object must be a PregnantApp, or this cast throws.
		app = (PregnantApp) getApplicationContext();
		preferences = PregnantApp.preferences;
		
		int currentTheme = app.getThemeId();
		this.setTheme(currentTheme);
		String actionTitle = context.getString(R.string.omenu_preferences);
		ActionBar actionBar = getSupportActionBar();
		// The stock icon and title are hidden; the title is shown instead in the custom header's
		// top_title view.
		actionBar.setIcon((Drawable) null);
		getSupportActionBar().setCustomView(R.layout.header_pregnant);
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.top_title);
		titleView.setText(actionTitle);
		titleView.setTextColor(Color.WHITE);
		actionBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pr_ab_solid_light_holo));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
		
		// The default share text is the description string followed directly by the app's share
		// link; it is reused for the generic content and for each platform-specific content below.
		socialService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		String defaultShareContent = context.getString(R.string.share_software_description) + app.getShareLink();
		socialService.setShareContent(defaultShareContent);
		socialService.setShareMedia(new UMImage(context, R.drawable.logo_small));
		
		//设置renren平台的appWebSite
		socialService.setAppWebSite(SHARE_MEDIA.RENREN, "http://www.umeng.com/social");
		UMImage image = new UMImage(context,R.drawable.logo_small);
		WeiXinShareContent weixinShareContent = new WeiXinShareContent(image);
		weixinShareContent.setShareContent(defaultShareContent);
		socialService.setShareMedia(weixinShareContent);
		//设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent(new UMImage(context,R.drawable.logo_small));
		circleMedia.setShareContent(defaultShareContent);
		socialService.setShareMedia(circleMedia);
		
		TencentWbShareContent  tencentWb = new TencentWbShareContent(image);
		tencentWb.setShareContent(defaultShareContent);
		socialService.setShareMedia(tencentWb);
		// The WeChat and WeChat-circle configs both use the full share text as their title.
		socialService.getConfig().supportWXPlatform(context,"YOUR_WEIXIN_APP_ID", "http://www.umeng.com/social").setWXTitle(defaultShareContent);
		socialService.getConfig().supportWXCirclePlatform(context, "YOUR_WEIXIN_APP_ID", "http://www.umeng.com/social").setCircleTitle(defaultShareContent);
		socialService.getConfig().removePlatform( SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL);
		//设置我允许显示在分享面板上的平台
		socialService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ,SHARE_MEDIA.TENCENT);
		
		// Portrait lock is opt-in; when the key is absent the default false leaves orientation
		// free.
		if (PregnantApp.preferences.getBoolean(
				"force_screen_orientation_portrait", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// RESULT_OK is set before the preferences load, so the caller gets it however this screen
		// is closed.
		setResult(RESULT_OK);
		addPreferencesFromResource(R.xml.preferences);
		
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		// The null checks let the screen load even if the XML lacks these keys; the summary reads
		// as the version prefix followed by the app's version name.
		Preference versionCheckPreference = preferenceScreen.findPreference("VERSION_CHECK");
		if (versionCheckPreference != null) {  
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(context.getString(R.string.current_version_prefix)).append(app.getVersionName());
			versionCheckPreference.setSummary(stringBuilder.toString());
			
		}
		
		Preference softUpgradePreference = preferenceScreen.findPreference("software_upgrade");
		if (softUpgradePreference != null) {
			// The cast requires software_upgrade to be a CheckBoxPreference; the box is checked
			// from the stored flag, default true, so it starts equal to softwareUpgrade.
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference)softUpgradePreference;
			softwareUpgrade = PregnantApp.preferences.getBoolean("software_upgrade", true);
			checkBoxPreference.setChecked(softwareUpgrade);
		}
		
		android.graphics.drawable.BitmapDrawable drawable = IconHelper.getAppIcon(context);
		checkDialog = new AlertDialog.Builder(context).setIcon(drawable).setTitle(getString(R.string.omenu_check_version))
		.setMessage(getString(R.string.check_version_waiting)).create();
		
		
	}


	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(versionCheckReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume, so onSharedPreferenceChanged receives the key of every change
		// made while the screen is shown.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Set the default settings
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		// Clear the listener
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Log.d(TAG, "onPreferenceTreeClick:");
		String key = preference.getKey();
		Intent intent = null;
		intent = preference.getIntent();
		
		if (key != null) {
			Log.d(TAG, "onPreferenceTreeClick:key" + key);
			if (key.equalsIgnoreCase("ABOUT")) {
				context.startActivity(intent);
				return true;
			}else if (key.equalsIgnoreCase("EXPECTED_DATE")) {
				intent = ExpectedDateActivity.createExpectedDateIntent();
				context.startActivity(intent);
				// Finishing here means Back from the date screen does not return to settings.
				finish(); 
				return true;
			}else if (key.equalsIgnoreCase("ADVICE")) {
				FeedbackAgent agent = new FeedbackAgent(context);
				agent.startFeedbackActivity();
				return true;
			}else if (key.equalsIgnoreCase("SHARE")) {
				socialService.openShare((Activity) context, false);
				return true;
			}else if (key.equalsIgnoreCase("FAVORITE")) {
				context.startActivity(intent);
				return true;
			}else if (key.equalsIgnoreCase("VERSION_CHECK")) {
				UmengUpdateAgent.forceUpdate(context);
				return true;
			}else if (key.equalsIgnoreCase("CLEAR_CACHE")) {
				app.clearCache();
				return true;
			}else if (key.equalsIgnoreCase("software_upgrade")) {
				Editor settings = PregnantApp.preferences.edit();
				// The stored value is flipped from the field, not read from the checkbox, and
				// saved with commit, which writes synchronously.
				softwareUpgrade = !softwareUpgrade;
				settings.putBoolean("software_upgrade", softwareUpgrade);
				settings.commit();
			}
		}
		// Reached only by software_upgrade, by keys with no branch, and by preferences without a
		// key.
		if (intent != null) Log.d(TAG, "onPreferenceTreeClick:key" + intent.getAction());
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equalsIgnoreCase("network_type")) {


		}else if (key.equalsIgnoreCase("ui_font_size")) {

		}
	}
}
