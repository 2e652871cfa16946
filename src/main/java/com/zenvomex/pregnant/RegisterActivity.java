/*
 * Registers a new account: it checks the email, password, confirmation and nickname fields, then
 * sends a registration request through RequestApi.regUser and shows a waiting dialog until the
 * callback answers. On success the callback copies the nickname, email and returned user id into
 * the shared user object from PregnantApp.getUser_2 and opens the login screen. On failure it
 * toasts the server's reason, or a generic failure string. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. The waiting dialog lives in a field so the callback and
 * onDestroy can both dismiss it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.UtilHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.rsp.UserRsp;

public class RegisterActivity extends FragmentActivity {
	/**
	 * Action string that createIntent puts on its intent, so callers start this screen by action
	 * rather than by class.
	 */
	private final static String LAUNCH_ACTION = "com.zenvomex.pregnant.RegisterActivity";
	EditText username;
	EditText password;
	EditText re_password;
	EditText nickname;
	TextView register_btn;
	ImageView backicon;
	LinearLayout login_sina_btn;
	LinearLayout login_qq_btn;
	Context mContext;
	/**
	 * Created once in onCreate, which keeps it non-null so onDestroy can unregister the same
	 * instance.
	 */
	private MyReceiver mListener = null;
	
	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.register);
    	mContext = this;
    	
    	EventTrackAgent.onEvent(this, "hy_register");
    	
    	// The receiver only gets broadcasts whose action is exactly this string.
    	IntentFilter intentFilter = new IntentFilter("fortyweek.register.result");
        if(mListener==null)
    		mListener = new MyReceiver();
    	this.registerReceiver(mListener, intentFilter);
        backicon = (ImageView) this.findViewById(R.id.top_left);
    	backicon.setOnClickListener(listener);
        TextView tv = (TextView) this.findViewById(R.id.top_title);
        tv.setText(R.string.title_register);
        
        username = (EditText) this.findViewById(R.id.user_edit);
        // The length filters cap what the fields accept, so the upper password bound checked in
        // onClick already holds; only the lower bound can fail on tap.
        username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				User.MAX_EMAIL_LEN) });
    	password = (EditText) this.findViewById(R.id.password_edit);
    	password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				User.MAX_PASSWORD_LEN) });
    	re_password = (EditText) this.findViewById(R.id.repassword_edit);
    	re_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				User.MAX_PASSWORD_LEN) });
    	nickname = (EditText) this.findViewById(R.id.nick_edit);
    	nickname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				User.MAX_NICKNAME_LEN) });
    	register_btn = (TextView) this.findViewById(R.id.register_btn);

    	//associate the register button listener
    	register_btn.setOnClickListener(listener);
    }
    
    @Override  
    protected void onDestroy() {  
    	// Unregisters the receiver registered in onCreate, so it does not outlive the activity.
    	if(mListener!=null)
    		unregisterReceiver(mListener);
    	// Dismisses a waiting dialog that is still open, so it does not outlive the activity's
    	// window.
    	closeWaitingDialog();
    	super.onDestroy();  
    }  
    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored.
			if(action==null)
				return;
			if(action.equalsIgnoreCase("fortyweek.login.result")) {
			}
		}
	}; 

    /**
     * One handler serves both the register button and the back icon, dispatched by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.register_btn:
				final String input_userName = username.getText().toString();
				String input_pwd = password.getText().toString();
				String input_re_pwd = re_password.getText().toString();
				String input_nickName = nickname.getText().toString();
				// Checks run in order: email, password length, non-empty nickname, then matching
				// passwords. The first failure toasts and breaks out of the switch, so a tap shows
				// one message at most. For example, a valid email with an empty nickname and
				// mismatched passwords shows only the nickname message.
				if (UtilHelper.isValidEmail(input_userName)) {
					if (input_pwd.length() < User.MIN_PASSWORD_LEN
							|| input_pwd.length() > User.MAX_PASSWORD_LEN) {
						Toast.makeText(
								mContext,
								getString(R.string.edit_error_password_length),
								Toast.LENGTH_SHORT).show();
						break;
					}

					if(input_nickName.length() == 0)
					{
						Toast.makeText(
								mContext,
								getString(R.string.edit_hint_nickname),
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (!input_pwd.equals(input_re_pwd)) {
						Toast.makeText(
								mContext,
								getString(R.string.edit_error_password_notsame),
								Toast.LENGTH_SHORT).show();
						break;
					}

					// Passes the confirmation text, which equals input_pwd here because of the
					// check above.
					doRegServer(input_nickName, input_userName, input_re_pwd);
				} else {
					Toast.makeText(
							mContext,
							getString(R.string.edit_error_invalidemail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.top_left:
				finish();
				break;
			}

		}
	};

	
	/**
	 * Holds the dialog currently shown by showWaitingDialog, or null when none is open.
	 */
	Dialog waitingDialog = null;	//wait for registering!
	/**
	 * Response handler for regUser. It gives the base class a fresh UserRsp, and in OnSuccess a
	 * ret of 0 means the account was created.
	 */
	class OnRegUserCallback extends OnResponseCallback<UserRsp>
	{
		 public OnRegUserCallback() {
		      super(new UserRsp());
		 }
		@Override
		public void OnSuccess(UserRsp e) {
			String strReason = e.getReason();
			// A non-zero ret is a server-side refusal. Its reason text may be null, so the generic
			// failure string is the fallback.
			if(e.ret==0)
			{
				// The values are read from the edit fields when the response arrives, not captured
				// when the request was sent.
				String nickname = RegisterActivity.this.nickname.getText().toString();
				String name = RegisterActivity.this.username.getText().toString();
				// Updates the shared user object in place, so other code reading getUser_2 sees
				// the new nickname, email and id.
				User user = PregnantApp.getUser_2();
				user.nick_name = nickname;
				user.user_email = name;
				user.user_id = e.getUser().user_id;
		  		
		  		MainThreadPostUtils.toast(R.string.register_6mami_success);
		  		// Opens the login screen without finishing this activity.
		  		mContext.startActivity(LoginActivity.createIntent());
			} else {
				if(strReason != null)
					MainThreadPostUtils.toast(strReason);
				else
					MainThreadPostUtils.toast(R.string.register_6mami_failed);
			}
			// The dialog is closed on both the success and refusal paths; OnError below does the
			// same.
			closeWaitingDialog();
		}

		@Override
		public void OnError(BaseError e) {
			MainThreadPostUtils.toast(R.string.register_6mami_failed);
			closeWaitingDialog();
		}
	}
	/**
	 * A single callback instance serves every registration request made from this activity.
	 */
	OnRegUserCallback mOnRegUserCallback = new OnRegUserCallback();
	
	private void doRegServer(String nickname, final String username, final String password) {
		// The dialog is shown before the request starts, so it is open by the time either callback
		// can close it.
		showWaitingDialog(getString(R.string.is_regisering));
		// regUser takes username, password, nickname, while doRegServer takes nickname first, so
		// the arguments are reordered here.
		RequestApi.regUser(mOnRegUserCallback, username, password, nickname);
	}

	/**
	 * Inflates the progress layout, sets the message, and shows it in an AlertDialog with no view
	 * spacing. The dialog is then widened to 90% of the screen width.
	 */
	private void showWaitingDialog(String content) {
		LayoutInflater inflater = this.getLayoutInflater();
		View mView = inflater.inflate(R.layout.ask_sending_dialog, null);

		TextView tvPrgHint = (TextView) mView.findViewById(R.id.prgHint);
		tvPrgHint.setText(content);

		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		dialog = builder.create();
		// Stored before show so closeWaitingDialog can reach it at any point afterwards.
		waitingDialog = dialog;

		dialog.setView(mView, 0,0,0,0);
		dialog.show();

		// The window attributes are changed after show(). On a 1080 px wide screen, the width
		// becomes (int)(1080 * 0.9) = 972 px.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
	    params.width = (int) (dm.widthPixels * 0.9);
	    dialog.getWindow().setAttributes(params);
	}
	private void closeWaitingDialog()
	{
		// The null check and the reset make repeated calls harmless: a close from the callback
		// followed by one from onDestroy dismisses only once.
		if(waitingDialog != null)
		{
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
}
