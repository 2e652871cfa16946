/*
 * Shows the comments for one document and lets the user post a new one. Setup reads the document
 * id and project number from the launching intent, wires the views and click listeners, and starts
 * a background load. Each load fills a fresh list on a worker thread and swaps it into the adapter
 * on the UI thread, then updates the count title and the hint header. Posting also runs on a
 * worker thread, which sends message 107 to the handler so that a reload starts on the main
 * thread.
 */
package com.dratatec.pregnant.fortyweeks;

import util.DateFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import data.Comment;
import data.Doc;
import data.DocReadState;
import data.Navigator;

import java.sql.SQLException;
import java.util.ArrayList;

import pregnant.PregnantApp;

import ui.base.BaseSherlockActivity;

/**
 * 文章评论的UI
 * 
 */
public class CommentActivity extends BaseSherlockActivity {
	private static final String TAG = CommentActivity.class.getSimpleName();
	
	/**
	 * Reads the comments field on every call, so it shows whichever list the last successful load
	 * swapped in.
	 */
	private CommentAdapter adapter;
	private String title = "";
	// 相关的文章id
	long docId = -1;
	// 打开项目编号
	private int source = -1;
	private ListView listView;
	/**
	 * Starts empty, so the first count title shows 0 until a load finishes; replaced wholesale on
	 * the UI thread, never edited in place.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private boolean initialized = false;
	private LinearLayout loadingView;
	private TextView hintView;
	/**
	 * Set in onDestroy and read by the loader thread, hence volatile; a load that finishes
	 * afterwards skips its UI update.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Non-null while a load is running; startLoading ignores calls until the worker clears it.
	 */
	private volatile Thread loadThread = null;
	private Display display;

	private TextView topTitle;
	private TextView topHint;
	private View topEdge;

	private LinearLayout commentPanel;
	private EditText commentEdit;
	private TextView commentSend;
	private TextView commentHint;

	/*
	 * 显示到对应项目的评论
	 */
	public static Intent createIntent(long documentId, int source) {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.COMMENT");
		
		// The keys are case-sensitive, so "SOURCE" and "did" must match what initSettings reads.
		intent.putExtra("SOURCE", source);
		intent.putExtra("did", documentId);
		
		return intent;
	}
	
	@Override
	public final Handler getHandler() {
		return handler;
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the rows each time the activity becomes visible again, without reloading from
		// data access.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		
		IntentFilter intentFilter01 = new IntentFilter(
				"com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
		
		if (!super.initSettings(savedInstanceState))
			return false;

		Intent intent = getIntent();
		source = intent.getIntExtra("SOURCE", -1);
		title = intent.getStringExtra("title");
		docId = intent.getLongExtra("did", -1);
		// A missing "did" extra gives the default -1, so setup stops and returns false before any
		// view is built.
		if (docId <= 0) {
			return false;
		}

		int dbPrj = intent.getIntExtra("source", 13);
		if (dbPrj == -1)
			return false;

		title = Navigator.getTitle(dbPrj);

		setContentView(R.layout.doccomment);
		loadingView = (LinearLayout) findViewById(R.id.loadingview);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		listView = (ListView) findViewById(R.id.listview);

		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.knowheader, null);
		hintView = (TextView) header.findViewById(R.id.hint);
		hintView.setText(Navigator.getHint(dbPrj));
		// The header holds the empty or failed hint; it is hidden until a load reports either
		// case.
		listView.addHeaderView(header);
		hintView.setVisibility(View.GONE);

		adapter = new CommentAdapter();
		listView.setAdapter(adapter);

		topHint = (TextView) findViewById(R.id.top_hint);
		topEdge = findViewById(R.id.top_edge);
		topTitle = (TextView) findViewById(R.id.top_title);
		commentPanel = (LinearLayout) findViewById(R.id.comment_pannel);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		commentSend = (TextView) findViewById(R.id.comment_send);
		commentHint = (TextView) findViewById(R.id.comment_hint);

		commentSend.setOnClickListener(clickListener);
		commentHint.setOnClickListener(clickListener);
		topHint.setOnClickListener(clickListener);

		// Colours the title bar by the "SOURCE" extra, which may differ from the project number
		// used for the title and hint.
		int color = Navigator.getColorResource(source);

		topTitle.setBackgroundResource(color);
		topEdge.setBackgroundResource(color);

		updateCountText();
		startLoading();
		return true;
	}

