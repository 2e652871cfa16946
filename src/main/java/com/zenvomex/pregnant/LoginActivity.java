/*
 * Signs the user in, either with an email and password checked here and sent through RequestApi,
 * or by handing off to QQ, Weixin or a mobile login screen. Results come back as broadcasts. The
 * login callback sends a result broadcast, and the activity's own receiver turns it into a toast,
 * an app-level login update and, on success, leaving the screen. A bind result broadcast instead
 * retries login by the stored user type. A waiting dialog is shown while a request runs; the login
 * callback, the result receiver and onDestroy close it. Leaving goes through handleBack.
 */
package com.zenvomex.pregnant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

import androidx.core.content.ContextCompat;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.UtilHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.cache.ReplyCache;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.rsp.BindRsp;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends MyActivity{
	private static final String TAG = LoginActivity.class.getSimpleName();
	ImageView backicon;
	TextView login_btn;
	EditText username;
	EditText password;
	TextView register_btn;
	TextView forget_btn;
	LinearLayout login_qq_btn;
	LinearLayout login_mobile_btn;
	LinearLayout login_weixin_btn;
	Context mContext;
	Dialog waitingDialog = null;
	
	private MyReceiver mListener = null;
	/**
	 * Action string that createIntent targets.
	 */
	private static final  String LAUNCH_ACTION = "com.zenvomex.pregnant.LoginActivity";
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		// NEW_TASK lets this intent be started from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * When nothing sits below this screen in its task, the main screen is started first, so the
	 * user lands there instead of leaving the task empty.
	 */
	private void handleBack() {
		if (isTaskRoot()) {
			startActivity(MainActivity.createIntent());
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here so it goes through handleBack instead of the default finish.
		case KeyEvent.KEYCODE_BACK: {
			handleBack();
			return true;
		}

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		mContext = this;
		
		EventTrackAgent.onEvent(this, "hy_login");
		
		// Listens for the login result, bind result and QQ user info actions; MyReceiver has
		// branches only for the first two.
		IntentFilter filter = new IntentFilter("fortyweek.login.result");
		filter.addAction("fortyweek.bind.result");
		filter.addAction("fortyweek.qq.userinfo");
		if (mListener == null) {
			mListener = new MyReceiver();
		}
		// Registered as not exported, so only broadcasts from this app are delivered; onDestroy
		// unregisters it.
		ContextCompat.registerReceiver(this, mListener, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		backicon = (ImageView) findViewById(R.id.top_left);
		backicon.setOnClickListener(listener);

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.title_login);
		
		login_btn = (TextView) findViewById(R.id.login_txt);
		login_btn.setOnClickListener(listener);
		
		login_qq_btn = (LinearLayout) findViewById(R.id.login_qq_btn);
		login_qq_btn.setOnClickListener(listener);
		
		login_mobile_btn = (LinearLayout) findViewById(R.id.login_mobile_btn);
		login_mobile_btn.setOnClickListener(listener);
		
		login_weixin_btn = (LinearLayout) findViewById(R.id.login_weixin_btn);
		login_weixin_btn.setOnClickListener(listener);
		
		username = (EditText) findViewById(R.id.user_edit);
		// Caps typed length at the User limits; doLoginServer also checks the password minimum.
		username.setFilters(new InputFilter[] {new InputFilter.LengthFilter(User.MAX_EMAIL_LEN)});
		if(PregnantApp.getUser_2().user_type.equalsIgnoreCase("email")){
			if(PregnantApp.getUser_2().getEmail().length()>0){
				username.setText(PregnantApp.getUser_2().getEmail());
			}
		}

		password = (EditText) findViewById(R.id.password_edit);
		password.setFilters(new InputFilter[] {new InputFilter.LengthFilter(User.MAX_PASSWORD_LEN)});
		
		User user = PregnantApp.getUser_2();
		// Runs after the conditional fill above and sets the field for any user type, so this
		// value is what the field ends up showing.
		username.setText(user.user_email);
		
		forget_btn = (TextView) findViewById(R.id.forget_password_btn);
		// Guarded because findViewById returns null when the login layout lacks these views.
		if (forget_btn != null) {
			forget_btn.setOnClickListener(listener);
		}
		
		register_btn = (TextView) findViewById(R.id.register_btn);
		if (register_btn != null) {
			register_btn.setOnClickListener(listener);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mListener != null) {
			unregisterReceiver(mListener);
		}
		// Dismisses a dialog that is still open when the activity ends.
		closeWaitingDialog();
		super.onDestroy();
	}

	View.OnClickListener listener =  new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_txt:
				doLoginServer();
				break;
				
			case R.id.forget_password_btn: // forget the password
				startActivity(FindPasswordActivity.createIntent());
				break;
				
			case R.id.register_btn:
				startActivity(RegisterActivity.createIntent());
				break;
			
			case R.id.top_left:
				handleBack();
				break;
				
			case R.id.login_qq_btn:
				doLoginQQ();
				break;
				
			case R.id.login_mobile_btn:
				startActivity(LoginMobileActivity.createIntent());
				finish();
				break;
				
			case R.id.login_weixin_btn:
				doLoginWeixin();
				break;

			}
		}
	};
	
	/**
	 * Last submitted email, passed to the bind-mobile screen when the server answers -35.
	 */
	String userName;
	private void doLoginServer(){
		String myusername =  username.getText().toString();
		userName = myusername;
		// The type is set to email before validation, so even rejected input leaves the user
		// marked as email for a later bind retry.
		PregnantApp.getUser_2().user_type = "email";
		String mypassword =  password.getText().toString();
		// The checks stop at the first failure: an invalid email shows its toast even when the
		// password is also wrong, and a password shorter than the minimum or longer than the
		// maximum shows the length toast.
		if (!UtilHelper.isValidEmail(myusername)) {
			Toast.makeText(mContext, getString(R.string.edit_error_invalidemail),
					Toast.LENGTH_SHORT).show();
		} else if (mypassword.length() < User.MIN_PASSWORD_LEN || mypassword.length() > User.MAX_PASSWORD_LEN) {
			Toast.makeText(mContext, getString(R.string.edit_error_password_length),
					Toast.LENGTH_SHORT).show();
		} else {
			showWaitingDialog(getString(R.string.is_logging));
			// The reply arrives in mOnLoginCallback, which closes the dialog and broadcasts the
			// result.
			RequestApi.doLogin(mOnLoginCallback, myusername, mypassword);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
		// Only these two request codes go to the Tencent SDK, with loginListener as the callback;
		// all codes still reach the superclass.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doLoginQQ() {
		// Nothing in this method closes the dialog; within this activity it is closed by
		// onGetLoginResult, the login callback or onDestroy.
		showWaitingDialog(getString(R.string.is_logging));
		PregnantApp.getAppInstance().loginQQ(this);
	}
	
	private void doLoginWeixin() {
		showWaitingDialog(getString(R.string.is_logging));
		PregnantApp.getAppInstance().loginWeixin(this);
	}
	
	/**
	 * Closes the dialog and passes the outcome to the app. The screen is left only on success, so
	 * a failed attempt can be retried.
	 */
	private void onGetLoginResult(boolean result) {
		closeWaitingDialog();
		PregnantApp.getAppInstance().onLoginResult(result);
		if (result) {
			handleBack();
		}
	}
	
	private void showWaitingDialog(String hint) {
		LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ask_sending_dialog, null);
        TextView promptText = (TextView) dialogView.findViewById(R.id.prgHint);
        promptText.setText(hint);
        
		// Kept in waitingDialog so closeWaitingDialog can dismiss it later.
		AlertDialog dialog2 = new AlertDialog.Builder(mContext).create();
		waitingDialog = dialog2;
		dialog2.setView(dialogView, 0, 0, 0, 0);
		dialog2.show();
		// The width becomes 90% of the display width; for example, a 1080-pixel-wide screen gives
		// 972 pixels.
		WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		lp.width = (int) (dm.widthPixels * 0.9);
		Window window = dialog2.getWindow();
		window.setAttributes(lp);
		
	}
	
	private void closeWaitingDialog() {
		// Clearing the reference makes repeat calls do nothing, since onDestroy may run after a
		// result has already closed the dialog.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast without an action is ignored.
			if (action == null) {
				return;
			}
			if (action.equalsIgnoreCase("fortyweek.login.result")) {
				int result = intent.getIntExtra("fortyweek.login_result", 0);
				// Only code 2 counts as success; 3, and 0 when the extra is missing, are treated
				// as failure.
				if (result == 2) {
					MainThreadPostUtils.toast(R.string.login_6mami_success);
					onGetLoginResult(true);
				} else {
					MainThreadPostUtils.toast(R.string.login_6mami_failed);
					onGetLoginResult(false);
				}
			} else if (action.equalsIgnoreCase("fortyweek.bind.result")) {
				// A bind result retries login by the stored user type; any type other than qq or
				// email only reports failure.
				if ("qq".equalsIgnoreCase(PregnantApp.getUser_2().user_type)) {
					Log.d("templog", "qq login again");
					doLoginQQ();
				} else if ("email".equalsIgnoreCase(PregnantApp.getUser_2().user_type)) {
					// Re-reads the current field contents, so edits made since the first attempt
					// are used.
					doLoginServer();
				} else {
					MainThreadPostUtils.toast(R.string.login_6mami_failed);
				}
				
			}
		}
	}
	
	
	/**
	 * Turns the server reply into a result broadcast for MyReceiver instead of updating the screen
	 * directly.
	 */
	class OnLoginCallback extends OnResponseCallback<LoginRsp> {
		public OnLoginCallback() {
			super(new LoginRsp());
		}
		
		@Override
		public void OnSuccess(LoginRsp result) {
			// With ret 0, success is broadcast, the user is marked logged in, and the MINE ask
			// timeline cache and the reply cache are cleared, so entries cached before this login
			// are dropped.
			if (result.ret == 0) {	// login successful
				Intent intent = new Intent("fortyweek.login.result");
				intent.putExtra("fortyweek.login_result", 2);
				mContext.sendBroadcast(intent);
				PregnantApp.getAppInstance().setLoginStatus(true);
				AskCache cache = (AskCache)CacheMgr.getAskTimeLineCache("MINE");
				if (cache != null) {
					cache.clear();
				}
				ReplyCache replyCache = (ReplyCache) CacheMgr.getReplyCache();
				if (replyCache != null) {
					replyCache.clear();
				}
			} else if (result.ret == -35) {
				startActivity(BindMobileActivity.createIntent(userName, "email"));
			} else {
				PregnantApp.getAppInstance().setLoginStatus(false);
				Intent intent = new Intent("fortyweek.login.result");
				intent.putExtra("fortyweek.login_result", 3);
				mContext.sendBroadcast(intent);
			}
			// Reached from all three branches.
			closeWaitingDialog();
		}

		@Override
		public void OnError(BaseError error) {
			// A request error is reported the same way as a rejected login, with code 3.
			Intent intent = new Intent("fortyweek.login.result");
			intent.putExtra("fortyweek.login_result", 3);
			mContext.sendBroadcast(intent);
			closeWaitingDialog();
		}
	};
	
	IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }
        public void onError(UiError e) {
        }
        public void onCancel() {
        }  
        public void onWarning(int wording) {
        }
	};
	
	OnBindMobileCallback mOnBindMobileCallback = new OnBindMobileCallback();
	class OnBindMobileCallback extends OnResponseCallback<BindRsp> {
		public OnBindMobileCallback() {
			super(new BindRsp());
		}
		
		@Override
		public void OnSuccess(BindRsp result) {
		}

		@Override
		public void OnError(BaseError error) {
			
		}
	};
	
	/**
	 * Created with the activity and reused for every email login request.
	 */
	OnLoginCallback mOnLoginCallback = new OnLoginCallback();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
