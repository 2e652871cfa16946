/*
 * Shows and edits the profile held in PregnantApp.mUser: the mode, the last period (the due date
 * is derived from it), the baby birthday and the nickname. Each dialog or mode tap writes into
 * that shared user at once and then calls initView to redraw every row. When the screen finishes,
 * saveUser compares the user with the values taken in onCreate. Only if something differs does it
 * have the app sync the user, announce a date change and send the new values to the server, whose
 * success reply clears the app's "needs sync" mark.
 */
package com.zenvomex.pregnant;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.base.BASE;
import com.zenvomex.pregnant.data.BabyWeekHolder;
import com.zenvomex.pregnant.data.User;

import java.util.Calendar;

/**
 * The profile screen: mode (pregnant or baby), last period or due date, baby birthday and nickname.
 * Edits go straight into the app's user and are stored when the screen closes; a logged-in user is
 * then also synced to the server.
 */
public class UserInfoActivity extends MyActivity {
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	/**
	 * createIntent builds an intent with only this action, so the screen is found by action rather
	 * than by class.
	 */
	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.UserInfoActivity";
	/**
	 * The term counted from the last period, as in PregnantDateHelper.
	 */
	private static final int PREGNANT_DAYS = 280;

	/**
	 * Assigned the same object as PregnantApp.mUser, not a copy, so every edit here is seen by the
	 * rest of the app before it is saved.
	 */
	protected User mUser;

	// values on opening, to tell whether anything changed
	private int mOldStatus;
	private long mOldMmenia;
	private long mOldBirthday;
	private String mOldNick;

