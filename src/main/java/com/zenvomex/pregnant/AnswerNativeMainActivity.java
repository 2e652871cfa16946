/*
 * Shows one question (an Ask) with its replies in a pull-to-refresh list: the asker, text,
 * keywords and up to two pictures go into a list header, and the replies come from paged timeline
 * requests. createIntent stores the Ask in a static field that onCreate reads, so the intent must
 * be built through createIntent before this activity starts. The two callback fields act as
 * in-flight markers: each loading method refuses to start while either request is pending, and
 * both callbacks clear their marker and hide progress on success and on error. top_time and
 * bottom_time are paging cursors taken from responses and sent with the next request.
 */
package com.zenvomex.pregnant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.fragment.AnswerModel;
import com.zenvomex.pregnant.fragment.AnswerModelAdapter;
import com.zenvomex.pregnant.rsp.AnswerTimeLineRsp;

public class AnswerNativeMainActivity extends MyActivity {
	/**
	 * The tag is built from AnswerHtmlMainActivity's simple name, so log lines from this class
	 * appear under that name.
	 */
	private static final String TAG = AnswerHtmlMainActivity.class.getSimpleName();
	/**
	 * The intent carries this action and no component, so the platform resolves it through an
	 * intent filter that declares the same string.
	 */
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.ANSWER.MAIN";
	
	private static final String EXTRA_IS_USER = "is_user_self";
	/**
	 * Static, so it is shared by createIntent and every instance; each call to createIntent
	 * overwrites it, and onCreate reads whatever Ask was stored last.
	 */
	private static Ask mAsk;
	private Context mContext;

	/**
	 * Returns null for a null Ask. NEW_TASK lets callers start the intent from a non-activity
	 * context; the extra records whether the asker is the logged-in user.
	 */
	public static Intent createIntent(Ask ask) {
		if (ask == null)
			return null;
		User user = ask.getUser();
		PregnantApp.getUser_2();
		Intent i = new Intent(AnswerNativeMainActivity.LAUNCH_ACTION);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (PregnantApp.getAppInstance().isMe(user)) {
			i.putExtra(EXTRA_IS_USER, true);
		} else {
			i.putExtra(EXTRA_IS_USER, false);
		}
		// The Ask reaches onCreate only through this static field, because the intent carries just
		// the boolean extra.
		mAsk = ask;
		return i;
	}

	PullToRefreshListView mPullRefreshListView;
	private AnswerModelAdapter mAdapter;
	private ProgressBar prgBar;
	private LinearLayout prgPanel;
	private TextView prgHint;

	/**
	 * Non-null while a bottom request is pending; checked by both loadingBottom and loadingTop.
	 */
	private OnOnceBottomAnswerResponseCallback mAnswerLoadingBottomCallback = null;
	private OnTopAnswerResponseCallback mAnswerTopReqCallback = null;

	private boolean is_user_self = false;
	TextView answer_btn;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.LogD(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = (Context) this;
		// Without a stored Ask the activity returns before setContentView, so it shows no layout
		// and sends no request.
		if (mAsk == null)
			return;

		Intent i = this.getIntent();
		is_user_self = i.getBooleanExtra(EXTRA_IS_USER, false);
		setContentView(R.layout.answermain);
		initTitle();
		prgPanel = (LinearLayout) findViewById(R.id.prgPanel);
		prgHint = (TextView) findViewById(R.id.prgHint);
		prgBar = (ProgressBar) findViewById(R.id.prgsbar);

		answer_btn = (TextView) findViewById(R.id.answer_btn);

		answer_btn.setOnClickListener(mOnClickListener);
		answer_btn.getPaint().setFakeBoldText(true); // 设置字体为粗体

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down fetches newer replies using top_time as the cursor.
						loadingTop();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		// The header is added before setAdapter, so the asker row sits above the replies in the
		// list.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout lLayout = (LinearLayout) inflater.inflate(
				R.layout.answerowneritem, null);
		initOwner(lLayout);
		actualListView.addHeaderView(lLayout);

