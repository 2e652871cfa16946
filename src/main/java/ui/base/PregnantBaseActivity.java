package ui.base;

import util.CacheFiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiException;

import task.ApiTask;
import task.BaseTaskListener;
import task.ResultCode;
import task.TaskCallback;
import task.TaskParams;

import com.actionbarsherlock.app.ActionBar;
import com.dratatec.pregnant.fortyweeks.PushMessageActivity;
import com.dratatec.pregnant.fortyweeks.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import data.PushMessage;
import data.UserInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pregnant.PregnantApp;

public class PregnantBaseActivity extends BaseSlidingFragmentActivity implements ActivityLauncher {
	private static final String logTag3 = PregnantBaseActivity.class.getSimpleName();
	private long lastBackPressTime = System.currentTimeMillis();
	private ApiTask replyCheckTask = new ReplyCheckTask();
	public NotificationManager notificationManager = null;
	public Notification notification = null;
	public Intent notificationIntent = null;
	public PendingIntent pendingIntent = null;
	private boolean checkEnabled = false;
	private View.OnClickListener pushClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = PushMessageActivity.createPushListIntent();
			PregnantBaseActivity.this.startActivity(intent);
		}
	};
	private Timer timer;
	private Dialog dialog = null;
	private static final int CHANGE_EXPECTED_DATE = 123;
	int lastExpectedDate = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
				finish();
			} else {
				lastBackPressTime = System.currentTimeMillis();
				Toast toast = Toast.makeText(context, context.getString(R.string.exit_app_hint), 100);
				toast.show();
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/**
	 * Passes the result on to the super class, except a successful result
	 * for request code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!(requestCode == 0
				&& resultCode == RESULT_OK)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && actionBar.getCustomView() != null) {
			View pushAlarmView = actionBar.getCustomView().findViewById(
					R.id.top_push_alarm);
			View pushTitle = actionBar.getCustomView().findViewById(
					R.id.top_title);
			if (pushAlarmView != null && pushAlarmView instanceof TextView) {
				int unreadPushs = 0;
				for (PushMessage pm : PushMessage.getAll()) {
					if (pm.isUnread()) {
						unreadPushs++;
					}
				}
				if (unreadPushs > 0) {
					((TextView) pushAlarmView)
							.setText(String.valueOf(unreadPushs));
					pushAlarmView.setVisibility(View.VISIBLE);
					pushAlarmView.setOnClickListener(pushClickListener);
					pushTitle.setOnClickListener(pushClickListener);
				} else {
					pushAlarmView.setVisibility(View.GONE);
					pushAlarmView.setOnClickListener(null);
					pushTitle.setOnClickListener(null);
				}
			}
		}
	}

	private Handler handler = new MessageHandler(this);
	private boolean destroyed = false;

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (replyCheckTask != null) {
			if (replyCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
				replyCheckTask.cancel(true);
			}
		}
		super.onDestroy();
	}

	/**
	 * 处理主线程的事情。
	 */
	static final class MessageHandler extends Handler {
		private WeakReference<PregnantBaseActivity> activityRef;

		MessageHandler(PregnantBaseActivity activity) {
			activityRef = new WeakReference<PregnantBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PregnantBaseActivity activity = activityRef.get();
			super.handleMessage(msg);
			if (msg.what == 120) {
				Log.d(logTag3, "Attempting check whether has new reply to my asks.");
				if (activity.replyCheckTask == null || activity.replyCheckTask.getStatus() != AsyncTask.Status.RUNNING) {
					activity.replyCheckTask = activity.new ReplyCheckTask();
					activity.replyCheckTask.setCallback(activity.replyCheckListener);
					activity.replyCheckTask.execute();
				}
			} else if (msg.what == CHANGE_EXPECTED_DATE) {
				Calendar calendar = Calendar.getInstance();
				int date = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
				// 预产期变更，通知更新界面
				if (date != activity.lastExpectedDate && activity.lastExpectedDate != 0) {
					Intent intent = new Intent("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
					activity.context.sendBroadcast(intent);
				}
				activity.lastExpectedDate = date;
			}
		};
	}

	TaskCallback replyCheckListener = new BaseTaskListener() {
		@Override
		public String getTaskName() {
			return "checkHasNewReply";
		}

		@Override
		public void onResult(ResultCode result) {
			if (result == ResultCode.OK && !PregnantApp.hasNewReply()) {
				PregnantApp.setHasNewReply(true);
				Intent intent = new Intent("ask.hasnewreply");
				context.sendBroadcast(intent);
			}
		}
	};

	/**
	 * 执行有新回复查询的异步任务。
	 */
	final class ReplyCheckTask extends ApiTask {
		@Override
		protected ResultCode runTask(TaskParams... params) {
			try {
				if (app.getCurrentUser() == null) {
					return ResultCode.FAILED;
				}
				Boolean result = appState.checkHasNewReply(UserInfo.getUserId(), -1L);
				if (!result) {
					return ResultCode.FAILED;
				}
			} catch (ApiException e) {
				e.printStackTrace();
				return ResultCode.IO_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				return ResultCode.IO_ERROR;
			}
			return ResultCode.OK;
		}
	}

	/**
	 * 执行版本检测。
	 */
	private final class VersionCheckThread extends Thread {
		@Override
		public void run() {
			boolean updating = false;
			final int newVCode = Integer.valueOf(getString(R.string.udpate_vcode));
			int vCode = 0;
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				vCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e(logTag3, "Can not find my package !!!");
			}
			String currentVersion = PregnantApp.getAppVersion();
			String lastVersion = PregnantApp.prefs.getString("app_version", "");
			if (!TextUtils.isEmpty(currentVersion) &&
				(TextUtils.isEmpty(lastVersion) || compareVersions(currentVersion.trim(), lastVersion.trim()) > 0)) {
				SharedPreferences.Editor editor = PregnantApp.prefs.edit();
				editor.putString("app_version", currentVersion.trim());
				editor.commit();
				updating = true;
			}
			if (updating && vCode == newVCode) {
				final String updateLog = getString(R.string.udpate_log);
				final String title = getString(R.string.update_log_dailog_title);
				if (updateLog != null && updateLog.length() > 0) {
					String showMessageInfo = new StringBuilder(logTag3).append("[jdoe]").toString();
					showMessageInfo = "showMessage: " + title + ", " + updateLog;
					if (TextUtils.isEmpty(title) && TextUtils.isEmpty(updateLog)) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							View layout = getLayoutInflater().inflate(R.layout.push_hint_dialog, null);
							final AlertDialog dialog = new AlertDialog.Builder(PregnantBaseActivity.this).create();
							dialog.setView(layout, 0, 0, 0, 0);
							TextView tv = (TextView) layout.findViewById(R.id.content);
							tv.setText(updateLog);
							tv = (TextView) layout.findViewById(R.id.hint_title);
							tv.setText(title);
							TextView confirm = (TextView) layout.findViewById(R.id.hint_confirm_btn);
							confirm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
							dialog.show();
						}
					});
				}
			}
		}
	}

	@Override
	protected boolean initSettings(Bundle saveInstance) {
		setTheme(R.style.Theme_Pregnant_Main_Light);
		if (!super.initSettings(saveInstance)) {
			return false;
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationIntent = new Intent(context, PregnantBaseActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		new Thread(new Runnable(){
			@Override
			public void run() {
			}
		}).start();

		boolean uptate = PregnantApp.prefs.getBoolean("software_upgrade", true);
		if (uptate) {
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(PregnantBaseActivity.this.context, updateInfo);
						break;
					default:
						break;
					}
				}
			});
		}
		new VersionCheckThread().start();

		// alternates between the new reply check and the expected date check every minute
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (timerTicks % 2 == 0) {
					Message msg = new Message();
					msg.what = 120;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = CHANGE_EXPECTED_DATE;
					handler.sendMessage(msg);
				}
				timerTicks++;
			}
		}, 3000, 60000);
		
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.sync();
		return true;
	}

	int timerTicks = 0;

	@Override
	protected void onStop() {
		super.onStop();
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
	}
	
	protected final void installApk(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setDataAndType(Uri.fromFile(new File(CacheFiles
			.getDirPath(CacheFiles.getCategory(apkFileName)), apkFileName)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private String apkFileName = "pregnant.apk";

	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			if (x.matches("\\d{1,9}") && y.matches("\\d{1,9}")) {
				c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	private StringBuilder pendingLog = new StringBuilder("");
	private StringBuilder pendingHint = new StringBuilder("");
}
