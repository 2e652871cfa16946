/*
 * Turns the inherited user-info screen into a first-run chooser of user mode. onCreate retitles
 * the header, hides the login, status and profile rows and shows only the mode selector. Pregnant
 * is preselected as status 1. Tapping the baby or pregnant row moves the red highlight to that
 * row, writes 2 or 1 into the inherited mUser.status and reruns initView. The save button opens
 * MainActivity and closes this screen.
 */
package com.zenvomex.pregnant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.ui.MyFragment;

public class InitGuideActivity extends UserInfoActivity {
	private static final String TAG = InitGuideActivity.class.getSimpleName();
	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.InitGuideActivity";
	public static MyFragment instance = null;
	
	/**
	 * Creates the intent that launches the user mode guide.
	 * @return the launch intent
	 */
	public static Intent createIntent(){
		// The intent carries only an action and no component, so Android picks the target through
		// a matching intent filter.
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = (TextView)findViewById(R.id.top_title);
		title.setText(getString(R.string.select_user_mode));
		
		ImageView backIcon = (ImageView)findViewById(R.id.top_left);
		// Clearing the bitmap hides the back icon on this guide screen.
		backIcon.setImageBitmap(null);		
				
		View loginLayout = findViewById(R.id.ll_login);
		loginLayout.setVisibility(View.GONE);	
		View modeView = findViewById(R.id.mode_btn);
		modeView.setVisibility(View.VISIBLE);
		
		View statusView = findViewById(R.id.status_btn);
		statusView.setVisibility(View.GONE);
	
		View profileView = findViewById(R.id.profile_btn);
		profileView.setVisibility(View.GONE);
		View profileLineView = findViewById(R.id.profile_line);
		profileLineView.setVisibility(View.GONE);
		
		final View llBaby = findViewById(R.id.ll_baby);
		final View llPregnant = findViewById(R.id.ll_pregnant);
		
		final View iv_baby = findViewById(R.id.iv_baby);
		final View iv_pregnant = findViewById(R.id.iv_pregnant);
		iv_pregnant.setBackground(getResources().getDrawable(R.drawable.corner_shape_red_10));
		iv_baby.setBackground(null);
		// This matches the pregnant highlight set just above, so saving without a tap keeps status
		// 1.
		mUser.status=1;
		llBaby.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				iv_pregnant.setBackground(null);
				iv_baby.setBackground(getResources().getDrawable(R.drawable.corner_shape_red_10));
				mUser.status=2;
				// The inherited initView runs again after status has changed, so it sees the new
				// mode.
				initView();
			}
		});
		llPregnant.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				iv_pregnant.setBackground(getResources().getDrawable(R.drawable.corner_shape_red_10));
				iv_baby.setBackground(null);
				mUser.status=1;
				initView();
			}
		});	
		 View saveUserInfoBtn = findViewById(R.id.save_userinfo_btn);
		 saveUserInfoBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				// Finishing here means Back from MainActivity does not return to the guide.
				finish();
			}
		});
	}
	protected void initView() {
		super.initView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
