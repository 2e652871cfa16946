/*
 * Shows the account deletion screen: the back arrow closes it, and the unregister button opens a
 * confirmation dialog. Confirming sends RequestApi.unregisterUser and dismisses the dialog at
 * once, without waiting for the reply. On success the app's stored user is cleared and the screen
 * closes; on error only a toast is shown.
 */
package com.zenvomex.pregnant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.ui.MyFragment;

public class AccountActivity extends MyActivity
{
	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.AccountActivity";
	private static final String TAG = AccountActivity.class.getSimpleName();

	/**
	 * Use this function to jump this activity
	 * 
	 */
	public static Intent createIntent()
	{
		Intent i = new Intent(LAUNCH_ACTION);
		return i;
	}

	public static MyFragment instance = null;

	AlertDialog confirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_activity);
		
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.account_del));

		ImageView mImageView = (ImageView) findViewById(R.id.top_left);
		mImageView.setImageResource(R.drawable.icon_back);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.unregister_btn).setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View arg0)
			{
				showConfirmDialog();
			}			
		});
    }
	
	
	/**
	 * Inflates the confirm layout fresh on each call and assigns a new dialog to confirmDialog.
	 * The button handlers read that field when clicked, so they dismiss whichever dialog was built
	 * last.
	 */
	private void showConfirmDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View layout = inflater.inflate(R.layout.normal_confirm_dialog, null);

		TextView tv = (TextView) layout.findViewById(R.id.title);
		tv.setText(R.string.hint_unregister_user);

		TextView confirmButton = (TextView) layout.findViewById(R.id.confirm_btn);
		TextView reshowButton = (TextView) layout.findViewById(R.id.cancel_btn);

		confirmButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Both result callbacks wrap the toast, clearUser and finish() in runOnUiThread,
				// so that UI work runs on the main thread whichever thread delivers the reply.
				RequestApi.unregisterUser(new OnResponseCallback<RetRsp>(new RetRsp())
				{
					@Override
					public void OnSuccess(RetRsp rsp)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(getApplicationContext(), getString(R.string.unregister_success),
										Toast.LENGTH_LONG).show();
								PregnantApp.getAppInstance().clearUser();
								finish();
							}
						});
					}

					@Override
					public void OnError(BaseError e)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(getApplicationContext(), getString(R.string.unregiste_failed),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});

				// Dismissal happens right after the request is queued, so the reply arrives after
				// the dialog is gone and is reported only by toast.
				if (confirmDialog != null)
				{
					confirmDialog.dismiss();
				}
			}
		});

		reshowButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (confirmDialog != null)
				{
					confirmDialog.dismiss();
				}
			}
		});

		confirmDialog = (new AlertDialog.Builder(mContext)).create();
		// The four zeros remove the spacing around the custom layout on every side.
		confirmDialog.setView(layout, 0, 0, 0, 0);
		confirmDialog.show();

		WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is set to 95% of the screen width on the attributes read after show(), then
		// written back. On a 1080-pixel-wide display that gives 1026 pixels, and the int cast
		// drops any fraction.
		lp.width = (int) (dm.widthPixels * 0.95);

		confirmDialog.getWindow().setAttributes(lp);
	}
	
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
