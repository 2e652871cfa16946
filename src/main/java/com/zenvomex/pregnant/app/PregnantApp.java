/*
 * Acts as the process-wide Application object. On creation it migrates legacy files, loads the
 * stored user profile from default shared preferences, and sets up storage, caches, analytics,
 * image loading and the request layer. It then either pushes pending profile changes or asks the
 * server whether the saved auth code is still valid. Most shared state is static (mInstance,
 * mContext, mPref, mUser, mTencent), so other code reaches it through getAppInstance and these
 * fields, and it is usable only after onCreate has run. QQ and WeChat logins end in a shared
 * OnLoginCallback, which saves a login flag and broadcasts an integer result code. Other parts
 * handle update downloads, ad and notice dispatch, new-answer polling and a pattern screen lock.
 */
package com.zenvomex.pregnant.app;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.toolbox.ByteArrayPool;
import com.j256.ormlite.dao.Dao;
import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvomex.base.Env;
import com.zenvomex.base.config.GlobalConfig;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.helper.ImageHelper;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.BindMobileActivity;
import com.zenvomex.pregnant.GoodsDetailActivity;
import com.zenvomex.pregnant.NormalWebViewerActivity;
import com.zenvomex.pregnant.UmInitConfig;
import com.zenvomex.pregnant.cache.ADCache;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.ReplyCache;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.BabyWeekHolder;
import com.zenvomex.pregnant.data.Constellaction;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.data.Notification;
import com.zenvomex.pregnant.data.PregnantDateHelper;
import com.zenvomex.pregnant.data.PregnantWeekHolder;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.data.WebPageData;
import com.zenvomex.pregnant.data.WeekSummary;
import com.zenvomex.pregnant.record.Note;
import com.zenvomex.pregnant.record.NoteDao;
import com.zenvomex.pregnant.req.CheckLoginReq;
import com.zenvomex.pregnant.req.CheckNoLoginReq;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.rsp.CheckAdRsp;
import com.zenvomex.pregnant.rsp.CheckLoginRsp;
import com.zenvomex.pregnant.rsp.CheckNewAnswerRsp;
import com.zenvomex.pregnant.rsp.CheckNoLoginRsp;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.ui.MyConfirmDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import myprivate.LockPatternUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PregnantApp extends Application {

	/**
	 * Authority passed to FileProvider.getUriForFile in installApk. It has to match the provider
	 * authority declared for this package, or getUriForFile cannot resolve the file.
	 */
	final String APP_AUTHORITIES = "com.zenvomex.pregnant.fileprovider";
	public static final String APP_ID = "pregnant";
	public static final String TAG = PregnantApp.class.getSimpleName();
	public static final boolean IS_LOG = false;
	public static final String SDCARD_PATH = Env.getAbsolutePath();
	/**
	 * Relative folder under external storage. gotoServerDownload also reuses it as the
	 * subdirectory name given to getExternalFilesDir.
	 */
	public static final String APP_PATH = "zenvomex" + File.separator + APP_ID;
	public static final String ROOT_PATH = SDCARD_PATH + File.separator + APP_PATH;
	/**
	 * Passed to RequestApi.init as a string, not as a boolean.
	 */
	private final static String IS_TEST_VERSION = "false";

	/**
	 * Held only weakly, so getDataHelper returns null once the helper has been collected. Until
	 * setDataHelper is called, this reference is itself null.
	 */
	WeakReference<DaoHelper> mDataHelper;
	private ArrayList<Constellaction> mConstellaction;
	private Doc mDailyPith;
	private PregnantWeekHolder mPregnantWeekHolder = null;
	private BabyWeekHolder mBabyWeekHolder = null;
	private DownloadManager downloadManager;
	/**
	 * Ids of downloads enqueued by gotoServerDownload, so callers can tell this app's download ids
	 * from others. The same id may be appended more than once.
	 */
	private ArrayList<Long> downloadIdList = new ArrayList<Long>();
	/**
	 * Becomes true only when FileHelper.initDBPath succeeds in onCreate; checkFileSysReady reports
	 * it.
	 */
	private boolean isFileSysReady = false;
	public static final String WeXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WeXIN_APP_ID_SEC = "YOUR_WEIXIN_APP_SECRET";
	/**
	 * Application context set at the start of onCreate. Static code and the static callback
	 * classes use it to send broadcasts and show toasts.
	 */
	public static Context mContext;
	/**
	 * Stays 0 and newVersionUrl stays null until setNewVersionInfo is called.
	 */
	private int newVersionCode = 0;
	private String newVersionUrl;
	public static SharedPreferences mPref;
	public long mOnlineCount = 0;
	/**
	 * The single shared profile. loadUser fills its fields from preferences, syncUser writes them
	 * back, and clearUser replaces the object with a fresh User.
	 */
	public static User mUser = new User();
	private PregnantService mPregnantService;
	LockScreenReceiver receiver = null;

	/**
	 * Bound by onLoginResult after a successful login. Once connected, it marks the service as
	 * needing sync and starts a note sync. It then unbinds at once, so the binding lasts only long
	 * enough to trigger that one sync.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPregnantService = ((PregnantService.MyBinder) service).getService();
			if (mPregnantService != null) {
				mPregnantService.setNeedSync();
				mPregnantService.syncNote(true);
			}
			if (mConnection != null) {
				unbindService(mConnection);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			mPregnantService = null;
		}
	};

	public static byte[] getCode() {
		// placeholder key bytes
		return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	/**
	 * Looks only at the currently active network. It returns true when that network exists and is
	 * available, whether or not it is roaming, because the roaming branch returns nothing of its
	 * own.
	 */
	public static boolean hasInternet(Context ctx) {
		// Get connect mangaer
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);

		// Get network info
		NetworkInfo info = connMgr.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			if (info.isRoaming()) {
				// here is the roaming option you can change it if you want to
				// disable Internet while roaming, just return false
			}
			return true;
		} else {
			return false;
		}
	}

	public static PregnantApp mInstance;

	/**
	 * Null until onCreate assigns it, so static helpers that dereference mInstance fail if called
	 * earlier.
	 */
	public static PregnantApp getAppInstance() {
		return mInstance;
	}

	/**
	 * Throws NullPointerException if setDataHelper was never called, and returns null if the
	 * weakly held helper was collected.
	 */
	public static DaoHelper getDataHelper() {
		return mInstance.mDataHelper.get();
	}

	public static void setDataHelper(DaoHelper helper) {
		mInstance.mDataHelper = new WeakReference<DaoHelper>(helper);
	}

	public int getNewVersionCode() {
		return newVersionCode;
	}

	public String getNewVersionUrl() {
		return newVersionUrl;
	}

	public ArrayList<Constellaction> getConstellaction() {
		return mConstellaction;
	}

	public Doc getDailyPith() {
		return mDailyPith;
	}

	public boolean needNotifyShopping() {
		// Defaults to true, so shopping notifications are on until the user turns them off.
		return mPref.getBoolean("notification_shopping", true);
	}

	public void setNeedNotifyShopping(boolean need) {
		Editor editor = mPref.edit();
		editor.putBoolean("notification_shopping", need);
		editor.commit();
	}

	public boolean needNotifyNewAskReply() {
		return mPref.getBoolean("ask_has_newreply", false);
	}

	public void setNeedNotifyNewAskReply(boolean need) {
		Editor editor = mPref.edit();
		editor.putBoolean("ask_has_newreply", need);
		editor.commit();
	}

	/**
	 * Sets the persistent flag before broadcasting "ask.hasnewreply" with the count. A screen that
	 * is not registered when the broadcast goes out can still learn of the reply later through
	 * needNotifyNewAskReply.
	 */
	public void notifyHasNewAskReply(int count) {
		setNeedNotifyNewAskReply(true);
		Intent intent = new Intent("ask.hasnewreply");
		intent.putExtra("count", count);
		mContext.sendBroadcast(intent);
	}

	public boolean needNotifyNewNotification() {
		return mPref.getBoolean("notification_has_new", false);
	}

	public void setNeedNotifyNewNotification(boolean need) {
		Editor editor = mPref.edit();
		editor.putBoolean("notification_has_new", need);
		editor.commit();
	}

	/**
	 * Same pattern as notifyHasNewAskReply: a persistent flag first, then a "nofication.hasnew"
	 * broadcast with no extras.
	 */
	public void notifyHasNewNotification() {
		setNeedNotifyNewNotification(true);
		Intent intent = new Intent("nofication.hasnew");
		mContext.sendBroadcast(intent);
	}

	public PregnantWeekHolder getPregnantWeekHolder() {
		return mPregnantWeekHolder;
	}

	public BabyWeekHolder getBabyWeekHolder() {
		return mBabyWeekHolder;
	}

	/**
	 * Rejects non-positive timestamps and any year up to 1900. For example, the -1 that loadUser
	 * stores as the default period date fails at the first check.
	 */
	private boolean verifyDate(long timestamp) {
		if (timestamp <= 0)
			return false;
		DateTimeHelper helper = new DateTimeHelper(timestamp);
		if (helper.getYear() <= 1900)
			return false;
		return true;
	}

	/**
	 * Shows a long toast each time it is called while storage is unavailable, then returns the
	 * flag.
	 */
	public boolean checkFileSysReady() {
		if (!isFileSysReady)
			Toast.makeText(mContext, R.string.error_sdcard_not_available, Toast.LENGTH_LONG).show();
		return isFileSysReady;
	}

	/**
	 * Builds the pregnancy week holder from the stored period time only when that time is a
	 * plausible date and not equal to now. Otherwise it falls back to the current time. With the
	 * loadUser default of -1, verifyDate fails and the holder is built from now.
	 */
	public void refreshPregnantData() {
		long now = System.currentTimeMillis();
		long memniaTime = mUser.getMemniaTime();
		if (verifyDate(memniaTime) && now != memniaTime) {
			mPregnantWeekHolder = new PregnantWeekHolder(memniaTime);
		} else {
			mPregnantWeekHolder = new PregnantWeekHolder(now);
		}
	}

	/**
	 * Uses the stored birthday as it is, including the default 0 from loadUser.
	 */
	public void refreshBabyData() {
		long baby_birthday = mUser.getBabyBirthday();
		mBabyWeekHolder = new BabyWeekHolder(baby_birthday, true);
	}

	/**
	 * Reads the UMENG_CHANNEL meta-data value. It returns "default" when the package has no
	 * meta-data, when the key is missing, or when the package lookup fails. A value stored as a
	 * number is read back as null by Bundle.getString and also becomes "default".
	 */
	public static String getChannel() {
		String channel = "";
		PackageManager pm = mInstance.getPackageManager();
		try {
			PackageInfo appInfo = pm.getPackageInfo(mInstance.getPackageName(), 0);
			ApplicationInfo appInfo_meta = pm.getApplicationInfo(mInstance.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo_meta.metaData != null) {
				channel = appInfo_meta.metaData.getString("UMENG_CHANNEL");
				if (channel == null)
					channel = "default";
			}
			else
				channel = "default";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			channel = "default";
		}
		return channel;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.LogD(TAG, "onCreate");

		// mInstance and mContext are set first because nearly every later step, such as loadUser
		// and getVersionCode, reads them.
		mInstance = this;
		mContext = getApplicationContext();
		Env.ctx =getApplicationContext();
		// Legacy files are moved before any preference, storage or request setup runs.
		copyOldFile();
		copyUUID();
		GlobalConfig.setAppContext(mContext);
		GlobalConfig.setAppCommonNetError(
				mContext.getString(R.string.net_error_wifi_or_other));
		// A failure here only flips isFileSysReady to false and shows a toast. Startup continues,
		// and later callers are expected to check checkFileSysReady.
		try {
			FileHelper.initDBPath();
			LogHelper.LogD(TAG, FileHelper.getDBPath());
			isFileSysReady = true;
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e(TAG, "onCreate:initDBPath failed");
			Toast.makeText(mContext, R.string.error_sdcard_not_available, Toast.LENGTH_SHORT).show();
			isFileSysReady = false;
		}
		// mPref must be set before initWeekHolder and init, because loadUser and isFirstStartup
		// both read it.
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		mTencent = Tencent.createInstance(Constants.APP_QQ_ID, getApplicationContext(), APP_AUTHORITIES);
		mTencent = Tencent.createInstance(Constants.APP_QQ_ID, mContext);
		// An empty string means no earlier login. This value also picks checkLogin or checkNoLogin
		// below.
		String authCode = mPref.getString("auth_code", "");
		CacheMgr.initilize(mContext);
		// Loads mUser, so it must run before RequestApi.init, which reads mUser.device_uuid to
		// pick the device id.
		initWeekHolder();
		init();
		initUmeng();
		initByteArrayPool();
		// The device id sent with requests is chosen in this order: the stored device_uuid if it
		// is non-empty; otherwise the QQ open id for a QQ user with a non-empty id; otherwise
		// User.getUUID.
		RequestApi.init(this, authCode, ""+getVersionCode(), APP_ID, IS_TEST_VERSION,
				(mUser.device_uuid != null && mUser.device_uuid.length() > 0)
						? mUser.device_uuid
						: (mUser.isQQUser() && mUser.getOpenQQId().length() > 0)
								? mUser.getOpenQQId()
								: User.getUUID(mContext),
				getChannel());
		// A pending profile upload takes priority. When the flag is set, neither checkLogin nor
		// checkNoLogin runs during this launch.
		if (mPref.getBoolean("user_info_need_sync", false)) {
			syncUserToSrv();
		} else {
			if (authCode != null && authCode.length() > 0)
				checkLogin();
			else
				checkNoLogin();
		}
		// Must be set before gotoServerDownload or gotoInstallApk is called, since both use it
		// directly.
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		checkMainMenuAd();
		// getLockPatternUtils returns null until this line runs, so the lock checks depend on
		// onCreate having finished.
		mLockPatternUtils = new LockPatternUtils(this);
		receiver = new LockScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered at runtime because ACTION_SCREEN_OFF is delivered only to receivers
		// registered this way, not to ones declared in the manifest.
		registerReceiver(receiver, filter);
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);

		iwxapi = WXAPIFactory.createWXAPI(this, WeXIN_APP_ID, false);
	}

	/**
	 * The platform calls this only in emulated processes, so the receiver is not unregistered this
	 * way on real devices.
	 */
	@Override
	public void onTerminate() {
		LogHelper.LogE(TAG, " onTerminate");
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		super.onTerminate();
	}

	/**
	 * Pushes the id into the request headers through BaseRequest, and into User's own storage.
	 */
	public static void syncUUID(String uuid) {
		BaseRequest.setDeviceUUId(uuid);
		User.syncUUID(mContext, uuid);
	}

	public static void syncNativeShop(long shop_id) {
		Editor editor = mPref.edit();
		editor.putLong("user_native_shop", shop_id);
		editor.commit();
	}

	/**
	 * Migrates data from the old "ldmpregnant" folder to "zenvomex" on external storage. UserID is
	 * copied only when the destination has none. The database is copied only on the launch that
	 * creates the db directory, so later launches skip it even if that copy did not succeed.
	 */
	private void copyOldFile() {
		String sdroot = FileHelper.getSdCardPath();
		String oldRoot = FileHelper.makepath(sdroot, "ldmpregnant");
		if (!new File(oldRoot).exists())
			return;
		String newRoot = FileHelper.makepath(sdroot, "zenvomex");
		File dstPath = new File(newRoot);
		if (!dstPath.exists()) {
			dstPath.mkdirs();
		}
		String srcPath = FileHelper.makepath(oldRoot, "UserID");
		if (new File(srcPath).exists()) {
			String dstFile = FileHelper.makepath(newRoot, "UserID");
			if (!new File(dstFile).exists()) {
				FileHelper.fileCopyUseAbsPath(srcPath, newRoot);
			}
		}

		srcPath = FileHelper.makepath(oldRoot, "db/pregnant.db");
		String dbPath = FileHelper.makepath(newRoot, "pregnant/db/");
		File dbDir = new File(dbPath);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
			FileHelper.fileCopyUseAbsPath(srcPath, dbPath);
		}
	}

	/**
	 * Copies the user id file to a second location. It returns early when the base folder is
	 * missing, when the target already exists, or when the source is missing, so an existing copy
	 * is never overwritten.
	 */
	private void copyUUID() {
		String basePath = FileHelper.getSdCardPath();
		File dir = new File(FileHelper.makepath(basePath, "zenvomex"));
		if ( false == dir.exists() )
			return;
		String dstPath = FileHelper.makepath(basePath, "zenvomex") + ".UserID";
		dir = new File(dstPath);
		if ( dir.exists() )
			return;
		String srcPath = FileHelper.makepath(basePath,  "zenvomex") + "pregnant/UserID";
		dir = new File(srcPath);
		if ( false == dir.exists())
			return;
		FileHelper.fileCopy(srcPath, dstPath);
	}

	/**
	 * 128 KiB cap for the Volley ByteArrayPool built in initByteArrayPool.
	 */
	private static final int BYTE_ARRAY_MAX_SIZE = 1024 * 128;
	private static ByteArrayPool byteArrayPool;

	private static void initByteArrayPool() {
		byteArrayPool = new ByteArrayPool(BYTE_ARRAY_MAX_SIZE);
	}

	/**
	 * Uses an 800-pixel screen height threshold: 1280 gives true and 480 gives false.
	 * needLargeBabyScreen applies the same rule.
	 */
	public boolean needLargePregnantScreen() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		return ( height >= 800);
	}

	public boolean needLargeBabyScreen() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		return ( height >= 800);
	}

	public static Tencent mTencent;

	public void initUmeng() {
		UMConfigure.setLogEnabled(true);		
	    /**
	     * 预初始化
	     */
	    UMConfigure.preInit(getApplicationContext(),"YOUR_UMENG_APP_KEY","Umeng");	
		// preInit always runs, but the full analytics init runs only after the "uminit" preference
		// has been saved as "1".
		String agree = mPref.getString("uminit", "");
		if (agree.equals("1")) {
			new UmInitConfig().UMinit(getApplicationContext());
		}
	}

	/**
	 * loadUser must come first because both refresh methods read mUser.
	 */
	public void initWeekHolder() {
		loadUser();
		refreshBabyData();
		refreshPregnantData();
	}

	public void init() {
		Resource.load(mContext);
		WeekSummary.load(mContext);
		mConstellaction = Constellaction.parse(mContext);
		// A version change clears the image caches once, before onCreate's own ImageLoader setup
		// further down.
		if (isFirstStartup()) {
			clearCache();
		}
	}

	/**
	 * Returns true on the very first launch, when the stored value is the default 0, and after
	 * every version change. It stores the new code, so the next call returns false. For example,
	 * stored 0 and version 57 gives true, and 57 is saved.
	 */
	private boolean isFirstStartup() {
		int version = getVersionCode();
		if (version != mPref.getInt("app_version_code", 0)) {
			Editor editor = mPref.edit();
			editor.putInt("app_version_code", version);
			editor.commit();
			return true;
		}
		return false;
	}

	public static User getUser_2() {
		return mUser;
	}

	public boolean isMe(User user) {
		// Both users must have a device_uuid even when logged in, where only user_id is then
		// compared.
		if (user == null || mUser == null || user.device_uuid == null || mUser.device_uuid == null) {
			return false;
		}
		if (isLogined()) {
			return user.user_id == mUser.user_id;
		} else {
			// Device ids are compared case-insensitively when nobody is logged in.
			if (user.device_uuid.equalsIgnoreCase(mUser.device_uuid))
				return true;
			return false;
		}
	}

	public void CloseApp() {
		Notification.save();
	}

	/**
	 * ImageLoader is initialised here before clearing. This gives clearDiskCache and
	 * clearMemoryCache a configuration to act on when this runs during startup, ahead of
	 * onCreate's own setup.
	 */
	public void clearCache() {
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Looks up a fixed package name rather than getPackageName(), and returns -1 when that package
	 * is not found.
	 */
	public int getVersionCode() {
		PackageManager manager = mContext.getPackageManager();
		int code = -1;
		try {
			PackageInfo info = manager.getPackageInfo("com.dratatec.pregnant.fortyweeks", 0);
			code = info.versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return code;
	}

	public String getVersionName() {
		PackageManager manager = mContext.getPackageManager();
		String name = "";
		try {
			PackageInfo info = manager.getPackageInfo("com.dratatec.pregnant.fortyweeks", 0);
			name = info.versionName;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return name;
	}

	/**
	 * http and https URLs open a confirmation dialog titled with the new-version text. "market:"
	 * URLs open the store. Any other scheme is ignored.
	 */
	public void gotoDownload(Context context, String url) {
		if (url.startsWith("http")) {
			gotoServerDownloadConfirm(context, url, getString(R.string.has_new_version));
		} else if (url.startsWith("market:")) {
			gotoMarketDownload(url);
		}
	}

	public void gotoMarketDownload(String url) {
		Uri uri = Uri.parse(url);
		Intent market = new Intent(Intent.ACTION_VIEW, uri);
		// Needed because the activity is started from the application context, not from an
		// Activity.
		market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(market);
	}

	/**
	 * DownloadManager.Request accepts only http and https URIs. The file keeps the name taken from
	 * the URL and is saved in the app-specific external folder under APP_PATH. Its id is recorded
	 * in downloadIdList.
	 */
	public void gotoServerDownload(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		String filename = FileHelper.getFileName(url);
		if (url != null && url.length() != 0) {
			request.setDestinationUri(Uri.fromFile(new File(getExternalFilesDir(APP_PATH), filename)));
			request.setTitle(getString(R.string.app_name));
			request.setDescription(getString(R.string.update_downloading));
			long id = downloadManager.enqueue(request);
			appendToDownloadList(id);
			Toast.makeText(mContext, getString(R.string.begin_download), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by every call to gotoServerDownloadConfirm. Each call replaces the dialog and the
	 * URL, so a confirm press downloads the URL from the most recent call.
	 */
	private MyConfirmDialog confirmDialog;
	private String downUrl;

	public void gotoServerDownloadConfirm(Context context, String url) {
		gotoServerDownloadConfirm(context, url, getString(R.string.download_confirm));
	}

	public void gotoServerDownloadConfirm(Context context, String url, String title) {
		this.downUrl = url;
		confirmDialog = new MyConfirmDialog(context, R.style.normaldialog, title,
				new MyConfirmDialog.NoticeDialogListener() {

					// downUrl is read when the button is clicked, not when the dialog is created.
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancel_btn:
							confirmDialog.dismiss();
							break;
						case R.id.confirm_btn:
							gotoServerDownload(downUrl);
							confirmDialog.dismiss();
							break;
						}
					}
				});
		confirmDialog.setContentView(R.layout.normal_confirm_dialog);
		confirmDialog.show();
	}

	public void installApk(String uri) {
		File apk = new File(uri);
		if (!apk.exists())
			return;
		Uri uri_1 = Uri.fromFile(apk);
		Intent intent1 = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// setFlags replaces all flags, so it has to come before addFlags. Reversing the two
			// would drop FLAG_ACTIVITY_NEW_TASK.
			intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri_1 = FileProvider.getUriForFile(getAppInstance(), APP_AUTHORITIES, apk);
		}
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.setAction(Intent.ACTION_VIEW);
		//文件作为数据源
		intent1.setDataAndType(uri_1, "application/vnd.android.package-archive");
		//设置intent的类型为安装应用程序
		//执行intent
		startActivity(intent1);
	}

	/**
	 * Scans the query rows for the "local_uri" column and keeps the value from the last row. value
	 * stays empty when no row matches. A null column value also skips installation.
	 */
	public void gotoInstallApk(long id) {
		Query query = new Query();
		query.setFilterById(id);
		Cursor cursor = downloadManager.query(query);
		int columnCount = cursor.getColumnCount();
		String value = "";
		String columnStr;
		while (cursor.moveToNext()) {
			for (int j = 0; j < columnCount; j++) {
				columnStr = cursor.getColumnName(j);

				if (columnStr.equals("local_uri")) {

					value = cursor.getString(j);

					if (value != null) {

						System.out.println(columnStr + ": " + value);

					} else {

						System.out.println(columnStr + ": null");

					}

				}

			}

		}

		cursor.close();
		if (value != null && value.length() > 0) {
			String prefix = "file:///";
			String beginString = value.substring(0, prefix.length());
			// The file URI prefix is compared case-insensitively and removed before the rest is
			// passed to installApk as a path.
			if (beginString.equalsIgnoreCase(prefix)) {
				String path = value.substring(prefix.length());
				installApk(path);
			}
		}

	}

	public void appendToDownloadList(long id) {
		downloadIdList.add(id);
	}

	public void removeFromDownloadList(long id) {
		if (isInDownloadList(id)) {
			// Long.valueOf makes this call remove(Object), dropping one matching id, rather than
			// remove(int), which would treat the id as a list index.
			downloadIdList.remove(Long.valueOf(id));
		}
	}

	public boolean isInDownloadList(long id) {
		for (Long dlid : downloadIdList) {
			if (dlid.longValue() == id)
				return true;
		}
		return false;
	}

	/**
	 * Unlike hasInternet, this returns true if any network reports CONNECTED, not just the active
	 * one. A toast appears only when sendMsg is true.
	 */
	public boolean checkNetAvailable(boolean sendMsg) {
		ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			if (sendMsg)
				Toast.makeText(mContext, R.string.error_net_not_available, Toast.LENGTH_SHORT).show();
			return false;
		}
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; ++i) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		if (sendMsg)
			Toast.makeText(mContext, R.string.error_net_not_available, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * onCreate reads this flag to decide whether to upload the profile instead of checking the
	 * login.
	 */
	public void setUserNeedSync(boolean need) {
		Editor editor = mPref.edit();
		editor.putBoolean("user_info_need_sync", need);
		editor.commit();
	}

	/**
	 * Logs out first, then replaces mUser with a fresh user whose status is 0. syncUser then
	 * overwrites every stored profile key and sends the update broadcast.
	 */
	public void clearUser() {
		logout();
		mUser = new User();
		mUser.status = 0;
		syncUser();
	}

	/**
	 * Writes the same keys that loadUser reads. It then pushes the device id through syncUUID and
	 * calls notifyUserInfoUpdate, which refreshes the week holders and broadcasts the change.
	 */
	public void syncUser() {
		Editor editor = mPref.edit();
		editor.putLong("user_id", mUser.getId());
		editor.putString("user_type", mUser.user_type);
		editor.putString("open_qqid", mUser.getOpenQQId());
		editor.putInt("status", mUser.getStatus());
		editor.putString("username", mUser.getUserName());
		editor.putString("nickname", mUser.getNickName());
		editor.putString("province", mUser.getProvince());
		editor.putString("city", mUser.getCity());
		editor.putString("district", mUser.getDistrict());
		editor.putString("email", mUser.getEmail());
		editor.putString("profile_local_uri", mUser.getLocalHead());
		editor.putString("profile_remote_uri", mUser.getUserHead());
		editor.putString("profile_device_uuid", mUser.getDeviceUUID());
		editor.putLong("user_id", mUser.getId());
		editor.putLong("emmenia_date", mUser.getMemniaTime());
		editor.putLong("baby_birthday", mUser.getBabyBirthday());
		editor.commit();
		syncUUID(mUser.getDeviceUUID());
		notifyUserInfoUpdate();
	}

	/**
	 * Updates the fields of the existing mUser instead of creating a new object, so code already
	 * holding mUser sees the new values. Defaults are: user_id -1, type "email", status 1, period
	 * date -1, birthday 0, and User.getUUID for the username and device id.
	 */
	public void loadUser() {
		long user_id, baby_birthday;
		String user_type, userhead, userlochead, uid, province, city, district;
		int status;
		user_id = mPref.getLong("user_id", -1);
		user_type = mPref.getString("user_type", "email");
		status = mPref.getInt("status", 1);
		String openQQId = mPref.getString("open_qqid", "");
		String username = mPref.getString("username", User.getUUID(mContext));
		String nickname = mPref.getString("nickname", "");
		province = mPref.getString("province", "");
		city = mPref.getString("city", "");
		district = mPref.getString("district", "");
		String useremail = mPref.getString("email", "");
		userlochead = mPref.getString("profile_local_uri", "");
		userhead = mPref.getString("profile_remote_uri", "");
		uid = mPref.getString("profile_device_uuid", User.getUUID(mContext));
		long pregniantTime = System.currentTimeMillis();
		pregniantTime = mPref.getLong("emmenia_date", -1);
		baby_birthday = mPref.getLong("baby_birthday", 0);
		// A stored device id that User rejects is replaced by a freshly obtained one.
		if (!User.isValidUUID(mContext, uid)) {
			uid = User.getUUID(mContext);
		}
		LogHelper.LogE("LoadUser", "" + pregniantTime);
		mUser.user_id = user_id;
		mUser.openQQId = openQQId;
		mUser.status = status;
		mUser.user_name = username;
		mUser.nick_name = nickname;
		mUser.user_email = useremail;
		mUser.local_head = userlochead;
		mUser.user_head = userhead;
		mUser.mmenia_time = pregniantTime;
		mUser.mDateHelper = new PregnantDateHelper(pregniantTime);
		mUser.baby_birthday = baby_birthday;
		mUser.mBabyWeekHolder = new BabyWeekHolder(baby_birthday, true);
		mUser.device_uuid = uid;
		mUser.province = province;
		mUser.city = city;
		mUser.district = district;
		mUser.user_type = user_type;
		LogHelper.LogE("LoadUser", "" + mUser.toString());
		LogHelper.LogE(TAG, "" + mUser.toString());
	}

	OnChangeUserNickTimeCallback mSyncUserCallback = new OnChangeUserNickTimeCallback();

	/**
	 * Times go to the server in seconds: a period time of 1,700,000,000,000 ms is sent as
	 * 1,700,000,000. mSyncUserCallback clears the pending flag only on success.
	 */
	private void syncUserToSrv() {
		RequestApi.ChangeUserNickAndTimeAndStatus(mSyncUserCallback, mUser.nick_name, mUser.getMemniaTime() / 1000,
				mUser.baby_birthday / 1000, mUser.status);
	}

	/**
	 * Returns whether RequestApi accepted the request. The server's answer arrives later in
	 * mCheckLoginCallback.
	 */
	public boolean checkLogin() {
		CheckLoginReq req = new CheckLoginReq(mCheckLoginCallback);
		return RequestApi.add(req) != null;
	}

	public void checkNoLogin() {
		CheckNoLoginReq req = new CheckNoLoginReq(mCheckNoLoginCallback);
		RequestApi.add(req);
	}

	/**
	 * Logging in sets the request user id and refreshes the device id, using the same fallback
	 * order as onCreate. Logging out sets the user id to "-1".
	 */
	public void setLoginStatus(boolean status) {
		Editor editor = mPref.edit();
		editor.putBoolean("login_status", status);
		editor.commit();
		if (status) {
			BaseRequest.setUserId(""+mUser.getId());
			syncUUID((mUser.device_uuid != null && mUser.device_uuid.length() > 0)
					? mUser.device_uuid
					: (mUser.isQQUser() && mUser.getOpenQQId().length() > 0) ? mUser.getOpenQQId() : User.getUUID(mContext));
		}
		else
			BaseRequest.setUserId("-1");
	}

	/**
	 * Reads mPref, so it can only be called after onCreate.
	 */
	public static boolean isLogined() {
		return mPref.getBoolean("login_status", false);
	}

	/**
	 * All three keys must be present, or the JSONException is swallowed. If any value is empty,
	 * the method returns without touching mTencent.
	 */
	public static void initOpenidAndToken(JSONObject js) {
		try {
			String token = js.getString("access_token");
			String expires = js.getString("expires_in");
			String openId = js.getString("openid");
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId)) {
				return;
			}
			mTencent.setAccessToken(token, expires);
			mTencent.setOpenId(openId);
		} catch (Exception e) {
		}
	}

	public void onLoginResult(boolean success) {
		if (success) {
			// Starts the one-shot note sync through mConnection.
			bindService(PregnantService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Result code 3 is the failure value sent on "fortyweek.login.result". When a QQ session is
	 * still valid, the OAuth screen is skipped and the server login uses the cached open id,
	 * nickname and head.
	 */
	public void loginQQ(Activity activity) {
		if (PregnantApp.mTencent == null) {
			sendBroadcastLoginResult(3);
			return;
		}
		mUser.user_type = "qq";
		if (!PregnantApp.mTencent.isSessionValid()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(com.tencent.connect.common.Constants.KEY_SCOPE, "all");
			params.put(com.tencent.connect.common.Constants.KEY_QRCODE, false);
			params.put(com.tencent.connect.common.Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
			PregnantApp.mTencent.login(activity, listener, params);
		} else {
			QQLoginWithoutGetToken();
		}
	}

	/**
	 * onComplete casts the response to JSONObject and hands it to doComplete. The other callbacks
	 * do nothing unless a subclass overrides them.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWarning(int warn) {

		}

	}

	/**
	 * Errors and cancels broadcast failure code 3. On completion, the token and open id are stored
	 * and the profile fetch runs through updateQQLoginStatus, even if reading the openid failed.
	 */
	BaseUiListener listener = new BaseUiListener() {
		@Override
		public void onError(UiError e) {
			LogHelper.LogD(TAG, "loginQQ:onError:" + e.errorDetail);
			sendBroadcastLoginResult(3);
		}

		@Override
		public void onCancel() {
			sendBroadcastLoginResult(3);
			LogHelper.LogD(TAG, "onCancel");
		}

		@Override
		protected void doComplete(JSONObject values) {
			LogHelper.LogD(TAG, "loginQQ:doComplete");
			try {
				String openid = values.getString("openid");
				LogHelper.LogD(TAG, "loginQQ:doComplete:openid:" + openid);
				PregnantApp.initOpenidAndToken(values);
				mUser.setOpenQQId(openid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateQQLoginStatus();
		}
	};

	/**
	 * Only sends the authorization request through iwxapi, which is created in onCreate. The
	 * result comes back later through the WeChat SDK callback, not as a return value.
	 */
	public void loginWeixin(Activity activity) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
		req.state = "none";
		iwxapi.sendReq(req);
	}

	/**
	 * The second half of a WeChat login, with what WeChat's OAuth endpoint gave for the answer's
	 * code (WXEntryActivity); the server's answer goes the way a QQ login's does.
	 */
	public void loginWeixin(String openId, String accessToken, String expiresIn, String refreshToken) {
		// user_name is set before the request so the -35 branch of OnLoginCallback can pass it on
		// to BindMobileActivity.
		mUser.user_name = openId;
		mUser.user_type = "weixin";
		RequestApi.doLoginWeixin(new OnLoginCallback(), openId, accessToken, expiresIn, refreshToken);
	}

	public void loginSina(Context context) {

	}

	/**
	 * Clears the login flag, the auth code both in preferences and in RequestApi, the QQ session,
	 * the "MINE" ask cache, the reply cache and all notes. mUser itself is left as it is;
	 * clearUser resets it.
	 */
	public void logout() {
		setLoginStatus(false);
		setAuthCode("");
		if (PregnantApp.mTencent != null) {
			PregnantApp.mTencent.logout(mContext);
		}
		AskCache askTimeLineCache = CacheMgr.getAskTimeLineCache("MINE");
		if (askTimeLineCache != null) {
			askTimeLineCache.clear();
		}
		ReplyCache replyCache = CacheMgr.getReplyCache();
		if (replyCache != null) {
			replyCache.clear();
		}
		clearNote();
	}

	/**
	 * Any failure is swallowed, including a null data helper.
	 */
	void clearNote() {
		try {
			Dao<Note, Integer> mNoteDao = getDataHelper().getNoteDao();
			new NoteDao().delAll(mNoteDao);
		} catch (Exception e) {

		}
	}

	/**
	 * Sends the server login straight from the cached user fields, without asking QQ again.
	 */
	public void QQLoginWithoutGetToken() {
		RequestApi.doQQLogin(mOnQQLoginCallback, mUser.openQQId, mUser.nick_name, mUser.user_head);
	}

	public void updateQQLoginStatus() {
		// The open id comes from the current QQ token, so initOpenidAndToken must have run for a
		// fresh login.
		UserInfo userInfo = new UserInfo(mContext, mTencent.getQQToken());
		QQToken mQQToken = mTencent.getQQToken();
		mUser.openQQId = mQQToken.getOpenId();
		mUser.user_name = mUser.openQQId;
		mUser.user_type = "qq";
		LogHelper.LogD(TAG, "getOpenId-----" + mUser.openQQId);
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject values = (JSONObject) response;
				// Only when the profile has this picture field does the code save a 120-pixel
				// thumbnail and send the server login. Without it, nothing further happens and no
				// result is broadcast.
				if (values.has("figureurl_qq_2")) {
					try {
						Uri picUri = Uri.parse(values.getString("figureurl_qq_2"));
						Bitmap bitmap = ImageHelper.createThumbnailBitmap(mContext, picUri, 120);
						saveProfileIcon(bitmap);
						String nickName = values.getString("nickname");
						mUser.nick_name = nickName;
						mUser.user_name = mUser.openQQId;
						String openId = mUser.openQQId;
						LogHelper.LogD(TAG, "head:" + picUri.toString());
						LogHelper.LogD(TAG, "nickname:" + nickName);
						LogHelper.LogD(TAG, "mOpenId:" + mUser.openQQId);
						LogHelper.LogD(TAG, "QQ:updateLoginStatus:" + mUser.toString());
						RequestApi.doQQLogin(mOnQQLoginCallback, openId, nickName, picUri.toString());
					} catch (JSONException e) {
						setLoginStatus(false);
						sendBroadcastLoginResult(3);
					}
				}
			}

			@Override
			public void onError(UiError uierror) {
				setLoginStatus(false);
				sendBroadcastLoginResult(3);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onWarning(int warning) {
			}
		});
	}

	/**
	 * Replaces any earlier profile.png with a PNG of the bitmap; the quality argument has no
	 * effect on PNG. On a write error it returns without changing local_head. A null bitmap still
	 * sets local_head to the path.
	 */
	private void saveProfileIcon(Bitmap bitmap) {
		String path = null;
		try {
			path = FileHelper.getBasePath() + "/profile.png";
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (bitmap != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
				file = new File(path);
			}
			FileOutputStream fileout;
			try {
				fileout = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileout);
				fileout.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		mUser.local_head = path;
	}

	/**
	 * Saves the code and pushes it into RequestApi, so later requests carry it. logout and a
	 * failed login check pass an empty string.
	 */
	public static void setAuthCode(String authcode) {
		Editor editor = mPref.edit();
		editor.putString("auth_code", authcode);
		editor.commit();
		RequestApi.setAuthcode(authcode);
	}

	public static String getAuthCode() {

		return mPref.getString("auth_code", "");
	}

	/**
	 * Result of the QQ and WeChat server logins. ret 0 broadcasts code 2, marks the user as logged
	 * in, clears the caches tied to the previous account, and uploads a local avatar if there is
	 * one. ret -35 opens the mobile-binding screen without broadcasting anything. Any other ret,
	 * or a request error, broadcasts 3 and marks the user as logged out.
	 */
	class OnLoginCallback extends OnResponseCallback<LoginRsp> {

		public OnLoginCallback() {
			super(new LoginRsp());
		}

		@Override
		public void OnSuccess(LoginRsp rsp) {
			if (rsp.ret == 0) {
				Intent intent = new Intent("fortyweek.login.result");
				intent.putExtra("fortyweek.login_result", 2);
				mContext.sendBroadcast(intent);
				setLoginStatus(true);
				AskCache askTimeLineCache = CacheMgr.getAskTimeLineCache("MINE");
				if (askTimeLineCache != null) {
					askTimeLineCache.clear();
				}
				ReplyCache replyCache = CacheMgr.getReplyCache();
				if (replyCache != null) {
					replyCache.clear();
				}
				if (mUser.local_head != null && mUser.local_head.length() > 0) {
					OnChangeUseHeadCallback onchg = new OnChangeUseHeadCallback();
					RequestApi.ChangeUserAvatar(new File(mUser.local_head), mUser, onchg);
				}
			} else if (rsp.ret == -35) {
				// 帐号未绑定手机号码
				startActivity(BindMobileActivity.createIntent(mUser.user_name, mUser.user_type));
			}else {
				Intent intent = new Intent("fortyweek.login.result");
				intent.putExtra("fortyweek.login_result", 3);
				mContext.sendBroadcast(intent);
				setLoginStatus(false);
			}
		}

		@Override
		public void OnError(BaseError e) {
			Intent intent = new Intent("fortyweek.login.result");
			intent.putExtra("fortyweek.login_result", 3);
			mContext.sendBroadcast(intent);
			setLoginStatus(false);
		}

	}

	public void notifyUserInfoUpdate() {
		// Status 2 refreshes the baby week data; any other status refreshes the pregnancy data.
		if (PregnantApp.mUser.status == 2) {
			getAppInstance().refreshBabyData();
		} else {
			getAppInstance().refreshPregnantData();
		}
		Intent intent = new Intent("com.dratatec.pregnant.forryweek.USERINFO_UPDATE");
		mContext.sendBroadcast(intent);
	}

	/**
	 * In this class, 2 means login success and 3 means failure.
	 */
	public void sendBroadcastLoginResult(int val) {
		Intent intent = new Intent("fortyweek.login.result");
		intent.putExtra("fortyweek.login_result", val);
		mContext.sendBroadcast(intent);
	}

	/**
	 * After a successful avatar upload, refreshes the week holders and sends the user-info
	 * broadcast.
	 */
	private class OnChangeUseHeadCallback extends OnResponseCallback<RetRsp> {

		public OnChangeUseHeadCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
			if (rsp.ret == 0) {
				mInstance.notifyUserInfoUpdate();
			}
		}

		@Override
		public void OnError(BaseError e) {

		}

	}

	private class OnChangeUserAddrCallback extends OnResponseCallback<RetRsp> {

		public OnChangeUserAddrCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
		}

		@Override
		public void OnError(BaseError e) {

		}

	}

	/**
	 * One shared instance serves both QQ login paths.
	 */
	OnLoginCallback mOnQQLoginCallback = new OnLoginCallback();

	OnChangeUserAddrCallback mChangeUserAddrCallback = new OnChangeUserAddrCallback();

	private void saveAddress() {
		Editor editor = mPref.edit();
		editor.putString("province", mUser.getProvince());
		editor.putString("city", mUser.getCity());
		editor.putString("district", mUser.getDistrict());
		editor.commit();
	}

	public void setNewVersionInfo(int versionCode, String apkUrl) {
		this.newVersionCode = versionCode;
		this.newVersionUrl = apkUrl;
	}

	/**
	 * Static, so it keeps no reference to the app and uses the static mContext. The flag given to
	 * CheckAdRsp is the same key that getMainMenuAd later reads from ADCache. Only ret 0 sends the
	 * "ad.hasnew" broadcast with the count and position.
	 */
	private static class CheckAdCallback extends OnResponseCallback<CheckAdRsp> {

		public CheckAdCallback(String adFlag) {
			super(new CheckAdRsp(adFlag));
		}

		@Override
		public void OnSuccess(CheckAdRsp rsp) {
			if (rsp.ret == 0) {
				Intent intent = new Intent("ad.hasnew");
				intent.putExtra("count", rsp.getCount());
				intent.putExtra("pos", rsp.getPos());
				mContext.sendBroadcast(intent);
			}
		}

		@Override
		public void OnError(BaseError e) {

		}

	}

	public void checkMainMenuAd() {
		String flag = "ad_main_more_menu";
		CheckAdCallback callback = new CheckAdCallback(flag);
		RequestApi.checkAd(callback, "MENU", 3);
	}

	public List<Ad> getMainMenuAd() {
		String flag = "ad_main_more_menu";
		return getAd(flag);
	}

	/**
	 * Reads the keys flag_(count-1) down to flag_0, so a count of 3 fetches flag_2, flag_1 and
	 * flag_0 in that order. Missing entries are skipped.
	 */
	public static List<Ad> getAd(String flag) {
		List<Ad> adList = new ArrayList<Ad>();
		ADCache cache = CacheMgr.getADCache();
		long count = cache.getCount(flag);
		while (count > 0) {
			count -= 1;
			Ad ad = cache.get(flag + "_" + count);
			if (ad != null)
				adList.add(ad);
		}
		return adList;
	}

	/**
	 * Dispatches on the mime type. Type 0 opens the in-app web viewer with sharing data, 3 opens
	 * goods detail, 4 sends an external VIEW intent, 1 asks before a server download, and 2 opens
	 * the store. Any other value does nothing.
	 */
	public void handAdItem(Context context, Ad ad) {
		if (ad == null)
			return;
		if (ad.getMimeType() == 0) {
			WebPageData wpd = new WebPageData();
			wpd.setOpenUrl(ad.getUrl());
			if (ad.getSummary().length() > 0)
				wpd.setCanBeShared(true);
			wpd.setUseTitle(true);
			wpd.setCanBeShared(true);
			wpd.setTitle(ad.getTitle());
			wpd.setShareTitle(ad.getTitle());
			wpd.setShareUrl(ad.getUrl());
			wpd.setPicUrl(ad.getImage());
			wpd.setSummury(ad.getSummary());
			context.startActivity(NormalWebViewerActivity.createIntent(wpd));
		} else if (ad.getMimeType() == 3) {
			context.startActivity(GoodsDetailActivity.createIntent(ad.getUrl()));
		} else if (ad.getMimeType() == 4) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl()));
			context.startActivity(intent);
		} else if (ad.getMimeType() == 1) {
			gotoServerDownloadConfirm(context, ad.getUrl());
		} else if (ad.getMimeType() == 2) {
			gotoMarketDownload(ad.getUrl());
		}
	}

	public void handNoticeItem(Context context, Notice notice) {
		if (notice == null)
			return;
		// Only a notice with a non-empty URL opens the web viewer.
		if (notice.getUrl().length() > 0) {
			WebPageData data = new WebPageData();
			data.setOpenUrl(notice.getUrl());
			context.startActivity(NormalWebViewerActivity.createIntent(data));
		}
	}

	/**
	 * ret 0 with a positive count raises the new-reply flag and broadcast. Any other successful
	 * response clears the flag. Both paths reset the static callback so startCheckNewAnswer can
	 * send the next request. An error leaves the flag as it was.
	 */
	private static class CheckNewAnswerCallback extends OnResponseCallback<CheckNewAnswerRsp> {

		public CheckNewAnswerCallback() {
			super(new CheckNewAnswerRsp());
		}

		@Override
		public void OnSuccess(CheckNewAnswerRsp rsp) {
			long count = rsp.getCount();
			if (rsp.ret == 0 && count > 0) {
				mInstance.notifyHasNewAskReply((int) rsp.getCount());
			} else {
				mInstance.setNeedNotifyNewAskReply(false);
			}
			mCheckNewAnswerCallback = null;
		}

		@Override
		public void OnError(BaseError e) {
			mCheckNewAnswerCallback = null;
		}

	}

	public static long getLastCheckNewAnswerTime() {
		// Returns -1 when no check time has been saved.
		return mPref.getLong("last_check_new_answer_time", -1);
	}

	public static void setLastCheckNewAnswerTime(long at) {
		Editor editor = mPref.edit();
		editor.putLong("last_check_new_answer_time", at);
		editor.commit();
	}

	static CheckNewAnswerCallback mCheckNewAnswerCallback = null;

	/**
	 * The static callback acts as an in-flight guard, so at most one new-answer request is
	 * outstanding at a time.
	 */
	public static void startCheckNewAnswer() {
		if (mCheckNewAnswerCallback == null) {
			mCheckNewAnswerCallback = new CheckNewAnswerCallback();
			RequestApi.checkNewAnswer(mCheckNewAnswerCallback);
		}
	}

	/**
	 * Cancelling and clearing the callback lets the next startCheckNewAnswer issue a fresh
	 * request.
	 */
	public static void stopCheckNewAnswer() {
		RequestApi.cancel(mCheckNewAnswerCallback);
		mCheckNewAnswerCallback = null;
	}

	private class GetUserInfoCallback extends OnResponseCallback<CheckNoLoginRsp> {
		GetUserInfoCallback() {
			super(new CheckNoLoginRsp());
		}

		@Override
		public void OnSuccess(CheckNoLoginRsp rsp) {
		}

		@Override
		public void OnError(BaseError e) {

		}

	}

	/**
	 * ret 0 marks the user as logged in and broadcasts code 2. Any other ret logs out and clears
	 * the auth code, so the next launch uses checkNoLogin. A request error leaves the saved login
	 * state unchanged.
	 */
	private class CheckLoginCallback extends OnResponseCallback<CheckLoginRsp> {
		CheckLoginCallback() {
			super(new CheckLoginRsp());
		}

		@Override
		public void OnSuccess(CheckLoginRsp rsp) {
			if (rsp.ret == 0) {
				setLoginStatus(true);
				sendBroadcastLoginResult(2);
			} else {
				setLoginStatus(false);
				setAuthCode("");
			}
		}

		@Override
		public void OnError(BaseError e) {

		}

	}

	CheckLoginCallback mCheckLoginCallback = new CheckLoginCallback();
	GetUserInfoCallback mCheckNoLoginCallback = new GetUserInfoCallback();

	private LockPatternUtils mLockPatternUtils;

	public boolean isUsingPassword() {
		return getLockPatternUtils().savedPatternExists();
	}

	/**
	 * The locked flag counts only while a pattern is saved. Without one, this always returns
	 * false.
	 */
	public boolean isLocked() {
		if (getLockPatternUtils().savedPatternExists()) {
			return mPref.getBoolean("islocked", false);
		}
		return false;
	}

	public void setLocked(boolean status) {
		Editor editor = mPref.edit();
		editor.putBoolean("islocked", status);
		editor.commit();
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public void setNeedNotAutoUnlock() {
		Editor editor = mPref.edit();
		// A start time of 0 means no auto-unlock window, and checkWaitingUnlock then returns 1.
		editor.putLong("unlock_begin", 0);
		editor.commit();
	}

	public void setNeedAutoUnlock() {
		Editor editor = mPref.edit();
		// Stores the start of the auto-unlock window in seconds since the epoch.
		editor.putLong("unlock_begin", Long.valueOf(Calendar.getInstance().getTime().getTime() / 1000));
		editor.commit();
	}

	public void notUsePassword() {
		getLockPatternUtils().clearLock();
	}

	public int checkWaitingUnlock() {
		// 1:need unlock
		// 2:unlock waiting
		// 3:over time
		Long unloack_begin = mPref.getLong("unlock_begin", 0);
		if (unloack_begin.longValue() == 0) {
			return 1;
		}
		Long current = Long.valueOf(Calendar.getInstance().getTime().getTime() / 1000);
		// The window is 21,600 seconds. If it began at 1,000 and the time is now 22,601, the
		// difference of 21,601 is over the limit, so the start is reset to 0 and 3 is returned. At
		// exactly 21,600 the result is still 2.
		long timeout = 6 * 60 * 60;
		if ((current - unloack_begin.longValue()) > timeout) {
			setNeedNotAutoUnlock();
			return 3;
		}
		return 2;
	}

	/**
	 * Sets the locked flag when the screen turns off, or when system dialogs close with the reason
	 * "homekey". Other reasons are ignored.
	 */
	class LockScreenReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				setLocked(true);
			}
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) { // 短按Home键
					setLocked(true);
				}
			}
		}
	}

	/**
	 * On success it clears the pending-sync flag and saves the profile again through syncUser. On
	 * failure the flag stays set, so the next launch retries the upload.
	 */
	private class OnChangeUserNickTimeCallback extends OnResponseCallback<RetRsp> {
		OnChangeUserNickTimeCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
			if (rsp.ret == 0) {
				setUserNeedSync(false);
				syncUser();
			}
		}

		@Override
		public void OnError(BaseError e) {

		}
	}

	/**
	 * Created in onCreate and used by loginWeixin(Activity).
	 */
	private IWXAPI iwxapi;

}
