package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenvomex.pregnant.dao.DaoHelper;

/**
 * Base of the app's screens: keeps the context, starts other screens, hands out the database
 * helper and reports resume/pause to the event tracker.
 */
public class MyActivity extends FragmentActivity {
	protected Context mContext;

	/**
	 * database
	 */
	private DaoHelper mDataHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTrackAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventTrackAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Only a helper this screen fetched is released.
		if (mDataHelper != null) {
			OpenHelperManager.releaseHelper();
			mDataHelper = null;
		}
		super.onDestroy();
	}

	public void launchActivity(Intent intent) {
		startActivity(intent);
	}

	public void launchActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public DaoHelper getDataHelper() {
		if (mDataHelper == null) {
			mDataHelper = OpenHelperManager.getHelper(this, DaoHelper.class);
		}
		if (!mDataHelper.isOpen()) {
			mDataHelper = OpenHelperManager.getHelper(this, DaoHelper.class);
		}
		return mDataHelper;
	}
}
