/*
 * Lets a user reset a forgotten password in two server steps. The reset button validates nickname
 * and email, then CheckUser verifies them. On success the returned user is copied into the app's
 * stored user, a dialog asks for the new password, and a second dialog asks for it again.
 * dialog_edit_mode records which prompt is open, and the shared click listener reads it on
 * confirm. Matching entries are sent with ResetPassword, and a successful reset opens the login
 * screen and finishes this activity; a waiting dialog covers each request.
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
import android.text.InputFilter.LengthFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.helper.UtilHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.rsp.UserRsp;

public class FindPasswordActivity extends MyActivity {
	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.FindPasswordActivity";

	/**
	 * Builds an implicit intent for this activity's action, with no extras.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(FindPasswordActivity.LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpassword);
		// The toasts and dialogs below use mContext as this activity.
		mContext = this;
		EventTrackAgent.onEvent(this, "hy_find_pass");
		// The receiver is registered here for two actions and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("fortyweek.login.result");
		intentFilter.addAction("fortyweek.qq.userinfo");
		if (mListener == null) {
			mListener = new MyReceiver();
		}
		registerReceiver(mListener, intentFilter);
		backicon = (ImageView) findViewById(R.id.top_left);
		backicon.setOnClickListener(listener);
		email_edit = (EditText) findViewById(R.id.user_edit);
		email_edit.setFilters(new InputFilter[] { new LengthFilter(
				User.MAX_EMAIL_LEN) });
		// The email and nickname fields start from the app's current user and are capped at the
		// User length limits.
		email_edit.setText(mUser.user_email);
		nickname_edit = (EditText) findViewById(R.id.nickname_edit);
		nickname_edit.setFilters(new InputFilter[] { new LengthFilter(
				User.MAX_NICKNAME_LEN) });
		nickname_edit.setText(mUser.nick_name);
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.forget_password);
		reset_password_btn = (TextView)findViewById(R.id.reset_password_btn);
		reset_password_btn.setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate and dismisses any waiting dialog still showing
		// before teardown.
		if (mListener != null) {
			unregisterReceiver(mListener);
		}
		closeWaitingDialog();
		super.onDestroy();
	}

	/**
	 * Checks in order that the nickname is present, that the email is present, and that the email
	 * is well formed, stopping at the first failure with a toast; a duration of 0 is
	 * Toast.LENGTH_SHORT. Only a true result leads to the CheckUser request.
	 */
	private boolean checkInputInfo() {
		String email = email_edit.getText().toString();
		if (nickname_edit.getText().toString().length() == 0) {
			Toast.makeText(mContext,
					getString(R.string.edit_hint_nickname), 0).show();
			return false;
		}
		if (email.length() == 0) {
			Toast.makeText(mContext, getString(R.string.edit_hint_email), 0).show();
			return false;
		}
		if (UtilHelper.isValidEmail(email) == false) {
			Toast.makeText(mContext,
					getString(R.string.edit_error_invalidemail), 0).show();
			return false;
		}

		return true;
	}

	/**
	 * Values of dialog_edit_mode; 0 means no password prompt is active.
	 */
	private static int DIALOG_EDIT_MODE_PASSWORD = 1;
	private static int DIALOG_EDIT_MODE_REPASSWORD = 2;

	/**
	 * Set by showNormalEditDialog and read by the confirm handler to tell which of the two prompts
	 * was answered.
	 */
	private int dialog_edit_mode = 0;

	private String getDialogEditHint(int edit_mode) {
		if (edit_mode == DIALOG_EDIT_MODE_PASSWORD) {
			return getString(R.string.input_new_password);
		} else if (edit_mode == DIALOG_EDIT_MODE_REPASSWORD) {
			return getString(R.string.reinput_new_password);
		}
		return getString(R.string.edit_hint_default);
	}

	private int getDialogEditMaxlen(int edit_mode) {
		if (edit_mode == DIALOG_EDIT_MODE_PASSWORD) {
			return User.MAX_PASSWORD_LEN;
		} else if (edit_mode == DIALOG_EDIT_MODE_REPASSWORD) {
			return User.MAX_PASSWORD_LEN;
		}
		// Any mode other than the two password modes gets a 128-character cap.
		return 128;
	}

	private void resetDialogEditMode() {
		dialog_edit_mode = 0;
	}

	private void closeEditDialog() {
		if (editDialog != null) {
			editDialog.dismiss();
		}
	}

	/**
	 * Dismisses any open edit dialog, records the mode and builds a fresh dialog. Its buttons go
	 * to the shared listener, and its hint and length cap come from the mode.
	 */
	private void showNormalEditDialog(int edit_mode) {
		if (editDialog != null) {
			editDialog.dismiss();
			editDialog = null;
		}
		dialog_edit_mode = edit_mode;

		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.normal_edit_dialog, null);
		TextView confirm_btn = (TextView) dialogLayout
				.findViewById(R.id.dialog_confirm_btn);
		TextView cancel_btn = (TextView) dialogLayout
				.findViewById(R.id.dialog_cancel_btn);
		confirm_btn.setOnClickListener(listener);
		cancel_btn.setOnClickListener(listener);
		dialogEdit = (EditText) dialogLayout.findViewById(R.id.dialogEdit);
		dialogEdit.setHint(getDialogEditHint(edit_mode));
		dialogEdit.setFilters(new InputFilter[] { new LengthFilter(
				getDialogEditMaxlen(edit_mode)) });

		AlertDialog editDialog_temp = new AlertDialog.Builder(mContext)
				.create();
		editDialog_temp.setView(dialogLayout, 0, 0, 0, 0);
		editDialog_temp.show();
		WindowManager.LayoutParams dlp = editDialog_temp
				.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is 95% of the screen width in pixels, truncated, so a 1080-pixel screen gives
		// a 1026-pixel dialog; it is applied to the window after show().
		dlp.width = (int) (dm.widthPixels * 0.95);

		editDialog_temp.getWindow().setAttributes(dlp);
		editDialog = editDialog_temp;
	}

	/**
	 * Sends repassword, because the confirm handler only calls this once repassword equals
	 * password.
	 */
	private void doCommitPassword() {
		showWaitingDialog(getString(R.string.is_committing_password));
		String email = email_edit.getText().toString();
		String nickname = nickname_edit.getText().toString();
		RequestApi.ResetPassword(mRetsetPassCallback, nickname, email,
				repassword);
	}

	private void doCheckUser() {
		showWaitingDialog(getString(R.string.is_checking_user));
		String email = email_edit.getText().toString();
		String nickname = nickname_edit.getText().toString();
		RequestApi.CheckUser(mCheckUserCallback, nickname, email);
	}

	/**
	 * Each call builds a new dialog and stores it in waitingDialog, so closeWaitingDialog
	 * dismisses the latest one. Its width is 90% of the screen, for example 972 pixels on a
	 * 1080-pixel screen.
	 */
	private void showWaitingDialog(String sing_string) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.ask_sending_dialog, null);
		TextView hint = (TextView) dialogLayout.findViewById(R.id.prgHint);
		hint.setText(sing_string);
		AlertDialog editDialog_temp = new AlertDialog.Builder(mContext)
				.create();
		waitingDialog = editDialog_temp;
		editDialog_temp.setView(dialogLayout, 0, 0, 0, 0);
		editDialog_temp.show();
		WindowManager.LayoutParams dlp = waitingDialog.getWindow()
				.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dlp.width = (int) (dm.widthPixels * 0.9);
		waitingDialog.getWindow().setAttributes(dlp);
	}

	private void closeWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				action.equalsIgnoreCase("fortyweek.login.result");
			}
		}
	}

	private class CheckUserCallback extends OnResponseCallback<UserRsp> {
		CheckUserCallback() {
			super(new UserRsp());
		}

		@Override
		public void OnSuccess(UserRsp rsp) {
			// A ret of 0 means the nickname and email matched a user: the returned user is copied
			// into PregnantApp.getUser_2() and synced, and the first password prompt opens. Any
			// other ret only shows a toast, and the waiting dialog closes either way.
			if (mode.ret == 0) {
				User user = PregnantApp.getUser_2();
				user.copy(rsp.getUser());
				PregnantApp.getAppInstance().syncUser();
				showNormalEditDialog(DIALOG_EDIT_MODE_PASSWORD);
			} else {
				MainThreadPostUtils.toast(R.string.invalid_user_or_nick);
			}
			closeWaitingDialog();
		}

		@Override
		public void OnError(BaseError error) {
			MainThreadPostUtils.toast(R.string.change_password_failed);
			closeWaitingDialog();
		}
	}

	private class RetsetPassCallback extends OnResponseCallback<RetRsp> {
		RetsetPassCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
			// Both dialogs close whatever the ret is. A ret of 0 sends the user to the login
			// screen and ends this activity.
			closeEditDialog();
			closeWaitingDialog();
			LogHelper.LogD("RetsetPass", mode.ret + "");
			if (mode.ret == 0) {
				MainThreadPostUtils.toast(R.string.change_password_success);
				mContext.startActivity(LoginActivity.createIntent());
				finish();
			} else {
				MainThreadPostUtils.toast(R.string.change_password_failed);
			}
		}

		@Override
		public void OnError(BaseError error) {
			// On a request error the edit dialog stays open, so confirm can be pressed again.
			closeWaitingDialog();
			MainThreadPostUtils.toast(R.string.change_password_failed);
		}
	}

	private MyReceiver mListener = null;
	ImageView backicon;
	EditText email_edit;
	EditText nickname_edit;
	Context mContext;
	TextView reset_password_btn;
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.reset_password_btn:
				// Clears any leftover prompt mode before a new check starts.
				resetDialogEditMode();
				if (checkInputInfo()) {
					doCheckUser();
				}
				break;
			case R.id.dialog_cancel_btn:
				resetDialogEditMode();
				closeEditDialog();
				break;
			case R.id.dialog_confirm_btn:
				// First prompt: a password that fails isValidPasswordLen reopens the first prompt.
				// A valid one is kept in password, and the second prompt opens.
				if (dialog_edit_mode == DIALOG_EDIT_MODE_PASSWORD) {
					password = dialogEdit.getText().toString();
					if (UtilHelper.isValidPasswordLen(password) == false) {
						Toast.makeText(mContext,
								getString(R.string.edit_error_password_length),
								Toast.LENGTH_SHORT).show();
						showNormalEditDialog(DIALOG_EDIT_MODE_PASSWORD);
					} else {
						showNormalEditDialog(DIALOG_EDIT_MODE_REPASSWORD);
					}
				} else if (dialog_edit_mode == DIALOG_EDIT_MODE_REPASSWORD) {
					// Second prompt: a mismatch discards the pair and restarts from the first
					// prompt, while a match sends the reset.
					repassword = dialogEdit.getText().toString();
					if (!repassword.equals(password)) {
						Toast.makeText(
								mContext,
								getString(R.string.edit_error_password_notsame),
								Toast.LENGTH_SHORT).show();
						showNormalEditDialog(DIALOG_EDIT_MODE_PASSWORD);
					} else {
						doCommitPassword();
					}
				}
				break;
			}

		}
	};

	Dialog editDialog;
	EditText dialogEdit;
	Dialog waitingDialog = null;
	private String password = "";
	private String repassword = "";
	/**
	 * Read when the activity object is constructed, before onCreate, and used to prefill the email
	 * and nickname fields.
	 */
	private User mUser = PregnantApp.getAppInstance().mUser;
	/**
	 * One callback instance of each kind serves every request this activity sends.
	 */
	CheckUserCallback mCheckUserCallback = new CheckUserCallback();
	RetsetPassCallback mRetsetPassCallback = new RetsetPassCallback();

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