	private void startLoading() {
		// Guards against overlapping loads: a second tap or a post-triggered refresh during a load
		// does nothing.
		if (loadThread == null) {
			loadingView.setVisibility(View.VISIBLE);
			// Raises the spinner above the list so it covers it while loading.
			loadingView.getParent().bringChildToFront(loadingView);

			loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// A local list keeps the worker from touching the shared field; only the
					// UI-thread runnable assigns it.
					final ArrayList<Comment> comments = new ArrayList<Comment>();
					// A null return from loadComments means failure; the timestamp is the current
					// time in milliseconds.
					if (PregnantApp.dataAccess.loadComments(
							docId, System.currentTimeMillis(), comments) == null) {
						// 失败
						loadThread = null;
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hintView.setVisibility(View.VISIBLE);
								hintView.setText(context
										.getString(R.string.comment_loading_failed));
								loadingView.setVisibility(View.INVISIBLE);
								updateCountText();
							}
						});
						return;
					}
					
					// After onDestroy the views must not be touched, so the result is dropped.
					if (destroyed) {
						loadThread = null;
						return;
					}
					
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommentActivity.this.comments = comments;
							adapter.notifyDataSetChanged();

							// An empty result shows the "empty" hint instead of leaving a blank
							// list.
							if (CommentActivity.this.comments.size() <= 0) {
								hintView.setVisibility(View.VISIBLE);
								hintView.setText(context
										.getString(R.string.comment_loading_empty));
							} else
								hintView.setVisibility(View.GONE);

							loadingView.setVisibility(View.INVISIBLE);
							updateCountText();
						}
					});
					// Cleared after the UI update is only queued, so a new load may start before
					// this one's list appears.
					loadThread = null;
				}
			});
			loadThread.start();
		}
	}

	private void updateCountText() {
		// Formats the comment count into the title, for example 3 loaded comments fill the string
		// with 3.
		topTitle.setText(context.getString(R.string.comment_count2,
				Integer.valueOf(comments.size())));
	}

	/**
	 * Comment 列表数据 Adapter
	 */
	private final class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list, though the field starts as an empty list.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Uses the position as the id because comments carry no id used here.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Comment comment = comments.get(position);
			ViewHolder holder;
			// Reuses a recycled row and its ViewHolder, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.doccommentitem, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.user = (TextView) convertView.findViewById(R.id.user);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			String name = comment.getAddress();
			// Prefers the address and falls back to the user name, both shown through the same
			// suffix string.
			if (name != null && name.length() > 0)
				holder.user.setText(context.getString(
						R.string.comment_user_addr_suffix, name));
			else
				holder.user.setText(context.getString(
						R.string.comment_user_addr_suffix, comment.getUserName()));
			holder.content.setText(comment.getContent());
			holder.time.setText(DateFormatter.formatTime(comment.getTime()));

			return convertView;
		}

		final class ViewHolder {
			ImageView image;
			TextView user;
			TextView content;
			TextView time;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_hint:
				startLoading();
				break;
			case R.id.comment_hint:
				commentPanel.setVisibility(View.VISIBLE);
				commentHint.setVisibility(View.INVISIBLE);
				break;
			case R.id.comment_send:
				final String text = commentEdit.getText().toString();
				// Empty input is ignored; otherwise the post runs off the UI thread, and the panel
				// is reset at once without waiting for the result.
				if (text.length() > 0) {
					new Thread(new Runnable() {
						public void run() {
							PregnantApp.dataAccess.postComment(docId, text);
							// Hands the refresh back to the main thread through the handler
							// instead of calling startLoading from the worker.
							handler.sendEmptyMessage(107);
						}
					}).start();

					commentEdit.setText("");
					commentPanel.setVisibility(View.INVISIBLE);
					commentHint.setVisibility(View.VISIBLE);
					// 在评论发送成功之后自动刷新
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created during field setup, so it is bound to the thread that builds the activity and runs
	 * startLoading there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent only after a post; if a load is already running, startLoading does nothing and
			// the new comment shows on the next reload.
			case 107:
				// post之后刷新
				startLoading();
				break;
			}
		};
	};
	
	private View.OnClickListener docClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the clicked view to be an ImageView whose tag is the Doc it controls.
			final Doc doc = (Doc) v.getTag();
			final ImageView imageView = (ImageView) v;

			switch (v.getId()) {
			case R.id.fav:
				boolean oldFav = doc.isFavorite();
				doc.setFavorite(!oldFav);
				// The icon shows the new state, which is the opposite of oldFav.
				if (oldFav)
					imageView.setImageResource(R.drawable.ic_star_unchecked);
				else
					imageView.setImageResource(R.drawable.ic_star_checked);
				
				try {
					// The icon has already changed by this point, so a failed save leaves the icon
					// out of step with the stored state and only the stack trace is printed.
					doc.favcommit(getDataHelper().getDocDao());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				adapter.notifyDataSetChanged();
				break;
			case R.id.read:
				// Read state is keyed by the document URI and flipped, with the icon set to match.
				final boolean oldSate = DocReadState.isRead(doc.getDocUri());

				Log.d(TAG,
						"read state:" + oldSate + " uri: "
								+ doc.getDocUri());
				if (oldSate) {
					DocReadState.markUnread(doc.getDocUri());
					imageView.setImageResource(R.drawable.ic_read_unchecked);
				} else {
					DocReadState.markRead(doc.getDocUri());
					imageView.setImageResource(R.drawable.ic_read_checked);
				}
				
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