	private TextView mStatusText;
	private TextView mNickText;
	private TextView mMmeniaText;
	private TextView mExpectedText;
	private TextView mBirthdayText;
	private View mModeView;
	private View mPregnantPanel;
	private View mBabyPanel;
	private View mPregnantIcon;
	private View mBabyIcon;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// The old values are taken before any listener exists, since they are the baseline
		// saveUser compares against.
		mUser = PregnantApp.mUser;
		mOldStatus = mUser.status;
		mOldMmenia = mUser.getMemniaTime();
		mOldBirthday = mUser.getBabyBirthday();
		mOldNick = mUser.getNickName();

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.userinfo_title));
		ImageView back = (ImageView) findViewById(R.id.top_left);
		back.setImageResource(R.drawable.icon_back);
		back.setOnClickListener(mOnClickListener);

		View login = findViewById(R.id.ll_login);
		// The login row is offered only to a user who is not logged in.
		login.setVisibility(PregnantApp.isLogined() ? View.GONE : View.VISIBLE);
		login.setOnClickListener(mOnClickListener);

		mStatusText = (TextView) findViewById(R.id.status_text);
		mNickText = (TextView) findViewById(R.id.nickname_text);
		mMmeniaText = (TextView) findViewById(R.id.mmenia_text);
		mExpectedText = (TextView) findViewById(R.id.expected_text);
		mBirthdayText = (TextView) findViewById(R.id.birthday_text);
		mModeView = findViewById(R.id.mode_btn);
		mPregnantPanel = findViewById(R.id.pregnant_panel);
		mBabyPanel = findViewById(R.id.baby_panel);
		mPregnantIcon = findViewById(R.id.iv_pregnant);
		mBabyIcon = findViewById(R.id.iv_baby);

		// All of these go to the one listener, which tells them apart by id.
		int[] buttons = { R.id.status_btn, R.id.ll_pregnant, R.id.ll_baby, R.id.profile_btn,
				R.id.mmenia_btn, R.id.expected_btn, R.id.birthday_btn, R.id.save_userinfo_btn };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(mOnClickListener);
		}
		initView();
	}

	/**
	 * Shows the user's values and the rows of the current mode.
	 */
	protected void initView() {
		boolean baby = mUser.status == BASE.STATUS_BABY;
		mStatusText.setText(getString(baby ? R.string.status_baby : R.string.status_pregnant));
		mPregnantIcon.setBackground(baby ? null : getResources().getDrawable(R.drawable.corner_shape_red_10));
		mBabyIcon.setBackground(baby ? getResources().getDrawable(R.drawable.corner_shape_red_10) : null);
		mPregnantPanel.setVisibility(baby ? View.GONE : View.VISIBLE);
		mBabyPanel.setVisibility(baby ? View.VISIBLE : View.GONE);

		mNickText.setText(mUser.getNickName());
		long mmenia = mUser.getMemniaTime();
		// A time of zero or less counts as unset, and both the period row and the due-date row
		// then show the not-set text.
		if (mmenia > 0) {
			mMmeniaText.setText(formatDate(mmenia));
			// The due date is the period plus PREGNANT_DAYS calendar days, which is 40 weeks, so
			// it falls on the same weekday as the period.
			mExpectedText.setText(formatDate(addDays(mmenia, PREGNANT_DAYS)));
		} else {
			mMmeniaText.setText(getString(R.string.not_set_expected));
			mExpectedText.setText(getString(R.string.not_set_expected));
		}
		if (mUser.hasValidBirthday()) {
			mBirthdayText.setText(formatDate(mUser.getBabyBirthday()));
		} else {
			mBirthdayText.setText(getString(R.string.not_set_babybirthday));
		}
	}

	@Override
	protected void onPause() {
		// Saving only when the screen is really closing keeps a pause for another screen, such as
		// the login screen, from syncing half-made edits.
		if (isFinishing()) {
			saveUser();
		}
		super.onPause();
	}

	/**
	 * Stores a changed user, tells the other screens and sends it to the server, logged in or not.
	 * Until the server confirms, the app keeps the "needs sync" mark and retries on its next start.
	 */
	private void saveUser() {
		// The period comparison is kept apart from the other three because it alone decides the
		// broadcast below.
		boolean dateChanged = mOldMmenia != mUser.getMemniaTime();
		if (!dateChanged && mOldStatus == mUser.status && mOldBirthday == mUser.getBabyBirthday()
				&& TextUtils.equals(mOldNick, mUser.getNickName())) {
			return;
		}
		PregnantApp app = PregnantApp.getAppInstance();
		app.syncUser();
		if (dateChanged) {
			// Only a period change is announced, since in this screen the due date is derived from
			// the period alone.
			sendBroadcast(new Intent(BASE.EXPECTED_DATE_CHANGED));
		}
		// The mark is set before the request, so a failed or unanswered request leaves it set.
		app.setUserNeedSync(true);
		// The times go in seconds: the millisecond values are divided by 1000 with integer
		// division, so 5,999 ms goes as 5.
		RequestApi.ChangeUserNickAndTimeAndStatus(new OnSyncUserCallback(), mUser.nick_name,
				mUser.getMemniaTime() / 1000, mUser.getBabyBirthday() / 1000, mUser.status);
	}

	/**
	 * Static, so a reply that arrives after the screen is gone holds no reference to it and
	 * touches only the app instance.
	 */
	private static class OnSyncUserCallback extends OnResponseCallback<RetRsp> {
		OnSyncUserCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
			// Any ret other than 0 leaves the mark set, just as an error does.
			if (rsp.ret == 0) {
				PregnantApp.getAppInstance().setUserNeedSync(false);
			}
		}

		/**
		 * Errors are ignored, so the mark set in saveUser stays.
		 */
		@Override
		public void OnError(BaseError e) {
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				// Only while the back arrow is shown; the guide clears it to offer no way out.
				if (((ImageView) v).getDrawable() != null) {
					finish();
				}
				break;
			case R.id.save_userinfo_btn:
				// Saving happens through finish: onPause then sees isFinishing and calls saveUser.
				finish();
				break;
			case R.id.ll_login:
				launchActivity(LoginMobileActivity.createIntent());
				break;
			case R.id.status_btn:
				mModeView.setVisibility(mModeView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.ll_pregnant:
				// The mode changes only in memory here and is stored with the rest on close.
				mUser.status = BASE.STATUS_PREGNANT;
				initView();
				break;
			case R.id.ll_baby:
				mUser.status = BASE.STATUS_BABY;
				initView();
				break;
			case R.id.profile_btn:
				showNicknameDialog();
				break;
			case R.id.mmenia_btn:
				// The last period lies in the past.
				showDatePicker(mUser.getMemniaTime(), System.currentTimeMillis(),
						new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						mUser.setMmeniaTime(toTime(year, month, day));
						initView();
					}
				});
				break;
			case R.id.expected_btn:
				// The due date is at most a full term ahead, so the last period is not in the future.
				long mmenia = mUser.getMemniaTime();
				// With no period set, -1 makes the picker open on the default date; the latest due
				// date allowed is today plus PREGNANT_DAYS.
				showDatePicker(mmenia > 0 ? addDays(mmenia, PREGNANT_DAYS) : -1,
						addDays(System.currentTimeMillis(), PREGNANT_DAYS),
						new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// This is the inverse of the row's rule: a due date D picked here stores a
						// period of D minus 280 days, so reopening the picker shows D again.
						mUser.setMmeniaTime(addDays(toTime(year, month, day), -PREGNANT_DAYS));
						initView();
					}
				});
				break;
			case R.id.birthday_btn:
				showDatePicker(mUser.getBabyBirthday(), System.currentTimeMillis(),
						new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						long birthday = toTime(year, month, day);
						mUser.setBabyBirthday(birthday);
						// The user's week holder is replaced with one built from the new birthday,
						// keeping it in step with the stored date.
						mUser.mBabyWeekHolder = new BabyWeekHolder(birthday, false);
						initView();
					}
				});
				break;
			}
		}
	};

	private void showNicknameDialog() {
		final EditText edit = new EditText(this);
		edit.setHint(getString(R.string.edit_hint_nickname));
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(User.MAX_NICKNAME_LEN) });
		edit.setText(mUser.getNickName());
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.userinfo_nickname))
				.setView(edit)
				.setPositiveButton(getString(R.string.omenu_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leading and trailing spaces are dropped, and an empty name is accepted
						// as it is.
						mUser.nick_name = edit.getText().toString().trim();
						initView();
					}
				})
				.setNegativeButton(getString(R.string.omenu_cancel), null)
				.show();
	}

	/**
	 * Opens a date picker on the given time (today when unset) that allows no date after maxDate.
	 */
	private void showDatePicker(long time, long maxDate, DatePickerDialog.OnDateSetListener listener) {
		// Any time of zero or less, such as the -1 from the due-date row, falls to the no-argument
		// helper.
		DateTimeHelper dt = time > 0 ? new DateTimeHelper(time) : new DateTimeHelper();
		DatePickerDialog dialog = new DatePickerDialog(this, listener, dt.getYear(), dt.getMonth(), dt.getDay());
		dialog.getDatePicker().setMaxDate(maxDate);
		dialog.show();
	}

	private String formatDate(long time) {
		DateTimeHelper dt = new DateTimeHelper(time);
		// The helper's month is 0-based, as the picker call above shows, so one is added for
		// display and March shows as 3.
		return getString(R.string.YY_MM_DD, dt.getYear(), dt.getMonth() + 1, dt.getDay());
	}

	/**
	 * Noon of the given day (month 0-based), so adding whole days never slips across midnight.
	 */
	private static long toTime(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time's fields, milliseconds included, so the same day always
		// gives the same value.
		c.clear();
		c.set(year, month, day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	private static long addDays(long time, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Calendar carries the days across month and year ends, and a negative count goes
		// backwards.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}
}
