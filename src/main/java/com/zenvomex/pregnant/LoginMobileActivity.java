/*
 * Signs the user in with a phone number and an SMS code, and also offers QQ, Weixin and email
 * sign-in. A mobile login goes to RequestApi with OnLoginCallback as the callback. That callback
 * turns the response into a "fortyweek.login.result" broadcast limited to this package.
 * MyReceiver, registered in onCreate, picks up that broadcast, shows a toast and calls
 * onGetLoginResult. The waitingDialog field and the count field are shared state between the click
 * handlers, the callbacks and the resend countdown.
 */
package com.zenvomex.pregnant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.ReplyCache;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.rsp.SendCodeRsp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginMobileActivity extends MyActivity {
	private final static String LAUNCH_ACTION	= "com.zenvomex.pregnant.LoginMobileActivity";
	private static final String TAG = LoginMobileActivity.class.getSimpleName();
	
	ImageView backicon;
	TextView login_btn;
	LinearLayout login_qq_btn;
	LinearLayout login_weixin_btn;
	LinearLayout login_email_btn;
	EditText username;
	EditText password;
	Context mContext;
	TextView sendCode_btn;
	
	private MyReceiver mListener = null;

	Dialog waitingDialog = null;
	/**
	 * The intent is resolved by its action string alone, and NEW_TASK lets callers that are not
	 * activities start this screen.
	 */
	public static Intent createIntent() {
		Intent i = new Intent(LAUNCH_ACTION);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
	/**
	 * If this screen is the root of its task, the main screen is started first, so leaving this
	 * screen does not close the whole task.
	 */
	private void handleBack() {
		if (isTaskRoot()) {
			startActivity(MainActivity.createIntent());
		}		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			// The back key is consumed here so that it follows the same path as the top-left back
			// icon.
			case KeyEvent.KEYCODE_BACK:
				handleBack();
				return true;
	    }
	    return super.onKeyDown(keyCode, event);		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.top_left:
				handleBack();
				break;
			case R.id.login_mobile:
				doLoginMobile();
				break;
			case R.id.send_code:
				sendCode();
				break;
			case R.id.login_qq_btn:
				doLoginQQ();
				break;
			case R.id.login_weixin_btn:
				doLoginWeixin();
				break;
			// Email login hands over to LoginActivity and closes this screen, so the two login
			// screens are not stacked.
			case R.id.login_email_btn:
				launchActivity(LoginActivity.createIntent());
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_mobile);
		mContext = this;
		EventTrackAgent.onEvent(this,"hy_login");
		// These actions match the broadcasts sent by OnLoginCallback and the bind result; the
		// receiver stays registered until onDestroy.
		IntentFilter filter = new IntentFilter("fortyweek.login.result");
		filter.addAction("fortyweek.qq.userinfo");
		filter.addAction("fortyweek.bind.result");
		if (mListener == null) {
			mListener = new MyReceiver();
		}
		// From Android 13, a receiver registered at runtime must say whether it is exported; here
		// it is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mListener, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mListener, filter);
		}
		backicon = (ImageView)findViewById(R.id.top_left);
		backicon.setOnClickListener(listener);
		
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.title_login_mobile);
		
		login_btn = (TextView)findViewById(R.id.login_mobile);
		login_btn.setOnClickListener(listener);
		
		sendCode_btn = (TextView)findViewById(R.id.send_code);
		sendCode_btn.setOnClickListener(listener);
		login_qq_btn = (LinearLayout) findViewById(R.id.login_qq_btn);
		login_qq_btn.setOnClickListener(listener);
		
		login_weixin_btn = (LinearLayout)findViewById(R.id.login_weixin_btn);
		login_weixin_btn.setOnClickListener(listener);
		
		login_email_btn = (LinearLayout) findViewById(R.id.login_email_btn);
		login_email_btn.setOnClickListener(listener);
		
		username = (EditText) findViewById(R.id.user_edit);
		username.setFilters(new InputFilter[] {new InputFilter.LengthFilter(User.MAX_EMAIL_LEN)});
		password = (EditText) findViewById(R.id.password_edit);
		password.setFilters(new InputFilter[] {new InputFilter.LengthFilter(User.MAX_PASSWORD_LEN)});
		
		// The phone field is pre-filled with the stored user's mobile number, so a returning user
		// only has to enter the code.
		User user = PregnantApp.getUser_2();
		username.setText(user.user_mobile);
	}
	
	@Override
	protected void onDestroy() {
		if (mListener != null) {
			unregisterReceiver(mListener);
		}
		closeWaitingDialog();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {	
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Both outcomes are sent as a broadcast instead of updating the UI directly, so the result
	 * reaches the screen only through MyReceiver; result extra 2 means success and 3 means
	 * failure.
	 */
	class OnLoginCallback extends OnResponseCallback<LoginRsp> {
		public OnLoginCallback() {
			super(new LoginRsp());
		}

		@Override
		public void OnSuccess(LoginRsp rsp) {
			if (rsp.ret == 0)
			{
				Intent intent = new Intent("fortyweek.login.result");
				intent.putExtra("fortyweek.login_result", 2);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);

				PregnantApp.getAppInstance().setLoginStatus(true);
				// After a successful login, the "MINE" ask timeline cache and the reply cache are
				// cleared when they exist.
				AskCache askCache = CacheMgr.getAskTimeLineCache("MINE");
				if (askCache != null) {
					askCache.clear();
				}
				ReplyCache replyCache = CacheMgr.getReplyCache();
				if (replyCache != null) {
					replyCache.clear();
				}
			}
			else {//login failed
				// On failure, the server's ret value travels as "login_error_reason", and the
				// receiver turns it into a specific message.
				PregnantApp.getAppInstance().setLoginStatus(false);
				Intent intent = new Intent("fortyweek.login.result");
				intent.putExtra("fortyweek.login_result", 3);
				intent.putExtra("login_error_reason", rsp.ret);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			}
			closeWaitingDialog();
		}

		/**
		 * A transport error sends failure code 3 with no reason extra, so the receiver falls back
		 * to its default of -1 and shows the generic message.
		 */
		public void OnError(BaseError error) {
			Intent intent = new Intent("fortyweek.login.result");
			intent.putExtra("fortyweek.login_result", 3);
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
			closeWaitingDialog();
		}
	}
	
	class OnSendCodeCallback extends OnResponseCallback<SendCodeRsp> {
		public OnSendCodeCallback() {
			super(new SendCodeRsp());
		}
		@Override
		public void OnSuccess(SendCodeRsp rsp) {
			LogHelper.LogD(TAG, "OnSendCodeCallback:OnSuccess");
			if (rsp.ret == 0) {
				Toast.makeText(PregnantApp.getAppInstance(), "验证码已发送", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PregnantApp.getAppInstance(), "验证码发送失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}

		public void OnError(BaseError error) {
			LogHelper.LogD(TAG, "OnSendCodeCallback:OnError");
			// A failed send stops the countdown at once and restores the button, so the user can
			// retry without waiting out the 60 seconds.
			sendCode_btn.removeCallbacks(sendSmsTickRunnable);
			enableResend();
			Toast.makeText(PregnantApp.getAppInstance(), "验证码发送失败，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * The number of seconds left before a resend is allowed; enableResend resets it to 60.
	 */
	int count = 60;
	/**
	 * Each tick shows the current count, schedules the next tick one second later, and then
	 * decrements. Starting at 60, the ticks show 60 down to 1; the 61st tick finds 0 and
	 * re-enables the button, about 60 seconds after the send.
	 */
	Runnable sendSmsTickRunnable = new Runnable()
	{
		@Override
		public void run() {
			if (count >= 1)
			{
				sendCode_btn.setText(String.format("%d秒后重新发送", count));
				startResendTick(1000);
			}
			else
			{
				enableResend();
				return;
			}
			count--;
		}
	};
	
	/**
	 * The click listener is put back here because sendCode removed it, which was the only thing
	 * blocking repeated sends.
	 */
	private void enableResend()
	{
		count = 60;
		sendCode_btn.setOnClickListener(listener);
		sendCode_btn.setText("发送验证码");
	}
	
	private void startResendTick(int nDelay)
	{
		sendCode_btn.postDelayed(sendSmsTickRunnable, nDelay);
	}
	
	/**
	 * Only the length is checked (exactly 11 characters), so the content of the number is left for
	 * the server to judge.
	 */
	private void sendCode() {
		String mobile = username.getText().toString();
		if (mobile.length() != 11) {
			Toast.makeText(mContext, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// Removing the listener before the countdown starts stops a second tap from starting a
		// second, overlapping tick chain.
		sendCode_btn.setOnClickListener(null);
		startResendTick(0);
		RequestApi.sendCode(mOnSendCodeCallback, mobile, "login");
	}
	
	/**
	 * A request is sent only when the phone number has exactly 11 characters and the code exactly
	 * 6. The waiting dialog opened here is closed by the callback or by onGetLoginResult.
	 */
	private void doLoginMobile() {
		String mobile = username.getText().toString();
		String code = password.getText().toString();
		if (mobile.length() != 11) {
			Toast.makeText(mContext, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		if (code.length() != 6) {
			Toast.makeText(mContext, "验证码长度不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		showWaitingDialog(getString(R.string.is_logging));
		
		User user = PregnantApp.getUser_2();
		// The login type is recorded on the shared user object before the request goes out.
		user.user_type = "mobile";
		RequestApi.doLoginMobile(mOnLoginCallback, mobile, code);
	}
	
	/**
	 * Single callback instances are kept for the life of the activity and reused for every
	 * request.
	 */
	OnSendCodeCallback mOnSendCodeCallback = new OnSendCodeCallback();
	OnLoginCallback mOnLoginCallback = new OnLoginCallback();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
		// request codes used by the Tencent SDK login
		if (requestCode == 11101 || requestCode == 10102)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	IUiListener loginListener = new IUiListener() {
		public void onComplete(Object values)
		{
		}
		public void onError(UiError e) {
		}

		public void onCancel() {

		}

		@Override
		public void onWarning(int warning) {

		}
	};

	/**
	 * The dialog stays open until a login-result broadcast reaches the receiver or the activity is
	 * destroyed; the login itself is run by the application object.
	 */
	private void doLoginQQ() {
		showWaitingDialog(getString(R.string.is_logging));
		PregnantApp.getAppInstance().loginQQ(this);
	}
	
	private void doLoginWeixin() {
		showWaitingDialog(getString(R.string.is_logging));
		PregnantApp.getAppInstance().loginWeixin(this);
	}

	/**
	 * The dialog is closed and the application is told the outcome; only a success leaves the
	 * screen, through the same back path as the back key.
	 */
	private void onGetLoginResult(boolean success)
	{
		closeWaitingDialog();
		PregnantApp.getAppInstance().onLoginResult(success);
		if (success)
		{
			handleBack();
		}
	}
	
	/**
	 * Each call builds a new dialog and keeps it in waitingDialog, which is the only reference
	 * closeWaitingDialog uses.
	 */
	private void showWaitingDialog(String hint)
	{
		LayoutInflater inflater = getLayoutInflater();	
		View view = inflater.inflate(R.layout.ask_sending_dialog, null);
		TextView prgHintText = (TextView)view.findViewById(R.id.prgHint);
		prgHintText.setText(hint);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		AlertDialog dialog = builder.create();
		waitingDialog = dialog;
		dialog.setView(view,0,0,0,0);
		dialog.show();

		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is set to 90% of the screen width, for example 1080 px gives 972 px.
		params.width = (int)(dm.widthPixels*0.9);
		dialog.getWindow().setAttributes(params);
	}
	
	/**
	 * Clearing the field after dismissing makes repeated calls harmless, since onDestroy and the
	 * callbacks may both call this.
	 */
	private void closeWaitingDialog()
	{
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
    	public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (action == null) {
        		return;
        	}
        	if (action.equalsIgnoreCase("fortyweek.login.result")) {
        		// A missing result extra reads as 0 and is treated as failure, like 3.
        		int result = intent.getIntExtra("fortyweek.login_result", 0);
				if (result == 2) {
					MainThreadPostUtils.toast(R.string.login_6mami_success);
					onGetLoginResult(true);
				} else {
					// The reason is read as a long with a default of -1. Known negative codes get
					// their own message, and anything else gets the generic failure message.
					long reason = intent.getLongExtra("login_error_reason", -1);
					if (reason == -38L) {
						Toast.makeText(PregnantApp.getAppInstance(), "该手机号已绑定其它账号", Toast.LENGTH_SHORT).show();
					} else if (reason == -1009L) {
						Toast.makeText(PregnantApp.getAppInstance(), "验证码无效！", Toast.LENGTH_SHORT).show();
					} else if (reason == -1010L) {
						Toast.makeText(PregnantApp.getAppInstance(), "验证码已过期！", Toast.LENGTH_SHORT).show();
					} else if (reason == -1020L) {
						Toast.makeText(PregnantApp.getAppInstance(), "微信登录失败！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PregnantApp.getAppInstance(), "绑定手机失败", Toast.LENGTH_SHORT).show();
					}
					onGetLoginResult(false);
				}
        	}
        	else if (action.equalsIgnoreCase("fortyweek.bind.result")) {
				// For a bind result, the QQ login is started again when the stored user type is
				// "qq"; any other type only shows a failure toast.
				User user = PregnantApp.getUser_2();
				if ("qq".equalsIgnoreCase(user.user_type)) {
					doLoginQQ();
				} else {
					MainThreadPostUtils.toast(R.string.login_6mami_failed);
				}
        	}
    	}
	}
}
