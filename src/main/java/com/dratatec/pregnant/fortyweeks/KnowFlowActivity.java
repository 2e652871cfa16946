/*
 * Shows a category's documents as swipeable pages, each a grid of document cards, with a page
 * counter in the header. initSettings reads the category source from the intent. It builds from a
 * cached document list if that list is under a day old and non-empty, and otherwise starts a
 * background fetch through loadDocs. Either path ends in buildBigPages, which appends pages to the
 * shared pageHolders list, using a 12-slot layout when the theme style is 2 and the 6-slot
 * buildPages layout otherwise. DocPagerAdapter serves those prebuilt views to the ViewPager by
 * position, and tapping a card marks it read and opens it in DocWebActivity.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dratatec.image.ImageLoader;

import data.Doc;
import data.DocCache;
import data.DocReadState;
import data.Navigator;

import java.util.ArrayList;

import pregnant.PregnantApp;

import ui.base.BaseSherlockActivity;

public class KnowFlowActivity extends BaseSherlockActivity {
	private final static String TAG = KnowFlowActivity.class.getSimpleName();

	/**
	 * Navigator entry for the source id; it supplies the fetch URL, the cache key, the header
	 * background and the hint text, so it must be set before any loading or page building.
	 */
	Navigator.Entry category;
	LinearLayout loadingView;

	private Display display;
	private String title = "";
	/**
	 * Documents in display order, replaced wholesale from the cache or, after a fetch, on the UI
	 * thread; both page builders read it by index.
	 */
	private ArrayList<Doc> docs = new ArrayList<Doc>();
	private boolean hasLoaded = false;
	private ViewPager viewPager;
	private TextView topHint;
	private View topEdge;
	private TextView topTitle;
	private ProgressBar loadingBar;
	private TextView loadingHint;
	private DocPagerAdapter pagerAdapter;
	private DocCache docCache;
	
	/**
	 * One holder per ViewPager page, in page order. The builders only append to it and
	 * DocPagerAdapter reads it by position, so its size is the page total shown in the counter.
	 */
	private ArrayList<PageHolder> pageHolders = new ArrayList<PageHolder>();
	
	/**
	 * The intent built from this names only an action and no component, so the system resolves the
	 * target activity through this string.
	 */
	private final static String ACTION = "com.dratatec.pregnant.fortyweek.KNOW.FLOW";
	/**
	 * The what code the loader thread posts on a failed fetch; the handler turns it into the retry
	 * prompt.
	 */
	private final static int MSG_NODE_LIST_LOAD_FAILED = 100;

	/**
	 * source is the Navigator id read back in initSettings; -1 makes initSettings return false,
	 * and an intent lacking the extra falls back to 13.
	 */
	public static Intent createIntent(int source){
		Intent intent = new Intent(ACTION);
		intent.putExtra("source", source);
		return intent;
	}
	
	/**
	 * Exposes the same handler that the loader thread posts its failures to.
	 */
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
		
		// Makes the pager re-query its pages; because getItemPosition returns POSITION_NONE, each
		// shown page is removed and re-added.
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Set once the activity is destroyed; the loader thread checks it after the network fetch and
	 * then skips saving the cache and building pages.
	 */
	private boolean destroyed = false;
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");

		if (!super.initSettings(savedInstanceState))
			return false;

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		int source = intent.getIntExtra("source", 13);
		if (source == -1)
			return false;

		// The category, cache and title all come from the same source id, so they describe one
		// category.
		category = Navigator.getEntry(source);
		docCache = DocCache.load(source);
		this.title = Navigator.getTitle(source);

		setContentView(R.layout.knowflow);

		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		View flowHeader = LayoutInflater.from(context).inflate(
				R.layout.knowheader, null);

		viewPager = (ViewPager) findViewById(R.id.viewpage);
		pagerAdapter = new DocPagerAdapter();
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(pagerAdapter);

		topHint = (TextView) findViewById(R.id.top_hint);
		topEdge = findViewById(R.id.top_edge);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(category.getTitle());
		topTitle.setOnClickListener(retryClickListener);

		loadingView = (LinearLayout) findViewById(R.id.loadingview);
		loadingBar = (ProgressBar) findViewById(R.id.loadingbar);
		loadingHint = (TextView) findViewById(R.id.loadinghint);
		loadingView.setVisibility(View.VISIBLE);
		loadingHint.setText(context.getString(R.string.hint_getting_data));
		
		// Replaces the category title set above, so the header ends up showing the Navigator title
		// for the source.
		topTitle.setText(title);
		// The same header background colours the title, its edge, and later the hint card and the
		// highlighted slots.
		int resId = Navigator.getHeaderBg(category.getId());
		topTitle.setBackgroundResource(resId);
		topEdge.setBackgroundResource(resId);
		topHint.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		// A fetch is triggered when there is no cache, when its time is zero or less, when it is
		// older than 86400000 ms (24 hours), or when its list is empty. Only a fresh, non-empty
		// list builds pages directly; a cache saved 25 hours ago fails the age test and reloads.
		if (docCache == null) {
			loadDocs();
		} else {
			long docTime = docCache.getTime();
			if (docTime <= 0
					|| docTime + 86400000L < System
							.currentTimeMillis()) {
				loadDocs();
			} else {
				docs = docCache.getDocs();
				
				if (docs.size() <= 0) {
					loadDocs();
				} else {
					buildBigPages();
				}
			}
		}

		return true;
	}

	/**
	 * Inflates one card for doc and wires its click. highlight shows the image only when the doc
	 * has a non-empty self URL. A positive resBg gives a coloured card with a white title and
	 * light-grey text, dimming the title to light grey once read; resBg 0 uses the read and unread
	 * title colours instead. The doc is kept as the view tag so the click listeners can find it.
	 */
	private View buildDocItem(Doc doc, boolean highlight, int resBg) {
		LinearLayout llItem = (LinearLayout) LinearLayout.inflate(context,
				R.layout.knowflowitem, null);
		llItem.setClickable(true);
		TextView txtTitle = (TextView) llItem.findViewById(R.id.title);
		TextView tvDesc = (TextView) llItem.findViewById(R.id.desc);
		TextView tvFrom = (TextView) llItem.findViewById(R.id.from);
		TextView tvRead = (TextView) llItem.findViewById(R.id.read);
		final ImageView ivImg = (ImageView) llItem.findViewById(R.id.image);

		final String url = doc.getSelfUrl();
		if (highlight && url != null && url.length() > 0) {
			ivImg.setVisibility(View.VISIBLE);
			ivImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.display(ivImg, url);
		} else {
			ivImg.setVisibility(View.GONE);
		}
		txtTitle.setText(doc.getTitle());
		tvDesc.setText(doc.getSummary());
		llItem.setTag(doc);
		tvFrom.setText(doc.getSource());
		tvRead.setText(context.getString(R.string.read_count,
				doc.getReadCount()));

		// Read state is taken once here, so a card keeps its colour until a click listener
		// recolours it or the page is rebuilt.
		boolean read = DocReadState.isRead(doc.getDocUri());
		if (resBg > 0) {
			llItem.setBackgroundResource(resBg);
			txtTitle.setTextColor(Color.WHITE);
			tvFrom.setTextColor(Color.LTGRAY);
			tvRead.setTextColor(Color.LTGRAY);
			tvDesc.setTextColor(Color.LTGRAY);
			if(read){
				txtTitle.setTextColor(Color.LTGRAY);
			}
			// Coloured cards get the listener that dims the title to light grey, matching their
			// read colour above.
			llItem.setOnClickListener(unreadClickListener);
		} else {
			if (read) {
				txtTitle.setTextColor(context.getResources().getColor(
						R.color.doc_item_title_read));
			} else {
				txtTitle.setTextColor(context.getResources().getColor(
						R.color.doc_item_title_unread));
			}
			llItem.setOnClickListener(readClickListener);
		}
		return llItem;
	}

	/**
	 * Recolours the tapped card's title at once, records the doc as read, then opens it by its
	 * remote id together with the category id.
	 */
	private View.OnClickListener readClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Doc doc = (Doc) view.getTag();
			TextView txtTitle = (TextView) view.findViewById(R.id.title);
			txtTitle.setTextColor(context.getResources().getColor(
					R.color.doc_item_title_read));
			DocReadState.markRead(doc.getDocUri());
			launchActivity(context, DocWebActivity.createIntent(doc
					.getRemotedId(), category.getId()));
		};
	};
	/**
	 * Same steps as readClickListener, but it dims the title to light grey, the read colour for
	 * coloured cards.
	 */
	private View.OnClickListener unreadClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Doc doc = (Doc) view.getTag();
			TextView txtTitle = (TextView) view.findViewById(R.id.title);
			txtTitle.setTextColor(Color.LTGRAY);
			DocReadState.markRead(doc.getDocUri());
			launchActivity(context, DocWebActivity.createIntent(doc
					.getRemotedId(), category.getId()));
		};

	};

	/**
	 * Cycles six edge colours by i modulo 6, so 7 % 6 = 1 gives title_edge_bg2. Callers pass i
	 * after docs.get(i++) has run, because Java evaluates arguments left to right: the doc at
	 * index 4 is coloured by 5 % 6 = 5, giving title_edge_bg6. Only a negative i reaches the
	 * default.
	 */
	private static int getEdgeColor(int i) {
		int j = i % 6;
		int bgRes;
		switch (j) {
		case 0:
			bgRes = R.color.title_edge_bg1;
			break;
		case 1:
			bgRes = R.color.title_edge_bg2;
			break;
		case 2:
			bgRes = R.color.title_edge_bg3;
			break;
		case 3:
			bgRes = R.color.title_edge_bg4;
			break;
		case 4:
			bgRes = R.color.title_edge_bg5;
			break;
		case 5:
			bgRes = R.color.title_edge_bg6;
			break;
		default:
			bgRes = R.color.title_edge_bg;
		}
		return bgRes;
	}
	
	/**
	 * Splits docs into six-slot pages, rotating three layouts by page index. When idx % 3 == 0,
	 * the top slot holds a highlighted card, or the category hint card on the first page. When idx
	 * % 3 == 1, the third slot holds a coloured card. Otherwise the fifth slot is highlighted and
	 * the sixth is hidden. With 20 docs, the pages take 4, 5, 5 and 5 docs (i = 4, 9, 14, 19), and
	 * a last page holds doc 19, for 5 pages.
	 */
	private void buildPages(){
		int size = docs.size();
		
		int i = 0;
		int idx = 0;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		while (i < size) {
			// A full page needs at least 6 remaining documents, yet each one fills only 5 slots
			// and hides the sixth. The first page shows only 4, next to the hint card. Anything
			// below 6 goes to the last page.
			if (i + 5 <= size - 1) {
				PageHolder holder = new PageHolder();
				holder.root = LinearLayout.inflate(context,
						R.layout.knowflowpagev, null);
				holder.item0 = (LinearLayout) holder.root
						.findViewById(R.id.item0);
				holder.item1 = (LinearLayout) holder.root
						.findViewById(R.id.item1);
				holder.item2 = (LinearLayout) holder.root
						.findViewById(R.id.item2);
				holder.item3 = (LinearLayout) holder.root
						.findViewById(R.id.item3);
				holder.item4 = (LinearLayout) holder.root
						.findViewById(R.id.item4);
				holder.item5 = (LinearLayout) holder.root
						.findViewById(R.id.item5);
				holder.line0 = (View) holder.root.findViewById(R.id.line0);
				holder.line1 = (View) holder.root.findViewById(R.id.line1);
				holder.line2 = (View) holder.root.findViewById(R.id.line2);
				
				// The hint card appears only when the loop starts a full page at i = 0, which
				// needs at least 6 docs; fewer docs all go to the last page without it.
				if (idx % 3 == 0) {
					if(i == 0){
						View summaryView = LinearLayout.inflate(context,
								R.layout.knowflowitem, null);
						holder.item0.addView(summaryView, params);
						TextView title = (TextView) summaryView.findViewById(R.id.title);
					  TextView desc = (TextView) summaryView.findViewById(R.id.desc);
					  TextView from = (TextView) summaryView.findViewById(R.id.from);
					  TextView read = (TextView) summaryView.findViewById(R.id.read);
					  ImageView image = (ImageView) summaryView.findViewById(R.id.image);
					  
					  desc.setText(Navigator.getHint(category.getId()));
					  read.setVisibility(View.INVISIBLE);
					  from.setVisibility(View.INVISIBLE);
					  title.setVisibility(View.GONE);
					  summaryView.setBackgroundResource(Navigator.getHeaderBg(category.getId()));
					  desc.setTextColor(Color.WHITE);
					  
					  // Turns off ellipsizing so the hint text is not ended with an ellipsis,
					  // which the item layout may otherwise apply.
					  desc.setEllipsize(null);
					  
					  // Hides the second slot and the first divider, leaving the four docs in
					  // slots 2 to 5 below the hint card.
					  holder.item1.setVisibility(View.GONE);
						holder.line0.setVisibility(View.GONE);
						holder.item2.addView(
								buildDocItem(docs.get(i++), false, 0), params);
						holder.item3.addView(
								buildDocItem(docs.get(i++), false, 0), params);
						holder.item4.addView(
								buildDocItem(docs.get(i++), false, 0), params);
						holder.item5.addView(
								buildDocItem(docs.get(i++), false, 0), params);
					} else {
						// The top card gets an image and an edge colour, and its slot takes the
						// header background behind it.
						holder.item0.addView(
								buildDocItem(docs.get(i++), true, getEdgeColor(i)),
								params);
						holder.item0.setBackgroundResource(Navigator.getHeaderBg(category.getId()));
						holder.item1.setVisibility(View.GONE);
						holder.line0.setVisibility(View.GONE);
						holder.item2.addView(
								buildDocItem(docs.get(i++), false, 0), params);
						holder.item3.addView(
								buildDocItem(docs.get(i++), false, 0), params);
						holder.item4.addView(
								buildDocItem(docs.get(i++), false, 0), params);
						holder.item5.addView(
								buildDocItem(docs.get(i++), false, 0), params);
					}
				} else if (idx % 3 == 1) {
					holder.item0.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item1.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					// A coloured card without an image; slot 3 and the second divider are hidden,
					// so this page holds five docs.
					holder.item2.addView(
							buildDocItem(docs.get(i++), false, getEdgeColor(i)),
							params);
					holder.item3.setVisibility(View.GONE);
					holder.line1.setVisibility(View.GONE);
					holder.item4.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item5.addView(
							buildDocItem(docs.get(i++), false, 0), params);
				} else {
					holder.item0.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item1.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item2.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item3.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					// The fifth slot holds a highlighted card with an image on the header
					// background, and the sixth slot with its divider is hidden.
					holder.item4.addView(
							buildDocItem(docs.get(i++), true, getEdgeColor(i)),
							params);
					holder.item4.setBackgroundResource(Navigator.getHeaderBg(category.getId()));
					holder.item5.setVisibility(View.GONE);
					holder.line2.setVisibility(View.GONE);
				}
				pageHolders.add(holder);
				idx++;
				continue;
			}
			// last page
			PageHolder holder = new PageHolder();
			holder.root = LinearLayout.inflate(context,
					R.layout.knowflowpagev, null);
			holder.item0 = (LinearLayout) holder.root.findViewById(R.id.item0);
			holder.item1 = (LinearLayout) holder.root.findViewById(R.id.item1);
			holder.item2 = (LinearLayout) holder.root.findViewById(R.id.item2);
			holder.item3 = (LinearLayout) holder.root.findViewById(R.id.item3);
			holder.item4 = (LinearLayout) holder.root.findViewById(R.id.item4);
			holder.item5 = (LinearLayout) holder.root.findViewById(R.id.item5);
			holder.line0 = (View) holder.root.findViewById(R.id.line0);
			holder.line1 = (View) holder.root.findViewById(R.id.line1);
			holder.line2 = (View) holder.root.findViewById(R.id.line2);
			// The holder is added only once a doc is placed, so no empty trailing page is created.
			// Each later check returns as soon as docs run out, leaving the remaining slots empty
			// but visible; with 3 docs left, slots 0 to 2 are filled and slots 3 to 5 stay empty.
			if (i <= size - 1) {
				pageHolders.add(holder);
				holder.item0.addView(buildDocItem(docs.get(i++), false, 0), params);
			} else {
				return;
			}
			if (i <= size - 1) {
				holder.item1.addView(buildDocItem(docs.get(i++), false, 0), params);
			} else {
				return;
			}
			if (i <= size - 1) {
				holder.item2.addView(buildDocItem(docs.get(i++), false, 0), params);
			} else {
				return;
			}
			if (i <= size - 1) {
				holder.item3.addView(buildDocItem(docs.get(i++), false, 0), params);
			} else {
				return;
			}
			
			if (i <= size - 1) {
				// On a last page that reaches five docs, this fifth card gets the edge colour.
				holder.item4.addView(buildDocItem(docs.get(i++), false, getEdgeColor(i)), params);
			} else {
				return;
			}
			// Fewer than six docs reach the last page, so when this check runs i already equals
			// size and the sixth slot and its divider are hidden.
			if (i <= size - 1) {
				holder.item5.addView(buildDocItem(docs.get(i++), false, 0), params);
			} else {
				holder.item5.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
			}
			// The last page ends the loop.
			break;
		}
	}
	
	/**
	 * Runs once docs are set. It hides the loading view and builds pages, then refreshes the pager
	 * and shows the counter for page 1. It appends to pageHolders without clearing it.
	 */
	private void buildBigPages() {
		int theme = app.getThemeStyle();
		loadingView.setVisibility(View.INVISIBLE);
		if(theme == 2){
		int size = docs.size();
		int idx = 0;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		int i = 0;
		// With 30 docs, the first page holds the hint card plus 11 docs (i = 11) and the next
		// holds 12 (i = 23). Then 23 + 11 > 29 sends the last 7 to a final page, for 3 pages. The
		// hint card needs at least 12 docs; with 11 or fewer, everything lands on a single last
		// page.
		while (i < size) {
			// documents that do not fill a whole page go on a last page, leaving later slots empty
			if (i + 11 > size - 1) {
				PageHolder last = new PageHolder();
				last.root = LinearLayout.inflate(context,
						R.layout.knowflowbigpagev, null);
				int[] slotIds = { R.id.item0, R.id.item1, R.id.item2, R.id.item3,
						R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8,
						R.id.item9, R.id.item10, R.id.item11 };
				// Fills the slots in order and stops at the first one past the end of docs,
				// leaving the rest empty; this page's holder fields stay null because slots are
				// found by id.
				for (int k = 0; k < slotIds.length && i < size; k++) {
					((LinearLayout) last.root.findViewById(slotIds[k])).addView(
							buildDocItem(docs.get(i++), false, 0), params);
				}
				pageHolders.add(last);
				break;
			}
			PageHolder holder = new PageHolder();
			holder.root = LinearLayout.inflate(context,
					R.layout.knowflowbigpagev, null);
			holder.item0 = (LinearLayout) holder.root
					.findViewById(R.id.item0);
			holder.item1 = (LinearLayout) holder.root
					.findViewById(R.id.item1);
			holder.item2 = (LinearLayout) holder.root
					.findViewById(R.id.item2);
			holder.item3 = (LinearLayout) holder.root
					.findViewById(R.id.item3);
			holder.item4 = (LinearLayout) holder.root
					.findViewById(R.id.item4);
			holder.item5 = (LinearLayout) holder.root
					.findViewById(R.id.item5);
			holder.item6 = (LinearLayout) holder.root
					.findViewById(R.id.item6);
			holder.item7 = (LinearLayout) holder.root
					.findViewById(R.id.item7);
			holder.item8 = (LinearLayout) holder.root
					.findViewById(R.id.item8);
			holder.item9 = (LinearLayout) holder.root
					.findViewById(R.id.item9);
			holder.item10 = (LinearLayout) holder.root
					.findViewById(R.id.item10);
			holder.item11 = (LinearLayout) holder.root
					.findViewById(R.id.item11);
			holder.line0 = (View) holder.root.findViewById(R.id.line0);
			holder.line1 = (View) holder.root.findViewById(R.id.line1);
			holder.line2 = (View) holder.root.findViewById(R.id.line2);
			
			// Four rotations by page index decide where the coloured card sits: the top slot with
			// an image (or the hint card on the first page), or the second, third or fourth slot.
			// Every full page other than the hint page holds 12 docs.
			if (idx % 4 == 0) {
				if(i == 0){
					View summaryView = LinearLayout.inflate(context,
							R.layout.knowflowitem, null);
					holder.item0.addView(summaryView, params);
					TextView title = (TextView) summaryView.findViewById(R.id.title);
				  TextView desc = (TextView) summaryView.findViewById(R.id.desc);
				  TextView from = (TextView) summaryView.findViewById(R.id.from);
				  TextView read = (TextView) summaryView.findViewById(R.id.read);
				  ImageView image = (ImageView) summaryView.findViewById(R.id.image);
				  
				  desc.setText(Navigator.getHint(category.getId()));
				  read.setVisibility(View.INVISIBLE);
				  from.setVisibility(View.INVISIBLE);
				  title.setVisibility(View.GONE);
				  summaryView.setBackgroundResource(Navigator.getHeaderBg(category.getId()));
				  desc.setTextColor(Color.WHITE);
				  
				  desc.setEllipsize(null);
				  
					
					// On the hint page, 11 docs fill slots 1 to 11 and none of them is coloured.
					holder.item1.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item2.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item3.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item4.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item5.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item6.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item7.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item8.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item9.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item10.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item11.addView(
							buildDocItem(docs.get(i++), false, 0), params);
				} else {
					holder.item0.addView(
							buildDocItem(docs.get(i++), true, getEdgeColor(i)),
							params);
					holder.item1.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item2.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item3.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item4.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item5.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item6.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item7.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item8.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item9.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item10.addView(
							buildDocItem(docs.get(i++), false, 0), params);
					holder.item11.addView(
							buildDocItem(docs.get(i++), false, 0), params);
				}
			} else if (idx % 4 == 1) {
				holder.item0.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				// highlight is false but the background is non-zero, so this card is coloured but
				// has no image.
				holder.item1.addView(
						buildDocItem(docs.get(i++), false, getEdgeColor(i)), params);
				holder.item2.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item3.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item4.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item5.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item6.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item7.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item8.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item9.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item10.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item11.addView(
						buildDocItem(docs.get(i++), false, 0), params);
			} else if (idx % 4 == 2) {
				holder.item0.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item1.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item2.addView(
						buildDocItem(docs.get(i++), false, getEdgeColor(i)), params);
				holder.item3.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item4.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item5.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item6.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item7.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item8.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item9.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item10.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item11.addView(
						buildDocItem(docs.get(i++), false, 0), params);
			} else {
				holder.item0.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item1.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item2.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item3.addView(
						buildDocItem(docs.get(i++), false, getEdgeColor(i)), params);
				holder.item4.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item5.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item6.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item7.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item8.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item9.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item10.addView(
						buildDocItem(docs.get(i++), false, 0), params);
				holder.item11.addView(
						buildDocItem(docs.get(i++), false, 0), params);
			}
			pageHolders.add(holder);
			idx++;
		}
		}else
		{
			buildPages();
		}
		
		// Lets the pager pick up the new page count.
		pagerAdapter.notifyDataSetChanged();
		// Hides the progress bar and shows the counter for the first page.
		updatePageIndicator(0);
	}

	/**
	 * Starts at most one background fetch and returns at once while loadThread is set; with no
	 * network it shows the tappable retry hint instead. The thread fetches the category URL, saves
	 * the raw content to the cache and loads it back, then hands the docs to the UI thread to
	 * build pages. A null fetch or a null cache posts MSG_NODE_LIST_LOAD_FAILED to the handler.
	 */
	private void loadDocs() {
		if (loadThread != null)
			return;

		if (!PregnantApp.checkNetwork(context, true)) {
			loadingView.setVisibility(View.VISIBLE);
			loadingHint.setOnClickListener(retryClickListener);
			loadingBar.setVisibility(View.INVISIBLE);
			loadingHint.setText(context.getString(R.string.hint_retry_getting_data));
			return;
		}

		loadingView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		loadingHint.setText(context.getString(R.string.hint_getting_data));
		// Clears the retry listener so that taps on the hint while loading do nothing.
		loadingHint.setOnClickListener(null);
		
		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread; a null result means the fetch failed.
				String content = PregnantApp.dataHelper.fetch(category.getUrl());
				if (content == null) {
					// Cleared before the failure is reported, so a retry tap from the failure
					// prompt can start a new thread.
					loadThread = null;
					Message msg = new Message();
					msg.what = MSG_NODE_LIST_LOAD_FAILED;
					msg.arg1 = -1;
					handler.sendMessage(msg);
					Log.d(TAG, "load error");
					return;
				}
				
				if(destroyed){
					loadThread = null;
					return;
				}

				// The raw content is saved and then loaded back, so the docs come from
				// DocCache.load, the same call initSettings uses for the cached path.
				DocCache.save(category.getId(), content);
				docCache = DocCache.load(category.getId());
				if (docCache != null) {
					final ArrayList<Doc> docs = docCache.getDocs();
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							KnowFlowActivity.this.docs = docs;
							buildBigPages();
						}
					});
				} else {
					loadThread = null;
					Message msg = new Message();
					msg.what = MSG_NODE_LIST_LOAD_FAILED;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}
				destroyed = false;
				loadThread = null;

			}
		});
		loadThread.start();
	}

	/**
	 * Non-null while a fetch is running; loadDocs checks it so that no second fetch starts.
	 */
	private Thread loadThread = null;

	/**
	 * Acts only on clicks whose view id is the loading hint; a click from any other view it is
	 * attached to falls through the switch.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.loadinghint:
				loadDocs();
				break;
			}
		}
	};

	/**
	 * Created as a field on the UI thread, so messages from the loader thread are handled there.
	 * Only MSG_NODE_LIST_LOAD_FAILED with arg1 -1 is acted on; it shows the tappable retry prompt
	 * with the progress bar hidden.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_NODE_LIST_LOAD_FAILED:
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

	/**
	 * Shows "current/total" with 1-based pages, so position 2 of 5 pages reads "3/5". The text is
	 * blank while docCache is null, and the progress bar is hidden in both cases.
	 */
	private void updatePageIndicator(int currentPage) {
		loadingBar.setVisibility(View.INVISIBLE);
		topHint.setVisibility(View.VISIBLE);
		if (docCache != null) {
			topHint.setText((currentPage + 1) + "/" + pageHolders.size());
		} else {
			topHint.setText("");
		}
	}
	
	/**
	 * Keeps the counter in step with swipes; only page selection is handled.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
		public void onPageSelected(int position) {
			updatePageIndicator(position);
		}
	};
	
	/**
	 * References into one inflated page. Six-slot pages use item0 to item5 and the three dividers.
	 * Full 12-slot pages use item0 to item11, while the 12-slot last page leaves every field
	 * except root null.
	 */
	private final class PageHolder{
		View root;
		LinearLayout item0;
		LinearLayout item1;
		LinearLayout item2;
		LinearLayout item3;
		LinearLayout item4;
		LinearLayout item5;
		LinearLayout item6;
		LinearLayout item7;
		LinearLayout item8;
		LinearLayout item9;
		LinearLayout item10;
		LinearLayout item11;
		View line0;
		View line1;
		View line2;
	}
	
	/**
	 * Serves the prebuilt page roots from pageHolders and never inflates anything, so pages must
	 * be built before the pager asks for them.
	 */
	private final class DocPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			PageHolder holder = pageHolders.get(position);
			((ViewPager)container).removeView(holder.root);	
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns the root itself as the page key, which isViewFromObject then compares by
			// identity.
			PageHolder holder = pageHolders.get(position);
			((ViewPager)container).addView(holder.root);
			return holder.root;
		}

		@Override
		public int getCount() {
			return pageHolders.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object){
			// Reports every page as changed, so each notifyDataSetChanged removes and
			// re-instantiates the pages currently shown.
			return POSITION_NONE;
		}
	}
}
