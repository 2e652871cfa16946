/*
 * Shows one question found by a keyword search and pages its answers in both directions.
 * createIntent puts the question in a static field, and each new screen copies it when it is
 * constructed. initSettings fills the header from that question and starts the first load. Pulling
 * down asks loadAnswers for answers newer than the first one shown, and reaching the end asks for
 * answers older than the last. A LoadAnswersTask puts each page in pendingTopAnswers or
 * pendingBottomAnswers, and allAskCallback merges it into the answers list behind the adapter;
 * loadAnswers starts nothing while the previous load is still running.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import util.DateFormatter;

import api.ApiException;

import task.ApiTask;
import task.BaseTaskListener;
import task.ResultCode;
import task.TaskCallback;
import task.TaskParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import data.Answer;
import data.Ask;
import data.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import pregnant.PregnantApp;

import ui.loader.LoaderFactory;
import ui.base.BaseSherlockActivity;
import ui.base.LoadingIndicator;

public class KeySearchedAskDetailActivity extends BaseSherlockActivity {
	private static final String TAG = KeySearchedAskDetailActivity.class.getSimpleName();
	
	/**
	 * Handed over by createIntent, not through the intent, and cleared in onDestroy.
	 */
	private static Ask handedAsk = null;

	/**
	 * This screen's own ask, taken when it is built, so that another detail screen opened from
	 * this one can't replace or clear it. initSettings stops early when it is null.
	 */
	private final Ask ask = handedAsk;
	
	/**
	 * Returns null for a null ask. Otherwise it marks in the intent whether the ask's author is
	 * the current user, which later decides whether loads send the current user.
	 */
	public static Intent createIntent(Ask ask) {
		if(ask == null) return null;
		
		UserProfile askUser = ask.getUser();
		UserProfile user = PregnantApp.instance.getCurrentUser();
		Intent intent = null;
		intent = new Intent("com.dratatec.pregnant.fortyweek.SEARCHEDASK.DETAIL");
		if (askUser.isSameUser(user))
			intent.putExtra("is_user_self", true);
		else {
			intent.putExtra("is_user_self", false);
		}
		// The ask travels in handedAsk, not in the intent, and a screen reads it through its ask
		// field when constructed, so createIntent must run before that screen is built.
		handedAsk = ask;
		return intent;
	}
	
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
		// After this, a start that did not go through createIntent finds no ask and shows nothing;
		// a screen rebuilt for a configuration change still gets it.
		if (!isChangingConfigurations()) {
			handedAsk = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Set to this activity in initSettings; the click listeners and the adapter use it wherever a
	 * Context is needed.
	 */
	Context context6;
	private LoadingIndicator loader;
	private PullToRefreshListView listView;
	/**
	 * Backing list shared by the adapter and the load callbacks, newest answers at index 0; null
	 * until initSettings creates it, so no load may start before that.
	 */
	private ArrayList<Answer> answers = null;
	private ArrayAdapter<Answer> adapter;

	@Override
	public final boolean initSettings(Bundle bundle) {
		// Stays false when base setup fails or there is no ask, in which case no content view is
		// set and no load starts.
		boolean flag = false;
		String tag = TAG;
		if (!super.initSettings(bundle))
			return flag;
		
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		context6 = this;

		// The ask is null when the screen was not started through createIntent, or after another
		// screen's onDestroy cleared handedAsk.
		if (ask == null) {
			return flag;
		}
		this.isUserSelf = getIntent().getBooleanExtra("is_user_self", false);
		setContentView(R.layout.answermain);
		loader = LoaderFactory.create(LoaderFactory.LoaderType.PROGRESS);
		TextView nickname = (TextView) findViewById(R.id.nickname);
		// An empty nickname shows the default_nickname string instead.
		if(ask.getUser().getNickname().length() > 0) {
			nickname.setText(ask.getUser().getNickname());
		}else
		nickname.setText(getString(R.string.default_nickname));
		
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(ask.getContent());
		ImageView userProfile = (ImageView)findViewById(R.id.user_profile);
		ask.getUser().loadProfileImage(userProfile);
		
		TextView dateText  = (TextView)findViewById(R.id.date);
		dateText.setText(DateFormatter.formatDate(ask.getCreateTime()));
		
		TextView weeksText = (TextView) findViewById(R.id.weeks);
		// An expected date whose time is not above zero counts as unset and shows
		// not_set_expected.
		if (ask.getUser().getExpectedDate().getTimeInMillis() > 0) {
			weeksText.setText(getString(R.string.pragnant_weeks_prestr)
					+ ask.getUser().getExpectedDate().getPregnantWeeks(context6));
		} else
			weeksText.setText(getString(R.string.not_set_expected));
		
		TextView keyword1 = (TextView)findViewById(R.id.keyword1);
		// setFlags replaces the text paint's flags with the underline flag alone.
		keyword1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		TextView keyword2 = (TextView)findViewById(R.id.keyword2);
		keyword2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		TextView keyword3 = (TextView)findViewById(R.id.keyword3);
		keyword3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// All three keywords share clickListener, which picks its action by view id.
		keyword1.setOnClickListener(clickListener);
		keyword2.setOnClickListener(clickListener);
		keyword3.setOnClickListener(clickListener);
		
		answerButton = (TextView)findViewById(R.id.answer_btn);
		answerButton.setOnClickListener(clickListener);
		
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the time this pull started.
				String dateLabel = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(), 524305);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateLabel);
				KeySearchedAskDetailActivity.this.loadNewerAnswers();
			}
		});
		// Reaching the last row loads older answers with top_id -1, action 2, and bottom_id set to
		// the last answer's id, or 0 when the list is empty.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// load answers older than the last one shown
				loadAnswers(
						-1L,
						answers.size() > 0 ? ((Answer) answers
								.get(-1 + answers.size())).getId() : 0,
						2);
			}
		});

		// The inner ListView, not the pull-to-refresh wrapper, takes the adapter and the item
		// listener.
		ListView adapterview = (ListView) listView.getRefreshableView();

		// Created before the adapter so that the adapter and the callbacks work on this one list.
		answers = new ArrayList<Answer>();
		adapter = new AnswerAdapter(this, this.answers);
		adapterview.setAdapter(adapter);
		adapterview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position,
							long id) {
					}
				});

		// With the list still empty, this first load sends top_id 0.
		loadNewerAnswers();
		return true;
	}
	
	/**
	 * The answer button opens AskEditActivity with the intent from editQuestionIntent for this
	 * ask; keyword1 opens search results for ask.keyword.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.answer_btn: {
				Intent i = AskEditActivity
						.editQuestionIntent(ask);
				launchActivity(context6, i);
				}
				break;
			case R.id.keyword1: 
			{
				Intent i = KeySearchResultActivity
						.newIntent(ask.keyword);
				launchActivity(context6, i);
				}
				break;
			case R.id.keyword2: 
			{
				}
				break;
			case R.id.keyword3: 
			{
				}
				break;
			}
		}
	};
	
	TextView answerButton;

	/**
	 * Asks for answers newer than the first one shown: top_id is the id of answers[0], or 0 when
	 * the list is empty; bottom_id is -1 and the action is 1.
	 */
	private void loadNewerAnswers() {
		loadAnswers(answers.size() > 0 ? ((Answer) answers.get(0)).getId() : 0L, -1L, 1);
	}

	/**
	 * Resource id 0 is passed because getView inflates answeritem itself; rows are read from the
	 * activity's answers list, the same list handed to super, so count and rows agree.
	 */
	private final class AnswerAdapter extends ArrayAdapter<Answer> {
		public AnswerAdapter(Activity activity, List<Answer> list) {
			super(activity, 0, list);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			Answer ask = (Answer) answers.get(position);
			AnswerViewHolder mViewHolder = null;
			// A new row caches its views in a holder stored as the view tag, and a recycled row
			// reuses that holder, so every field below is set again for the current answer.
			if (convertView == null) {
				convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.answeritem, null);
				mViewHolder = new AnswerViewHolder();

				mViewHolder.nickname = ((TextView) convertView.findViewById(R.id.nickname));
				mViewHolder.content = ((TextView) convertView.findViewById(R.id.content));
				mViewHolder.complaintPanel = ((LinearLayout) convertView.findViewById(R.id.complaintPanel));
				mViewHolder.userProfile = (ImageView) convertView.findViewById(R.id.user_profile);
				mViewHolder.replyPanel = (LinearLayout) convertView.findViewById(R.id.replyPanel);
				mViewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
				mViewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (AnswerViewHolder) convertView.getTag();
			}
			ask.getUser().loadProfileImage(mViewHolder.userProfile);
			if(ask.getUser().getNickname().length() > 0) {
				mViewHolder.nickname.setText(ask.getUser().getNickname());
			}else
			mViewHolder.nickname.setText(getString(R.string.default_nickname));
			mViewHolder.content.setText(ask.getContent());
			mViewHolder.complaintPanel
					.setOnClickListener(mViewHolder.clickListener);
			// The answer goes in the panel's tag on each bind, which is how the holder's shared
			// listener learns which answer a recycled row now shows.
			mViewHolder.complaintPanel.setTag(ask);
			if (ask.getUser().getExpectedDate().getTimeInMillis() > 0) {
				mViewHolder.weeksText.setText(getString(R.string.pragnant_weeks_prestr)
						+ ask.getUser().getExpectedDate().getPregnantWeeks(context6));
			} else
				mViewHolder.weeksText.setText(getString(R.string.not_set_expected));
			mViewHolder.dateText.setText(DateFormatter.formatDate(ask.getCreateTime()));
			mViewHolder.replyPanel.setOnClickListener(mViewHolder.clickListener);
			mViewHolder.replyPanel.setTag(ask);

			return convertView;
		}
	}
	
	/**
	 * Caches one row's views; its listener finds the answer from the clicked view's tag, not from
	 * the holder.
	 */
	private final class AnswerViewHolder {
		TextView nickname;
		TextView content;
		LinearLayout complaintPanel;
		ImageView userProfile;
		LinearLayout replyPanel;
		TextView weeksText;
		TextView dateText;
		
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Admins skip the once-only check and may complain again. For other users the
				// answer is marked complained before the request is sent, so it stays marked even
				// if the request then fails.
				case R.id.complaintPanel: {
					final Answer ask = (Answer)v.getTag();
					String tag = TAG;
					app.getCurrentUser().toString();
					if (app.getCurrentUser().isAdmin()) {
					} else {
						// an answer can be complained about only once
						if (ask.isComplained()) {
							Toast.makeText(context6, R.string.answer_complianted_hint, 0).show();
							break;
						}
						ask.setComplained();
					}
					// The request runs on a new thread; only success is shown, by posting a toast
					// through handler, while a failure only prints a stack trace.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								appState.submitAnswerAction(ask.getId(), app.getCurrentUser().id, "COMPLAINT");
								handler
										.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context6, R.string.answer_compliant_hint, 0).show();
											}
										});
							} catch (ApiException pce) {
								pce.printStackTrace();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
					}).start();

					break;
				}
				case R.id.replyPanel: {
					final Answer ask = (Answer)v.getTag();
					if (ask != null) {
						// A tapped reply panel opens AskEditActivity to reply to that answer.
						Intent i = AskEditActivity.editReplyIntent(ask);
						context6.startActivity(i);
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Built while the activity is constructed, on the main thread, so posted runnables run there
	 * and may touch views and toasts.
	 */
	Handler handler = new Handler();
	/**
	 * When true, each load sends the current user as the user param; otherwise it sends null.
	 */
	private boolean isUserSelf = false;
	
	// message 1 loads answers newer than prevAnswerId, 2 loads answers older than nextAnswerId
	private void loadAnswers(long prevAnswerId, long nextAnswerId, int message)
	{
		String tag = TAG;
		LoadingIndicator loader = this.loader;
		// A call made while the previous load is running is dropped, not queued, so a pull or a
		// scroll to the end during a load asks for nothing.
		if ((this.loadTask != null) && (this.loadTask.getStatus() == Status.RUNNING))
			return;
		// A fresh task for each call, with its callback set before execute so the result reaches
		// allAskCallback.
		this.loadTask = new LoadAnswersTask();
		this.loadTask.setCallback(this.allAskCallback);
		TaskParams taskParams = new TaskParams();
		taskParams.put("top_id", Long.valueOf(prevAnswerId));
		taskParams.put("bottom_id", Long.valueOf(nextAnswerId));
		if (this.isUserSelf)
			taskParams.put("user", this.app.getCurrentUser());
		else
			taskParams.put("user", null);
		taskParams.put("action", Integer.valueOf(message));
		taskParams.put("ask_id", Long.valueOf(ask.getId()));
		this.loadTask.execute(taskParams);
	}

	/**
	 * Starts as a task that has not run, so the first loadAnswers call passes the running check.
	 */
	private ApiTask loadTask = new LoadAnswersTask();

	private ApiTask refreshTask = new LoadAnswersTask();
	/**
	 * Each is replaced by the page that doTask fetches and emptied by the callback after merging;
	 * both are checked for null before use.
	 */
	private ArrayList<Answer> pendingTopAnswers = new ArrayList<Answer>();
	private ArrayList<Answer> pendingBottomAnswers = new ArrayList<Answer>();

	/**
	 * The action picks the pending list that receives the page: 1 fills pendingTopAnswers, 2 fills
	 * pendingBottomAnswers. Any other value fetches nothing and still returns OK.
	 */
	final class LoadAnswersTask extends ApiTask {
		LoadAnswersTask() {
		}

		@Override
		protected final ResultCode doTask(TaskParams... params) {
			TaskParams taskParams = (TaskParams)params[0];
			try {
				int topAnswerId = taskParams.getInt("top_id");
				int bottomAnswerId = taskParams.getInt("bottom_id");
				int askId = taskParams.getInt("ask_id");
				UserProfile user = (UserProfile) taskParams.get("user");

				switch (taskParams.getInt("action")) {
				case 1:
					pendingTopAnswers = appState
							.getAnswers(user, askId, topAnswerId,	bottomAnswerId);
					break;
				case 2:
					pendingBottomAnswers = appState
							.getAnswers(user, askId, topAnswerId,	bottomAnswerId);
				}
			} catch (ApiException pce) {
				pce.printStackTrace();
				return ResultCode.IO_ERROR;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return ResultCode.IO_ERROR;
			}

			return ResultCode.OK;
		}
	}

	/**
	 * Merges the pending lists whatever the result code, so after a failure nothing new is added
	 * but the pull indicator still stops.
	 */
	TaskCallback allAskCallback = new BaseTaskListener() {
		@Override
		public void onTaskFinished(ResultCode resultCode) {
			if (resultCode == ResultCode.OK) {
				LoadingIndicator loader = KeySearchedAskDetailActivity.this.loader;
			}
			// newer answers go to the top, older ones to the bottom
			if (pendingTopAnswers != null) {
				// Reversing and then inserting each at index 0 keeps the page's own order at the
				// top: with answers [5, 4] and a page [8, 7, 6], the reverse gives [6, 7, 8] and
				// the inserts yield [8, 7, 6, 5, 4].
				Collections.reverse(pendingTopAnswers);
				Iterator i = pendingTopAnswers.iterator();
				while (i.hasNext()) {
					answers.add(0, (Answer)i.next());
				}
				// Cleared so that a later callback does not add the same answers again.
				pendingTopAnswers.clear();
			}
			if (pendingBottomAnswers != null) {
				// Older answers are appended in the order received.
				Iterator i = pendingBottomAnswers.iterator();
				while (i.hasNext()) {
					answers.add((Answer)i.next());
				}
				pendingBottomAnswers.clear();
			}
			adapter.notifyDataSetChanged();
			// Ends the pull-to-refresh indicator, whichever direction was loaded.
			listView.onRefreshComplete();
		}

		@Override
		public String getTaskName() {
			return "AllAskTask";
		}
	};

	/**
	 * Does the same merge as allAskCallback, under a different task name.
	 */
	TaskCallback detailCallback = new BaseTaskListener() {
		@Override
		public void onTaskFinished(ResultCode resultCode) {
			if (resultCode == ResultCode.OK) {
				LoadingIndicator loader = KeySearchedAskDetailActivity.this.loader;
			}
			if (pendingTopAnswers != null) {
				Collections.reverse(pendingTopAnswers);
				Iterator i = pendingTopAnswers.iterator();
				while (i.hasNext()) {
					answers.add(0, (Answer)i.next());
				}
				pendingTopAnswers.clear();
			}
			if (pendingBottomAnswers != null) {
				Iterator i = pendingBottomAnswers.iterator();
				while (i.hasNext()) {
					answers.add((Answer)i.next());
				}
				pendingBottomAnswers.clear();
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}

		@Override
		public String getTaskName() {
			return "searced ask detail";
		}
	};
}