		mAdapter = new AnswerModelAdapter();
		actualListView.setAdapter(mAdapter);
		actualListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						User u = PregnantApp.getUser_2();
						// Positions 0 and 1 are treated as header rows, so position p maps to
						// adapter item p - 2; for example, a long-press at position 5 reads item
						// 3.
						if (u.isAdmin() && PregnantApp.isLogined() && position >= 2) {
							AnswerModel am = (AnswerModel) mAdapter
									.getItem(position - 2);
							// Only Answer data opens the lock dialog; otherwise false is returned
							// and the long press is not consumed.
							if (am.getData() instanceof Answer) {
								showLockUserConfirmDialog(am);
								return true;
							}
						}
						return false;
					}
				});
		// The first load runs with bottom_time still 0.
		loadingBottom();

	}

	private void initTitle() {
		ImageView back_view = (ImageView) findViewById(R.id.top_left);
		back_view.setImageResource(R.drawable.icon_back);
		back_view.setOnClickListener(mOnClickListener);

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.ask_detail));

	}

	private void showProgressBar() {
		prgPanel.setVisibility(View.VISIBLE);
		prgBar.setVisibility(View.VISIBLE);
		prgHint.setText(getString(R.string.is_loading));
	}

	/**
	 * Also ends the pull-to-refresh animation, so a finished bottom load closes a pull that
	 * loadingTop declined to serve.
	 */
	protected void hideProgressBar() {
		prgPanel.setVisibility(View.GONE);
		prgBar.setVisibility(View.GONE);
		mPullRefreshListView.onRefreshComplete();
	}

	private void initOwner(View contentView) {
		User u = mAsk.getUser();
		User user = u;
		// When the asker is the logged-in user, the app's own user object supplies the name,
		// avatar and week data instead of the copy attached to the Ask.
		if (PregnantApp.getAppInstance().isMe(u)) {
			user = PregnantApp.getUser_2();
		}

		TextView nickname_, content_;
		ImageView user_profile_;
		nickname_ = (TextView) contentView.findViewById(R.id.nickname);
		if (user.getNickName().length() > 0)
			nickname_.setText(user.getNickName());
		else
			nickname_.setText(getString(R.string.default_nickname));

		content_ = (TextView) contentView.findViewById(R.id.content);
		content_.setText(mAsk.getContent());

		user_profile_ = (ImageView) contentView
				.findViewById(R.id.user_profile);
		user.showHead(user_profile_);

		TextView datetime_ = (TextView) contentView.findViewById(R.id.date);
		datetime_.setText(DateTimeHelper.formatDateYYYY_MM_dd(mAsk.getTime())+ " "
				+ DateTimeHelper.formatTimeHHMM(mAsk.getTime()));
		TextView all_replay_ = (TextView) contentView.findViewById(R.id.all_replay);
		// The layout may lack this view, hence the null check; it shows the reply count in
		// parentheses.
		if(all_replay_ != null)
			all_replay_.setText("全部回复("+ mAsk.getReplyCount() +")");

		TextView weeks_ = (TextView) contentView.findViewById(R.id.weeks);
		// Status 2 shows the baby's age, or the not-set text when there is no valid birthday. Any
		// other status shows the pregnancy week prefix plus the week index, but only when the
		// pregnant day count is above 0.
		if (user.getStatus() == 2) {
			String babystr = mContext.getString(R.string.not_set_babybirthday);
			if (user.getBabyWeekHolder() != null
					&& user.getBabyWeekHolder().hasValidBirthday())
				babystr = user.getBabyWeekHolder().getBabyAge()
						.getBabyAgeStr();
			weeks_.setText(babystr);
		} else {
			String weeks = mContext.getString(R.string.not_set_expected);
			if (user.getUserDataHelper() != null
					&& user.getUserDataHelper().getPregnantedDays() > 0) {
				weeks = mContext.getString(R.string.pragnant_weeks_prestr)
						+ user.getUserDataHelper().getShowWeekIndex();
			}
			weeks_.setText(weeks);
		}
		LinearLayout keywords = (LinearLayout) contentView
				.findViewById(R.id.keywords);
		// The row is hidden only when all three keywords are empty (sum of lengths 0). Otherwise
		// all three views get their text, but only the non-empty ones get a click listener.
		if (mAsk.keyword1.length() + mAsk.keyword2.length()
				+ mAsk.keyword3.length() == 0) {
			keywords.setVisibility(View.GONE);
		} else {
			keywords.setVisibility(View.VISIBLE);
			
			TextView keyword1 = (TextView) contentView
					.findViewById(R.id.keyword1);
			// setFlags replaces the paint's whole flag set with the underline flag alone.
			keyword1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			keyword1.setText(mAsk.keyword1);

			TextView keyword2 = (TextView) contentView
					.findViewById(R.id.keyword2);
			keyword2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			keyword2.setText(mAsk.keyword2);

			TextView keyword3 = (TextView) contentView
					.findViewById(R.id.keyword3);
			keyword3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			keyword3.setText(mAsk.keyword3);

			if (mAsk.keyword1.length() > 0)
				keyword1.setOnClickListener(mOnClickListener);
			if (mAsk.keyword2.length() > 0)
				keyword2.setOnClickListener(mOnClickListener);
			if (mAsk.keyword3.length() > 0)
				keyword3.setOnClickListener(mOnClickListener);
		}

		ImageView imgButton;
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading_128) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.icon_loading_128) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();// 构建完成

		// Only the first two thumbnail URLs are shown. A picture view becomes visible and
		// clickable only when its index exists in getTPicList.
		if (mAsk.getTPicList().size() > 0) {
			imgButton = (ImageView) contentView.findViewById(R.id.pic1);
			ImageLoader.getInstance().displayImage(mAsk.getTPicList().get(0), imgButton,
					options);
			imgButton.setVisibility(View.VISIBLE);
			imgButton.setOnClickListener(mOnClickListener);
		}
		if (mAsk.getTPicList().size() > 1) {
			imgButton = (ImageView) contentView.findViewById(R.id.pic2);
			ImageLoader.getInstance().displayImage(mAsk.getTPicList().get(1), imgButton,
					options);
			imgButton.setVisibility(View.VISIBLE);
			imgButton.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * One listener serves the back icon, reply button, keywords and pictures, and dispatches on
	 * the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.answer_btn:
				Intent i = AskEditActivity.createReplyAskIntent(mAsk);
				launchActivity(mContext, i);
				break;
			// Keyword searches pass the Ask's source along with the chosen keyword.
			case R.id.keyword1:
				i = KeySearchResultActivity.createIntent(mAsk.getSource(),
						mAsk.keyword1);
				launchActivity(mContext, i);
				break;
			case R.id.keyword2:
				i = KeySearchResultActivity.createIntent(mAsk.getSource(),
						mAsk.keyword2);
				launchActivity(mContext, i);
				break;
			case R.id.keyword3:
				i = KeySearchResultActivity.createIntent(mAsk.getSource(),
						mAsk.keyword3);
				launchActivity(mContext, i);
				break;
			case R.id.pic1:
				// Opens the entry at the same index of getPicList, not of getTPicList used for the
				// thumbnail.
				launchActivity(SingleImageViewerActivity.createIntent(SingleImageViewerActivity.IMAGE_TYPE_NETWORK, mAsk.getPicList().get(0)));
				
				break;
			case R.id.pic2:
				launchActivity(SingleImageViewerActivity.createIntent(SingleImageViewerActivity.IMAGE_TYPE_NETWORK, mAsk.getPicList().get(1)));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Paging cursors; 0 means no response has set them yet.
	 */
	private long bottom_time = 0;
	private long top_time = 0;

	private class OnOnceBottomAnswerResponseCallback extends
			OnResponseCallback<AnswerTimeLineRsp> {

		public OnOnceBottomAnswerResponseCallback() {
			super(new AnswerTimeLineRsp(mAsk.getSource()));
		}

		@Override
		public void OnSuccess(AnswerTimeLineRsp rsp) {
			if (rsp.getRet() == 0) {
				// bottom_time is replaced on every successful response, even when the timeline is
				// empty.
				bottom_time = rsp.getBottomTime();
				// top_time keeps the largest top time seen: from 0 it takes any value, from 1000 a
				// response of 1200 raises it to 1200, and 900 leaves it at 1000.
				if (top_time == 0)
					top_time = rsp.getTopTime();
				else if (top_time < rsp.getTopTime())
					top_time = rsp.getTopTime();
				// Older replies are appended at the end of the list.
				if (rsp.getTimeLine().size() > 0) {
					mAdapter.addAll(rsp.getAnswerModels());
					mAdapter.notifyDataSetChanged();
				}
			} else {

				switch ((int) rsp.getRet()) {
				default:
					break;
				}
			}

			// Clearing the marker before hiding progress lets the next load start.
			mAnswerLoadingBottomCallback = null;
			hideProgressBar();

		}

		@Override
		public void OnError(BaseError error) {
			mAnswerLoadingBottomCallback = null;
			hideProgressBar();
		}

	}

	private class OnTopAnswerResponseCallback extends
			OnResponseCallback<AnswerTimeLineRsp> {

		public OnTopAnswerResponseCallback() {
			super(new AnswerTimeLineRsp(mAsk.getSource()));
		}

		@Override
		public void OnSuccess(AnswerTimeLineRsp rsp) {
			if (rsp.getRet() == 0) {
				if (top_time == 0)
					top_time = rsp.getTopTime();
				else if (top_time < rsp.getTopTime())
					top_time = rsp.getTopTime();
				// Newer replies are inserted at index 0, above the existing ones; bottom_time is
				// left unchanged.
				mAdapter.addAll(0, rsp.getAnswerModels());
				mAdapter.notifyDataSetChanged();
			}
			rsp.getTotalCount();
			mAnswerTopReqCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError error) {
			mAnswerTopReqCallback = null;
			hideProgressBar();
		}

	}

	/**
	 * Sends bottom_time through RequestApi.getAnswerTimeLineTop. Returns while a top request is
	 * pending, and skips a second bottom request while one is in flight.
	 */
	private void loadingBottom() {
		if (mAnswerTopReqCallback != null)
			return;
		if (null == mAnswerLoadingBottomCallback) {
			mAnswerLoadingBottomCallback = new OnOnceBottomAnswerResponseCallback();
			RequestApi.getAnswerTimeLineTop(mAnswerLoadingBottomCallback,
					mAsk.getId(), mAsk.getSource(), bottom_time);
			// Only bottom loads show the progress panel.
			showProgressBar();
		}
	}

	/**
	 * Sends top_time through RequestApi.getAnswerTimeLineBottom and does nothing while either
	 * request is pending. It shows no progress panel because the pull header gives its own
	 * feedback.
	 */
	private void loadingTop() {
		if (mAnswerLoadingBottomCallback != null)
			return;
		if (null == mAnswerTopReqCallback) {
			mAnswerTopReqCallback = new OnTopAnswerResponseCallback();
			RequestApi.getAnswerTimeLineBottom(mAnswerTopReqCallback,
					mAsk.getId(), mAsk.getSource(), top_time);
		}
	}

	/*
	 * dialog info: lock the user.
	 */

	AlertDialog confirmLockUserDialog;

	/**
	 * Each call builds a new dialog and overwrites confirmLockUserDialog, which the button
	 * listeners read when clicked.
	 */
	private void showLockUserConfirmDialog(AnswerModel am) {
		View dialog = LayoutInflater.from(mContext).inflate(
				R.layout.normal_confirm_dialog, null);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.hint_lock_user);
		TextView confirm_btn = (TextView) dialog.findViewById(R.id.confirm_btn);
		// The model travels on the button's tag, so the listener reads it from the clicked view.
		confirm_btn.setTag(am);
		TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnswerModel am = (AnswerModel) view.getTag();
				confirmLockUserDialog.dismiss();
				// The reply is removed from the list only when lock reports true.
				if (am.lock()) {
					mAdapter.remove(am);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (confirmLockUserDialog != null)
					confirmLockUserDialog.dismiss();
			}
		});

		confirmLockUserDialog = new AlertDialog.Builder(mContext).create();
		confirmLockUserDialog.setView(dialog, 0, 0, 0, 0);
		// show() runs before the window attributes are read. Width is then set to 95 percent of
		// the screen, e.g. 1080 px gives 1026 px.
		confirmLockUserDialog.show();
		Window dialogWindow = confirmLockUserDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(d);
		lp.width = (int) (d.widthPixels * 0.95);

		dialogWindow.setAttributes(lp);
	}

}
