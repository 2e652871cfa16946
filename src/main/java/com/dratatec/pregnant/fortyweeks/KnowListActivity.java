/*
 * Shows the list of articles for one numbered source, read from the "source" intent extra. The
 * rows come from DocCache when it holds a non-empty list saved within the last 24 hours; otherwise
 * loadData fetches the source URL on a worker thread. That thread saves the reply into DocCache,
 * reloads it, and swaps the list in on the UI thread; on a failed fetch it posts message 100 so
 * the handler can show a retry prompt. Each row shows read and favorite icons that toggle
 * DocReadState or the Doc's favorite flag, and tapping a row marks it read and opens it in
 * DocWebActivity.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratatec.image.ImageLoader;

import data.Doc;
import data.DocCache;
import data.DocReadState;
import data.Navigator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import pregnant.PregnantApp;

import ui.MyListView;
import ui.base.ActivityLauncher;
import ui.base.BaseSherlockActivity;

import util.DateFormatter;

public class KnowListActivity extends BaseSherlockActivity {
	
	private static final String TAG = KnowListActivity.class.getSimpleName();
	
	private String title = "";
	private MyListView listView;
	private TextView headerHint;
	private DocAdapter adapter;
	private DocCache docCache;
	private ArrayList<Doc> docs = new ArrayList<Doc>();
	Navigator.DocEntry source;
	private boolean started = false;
	private TextView topHint;
	private View topEdge;
	private TextView topTitle;
	private boolean destroyed = false;
	LinearLayout loadingView;
	private TextView loadingHint;
	private ProgressBar loadingBar;
	private Thread loadThread = null;
	private Display display;
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the rows on each return to the foreground, because getView re-reads DocReadState
		// and the favorite flag, which may have changed while another screen was showing.
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onDestroy() {
		// The load thread checks this flag after its fetch so it skips saving the result once the
		// screen is gone.
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
	    
		if (!super.initSettings(savedInstanceState))
			return false;
		
		
		Intent intent = this.getIntent();
	    title = intent.getStringExtra("title");
	    // A missing "source" extra falls back to 13, and only an explicit -1 stops setup.
	    int sourceId = intent.getIntExtra("source", 13);
	    if (sourceId == -1) return false;
	    source = Navigator.getEntry(sourceId);
	    docCache = DocCache.load(sourceId);
	    
	    // Replaces any "title" extra with the title Navigator gives for the source id; newIntent
	    // sets no "title" extra anyway.
	    this.title = Navigator.getTitle(sourceId);
		setContentView(R.layout.knowlist);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		
		listView = (MyListView)findViewById(R.id.listview);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View header = inflater.inflate(R.layout.knowheader, null);
		
		headerHint = (TextView) header.findViewById(R.id.hint);
		headerHint.setText(Navigator.getHint(sourceId));
		// With the header added, list position 0 is the header and the documents start at position
		// 1, which DocItemClickListener relies on.
		listView.addHeaderView(header);
		
		adapter = new DocAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DocItemClickListener());
		
		topHint = (TextView)findViewById(R.id.top_hint);
		topEdge = (View)findViewById(R.id.top_edge);
		topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setOnClickListener(retryClickListener);
		
		loadingView = (LinearLayout)findViewById(R.id.loadingview);
		loadingBar = (ProgressBar)findViewById(R.id.loadingbar);
		loadingHint = (TextView)findViewById(R.id.loadinghint);
		
		
		loadingView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		loadingHint.setText(context.getString(R.string.hint_getting_data));
		
		refreshHeader();
		
		if (docCache == null) { // no cache, need fetching
			loadData();
		}
		else {
			long refreshTime = docCache.getUpdateTime();
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, so a cache saved 25 hours ago is refetched
			// while one saved 23 hours ago is shown as is. A time of zero or less counts as stale.
			if (refreshTime <= 0 || refreshTime + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
				loadData();
			}
			else {
				docs = docCache.getDocs();
				
				// A cache entry with no documents is treated like a missing one and triggers a
				// fetch.
				if (docs.size() <= 0) 
					loadData();
				else {
					loadingView.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Acts only when the clicked view is the loading hint, which gets this listener once a load
	 * fails.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadinghint:
				loadData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Message 100 with arg1 -1 comes from the load thread after a failed fetch and switches the
	 * loading area to the retry prompt. Any other message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 100:
				if (msg.arg1 == -1) {
					loadingView.setVisibility(View.VISIBLE);
					loadingHint.setOnClickListener(retryClickListener);
					loadingBar.setVisibility(View.INVISIBLE);
					loadingHint.setText(context.getString(R.string.hint_retry_getting_data));
				}
				break;
			}
			
		}
	};

	private void loadData() {
		// Allows only one fetch at a time; the thread clears loadThread on each of its exit paths
		// so a later retry can start.
		if (loadThread != null) {
			return;
		}

		// Without a network connection no thread starts and the retry prompt shows at once.
		if (!PregnantApp.isNetworkAvailable(context, true)) {
			loadingView.setVisibility(View.VISIBLE);
			loadingHint.setOnClickListener(retryClickListener);
			loadingBar.setVisibility(View.INVISIBLE);
			loadingHint.setText(context.getString(R.string.hint_retry_getting_data));
		}
		else {
			loadingView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			loadingHint.setText(context.getString(R.string.hint_getting_data));
			
			loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// A null result means the fetch failed.
					String result = PregnantApp.dataAccessHost.fetch(source.getUrl());
					if (result == null) {
						loadThread = null;
	                    Log.d(TAG, "load write error");
	                    Message msg = new Message();
	                    msg.what = 100;
	                    msg.arg1 = -1;
	                    handler.sendMessage(msg);
	                    return;
					}
					
					if (destroyed) {
						loadThread = null;
						return;
					}
					
					// The raw reply is stored first and then read back through DocCache. That way
					// the parsed list and the update time shown in the header both come from the
					// cache. If the reload gives null, the loading view stays up.
					DocCache.save(source.getSourceId(), result);

					docCache = DocCache.load(source.getSourceId());
					if (docCache != null) {
						final ArrayList<Doc> list = docCache.getDocs();
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								docs = list;
								loadingView.setVisibility(View.INVISIBLE);
								adapter.notifyDataSetChanged();
								refreshHeader();
							}
							
						});
					}
					
                	destroyed = false;
                	loadThread = null;
				}
				
			});
			loadThread.start();
		}
	}
	
	/**
	 * Fills the top bar from the current title, source and cache: the title view and the edge
	 * strip share the source's background, and the hint shows the cache's update time, or nothing
	 * when there is no cache.
	 */
	private void refreshHeader() {
		topTitle.setText(title);
		int drawId = Navigator.getBackgroundRes(source.getSourceId());
		topTitle.setBackgroundResource(drawId);
		topEdge.setBackgroundResource(drawId);
		if (docCache != null) {
			topHint.setText(this.context.getString(R.string.source_last_updated) + " " +
					DateFormatter.format(new Date(docCache.getUpdateTime())));
		}
		else {
			topHint.setText("");
		}
	}
	
	/**
	 * Binds docs to rows, returning 0 rows while docs is null; item ids are just positions.
	 */
	private final class DocAdapter extends BaseAdapter {

		final class DocViewHolder {
			ImageView imageView;
			TextView titleView;
			ImageView readView;
			ImageView favView;
			TextView fromView;
			TextView descriptionView;
			TextView timeView;			
		}
		
		@Override
		public int getCount() {
			return docs == null ? 0 : docs.size();
		}

		@Override
		public Object getItem(int position) {
			return docs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final Doc doc = docs.get(position);
			DocViewHolder holder;
			
			// New rows keep their child views in a holder stored as the view tag, so recycled rows
			// skip the findViewById calls.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.knowitem, null);
				holder = new DocViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.readView = (ImageView) view.findViewById(R.id.read);
				holder.favView = (ImageView) view.findViewById(R.id.fav);
				holder.fromView = (TextView) view.findViewById(R.id.from);
				holder.descriptionView = (TextView) view.findViewById(R.id.description);
				holder.timeView = (TextView) view.findViewById(R.id.time);
				
				view.setTag(holder);  
			}
			else {
				holder = (DocViewHolder) view.getTag();
			}

			// The Doc is set as the icon tag on every bind because a recycled row may now show a
			// different document; docClickListener reads that tag.
			holder.favView.setOnClickListener(docClickListener);
			holder.readView.setOnClickListener(docClickListener);
			holder.favView.setTag(doc);
			holder.readView.setTag(doc);
			
			// update buttons
			if (doc.isFavorite()) {
				holder.favView.setImageResource(R.drawable.ic_star_checked);
			} else {
				holder.favView.setImageResource(R.drawable.ic_star_unchecked);
			}

			// Read state is looked up by document URI on each bind and sets both the icon and the
			// title color.
			if (DocReadState.isRead(doc.getDocUri())) {  // read?
				holder.readView.setImageResource(R.drawable.ic_read_checked);
				holder.titleView.setTextColor(
						context.getResources().getColor(R.color.doc_item_title_read));
			} else {
				holder.readView.setImageResource(R.drawable.ic_read_unchecked);
				holder.titleView.setTextColor(
						context.getResources().getColor(R.color.doc_item_title_unread));
			}
			
			// update views
			String selfUrl = doc.getSelfUrl();
			// The image view is hidden (GONE) when the Doc has no image URL, so it takes no space
			// in the row.
			if (selfUrl != null && selfUrl.length() > 0) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.load(holder.imageView, selfUrl); 
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
			
			holder.titleView.setText(doc.getTitle());
			holder.descriptionView.setText(doc.getSummary());
			holder.fromView.setText(doc.getSource());
			holder.timeView.setText(context.getString(R.string.read_count, doc.getReadCount()));
			
			return view;
		}
		
	}

	/**
	 * Shared by the read and favorite icons of every row; the view id picks the action and the
	 * view tag supplies the Doc.
	 */
	private View.OnClickListener docClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Doc doc = (Doc) v.getTag();
			final ImageView target = (ImageView) v;
			
			switch (v.getId()) {
			case R.id.read: {
				// Toggles the stored read state for this URI, then redraws the list so the title
				// color follows.
				boolean readState = DocReadState.isRead(doc.getDocUri());
				Log.d(TAG, "read state:" + readState + " uri: " + doc.getDocUri());
				if (readState) {
					DocReadState.markUnread(doc.getDocUri());
					target.setImageResource(R.drawable.ic_read_unchecked);
				}
				else {
					DocReadState.markRead(doc.getDocUri());
					target.setImageResource(R.drawable.ic_read_checked);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.fav: {
				// Flips the favorite flag in memory, then writes it through the Doc DAO. A
				// SQLException is only printed, and the flag stays flipped in memory.
				boolean favState = doc.isFavorite();
				doc.setFavorite(!favState);
				if (favState) { // 删除收藏
					target.setImageResource(R.drawable.ic_star_checked);
				}
				else { // 添加收藏
					target.setImageResource(R.drawable.ic_star_unchecked);
				}

				try {
					doc.favcommit(getDataHelper().getDocDao());
				} catch (SQLException e) {
					e.printStackTrace();
					
				}
				
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Builds the intent with only the "source" extra; the title comes from Navigator.
	 */
	public static Intent newIntent(int source) {
		Intent ret = new Intent("com.dratatec.pregnant.fortyweek.KNOW.LIST");
		ret.putExtra("source", source);
		return ret;
	}

	@Override
	public final Handler getHandler() { 
		return handler;
	}

	final class DocItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
			// Position 0 is the header and is ignored. For other positions getItemAtPosition
			// already allows for the header, so position 1 yields docs.get(0). The document is
			// marked read before DocWebActivity opens with its remote id and the source id.
			if (paramInt > 0) { // for header position
				final Doc doc = (Doc)paramAdapterView.getItemAtPosition(paramInt);
				DocReadState.markRead(doc.getDocUri());
				((ActivityLauncher)context).launch(context, DocWebActivity.newIntent(doc.getRemotedId(), source.getSourceId()));
			}
		}
	}
	
}
