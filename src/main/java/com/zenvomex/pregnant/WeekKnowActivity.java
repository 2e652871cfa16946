/*
 * Shows one knowledge section as a horizontal pager with one document page per Doc, choosing the
 * section from the intent extras. onCreate reads week, section and type from the intent, then
 * looks up the WeekKnowledge and its WeekSection. It builds one PageViewHolder per Doc into
 * mHolders, which the adapter serves by position. The first time the pager shows a page, that page
 * loads a shared HTML template; when loading ends, the callback marks the holder ready and posts
 * message 105 so the handler runs the page's loadData() script. The page-change listener keeps the
 * three-dot indicator and the page counter in step with the selected page.
 */
package com.zenvomex.pregnant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.data.WeekKnowledge;
import com.zenvomex.pregnant.data.WeekSection;
import com.zenvomex.pregnant.jswrap.DocJsWrap;
import com.zenvomex.pregnant.ui.DocWebPage;

import java.util.ArrayList;
import java.util.List;

public class WeekKnowActivity extends MyActivity {
	private static final String TAG = WeekKnowActivity.class.getSimpleName();

	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.WEEK.LOCAL";
	private static final String EXTRAS_WEEK = "category";
	private static final String EXTRAS_SECTION = "sub_category";
	private static final String EXTRAS_TYPE = "type";

	/**
	 * Builds the launch intent for type 0 content; category is read back as the week and
	 * sub_category as the section index. The NEW_TASK flag lets a caller start it from a context
	 * that is not an activity.
	 */
	public static Intent createPregnantIntent(int category,
			int sub_category) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(EXTRAS_WEEK, category);
		intent.putExtra(EXTRAS_SECTION, sub_category);
		intent.putExtra(EXTRAS_TYPE, 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	/**
	 * Same as createPregnantIntent but with type 1, which makes initTitle show the heading as a
	 * baby month and week.
	 */
	public static Intent createBabyIntent(int category,
			int sub_category) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(EXTRAS_WEEK, category);
		intent.putExtra(EXTRAS_SECTION, sub_category);
		intent.putExtra(EXTRAS_TYPE, 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	/**
	 * These hold the intent extras; each falls back to 0 when its extra is absent.
	 */
	private int week = 0;
	private int section = 0;
	private int type;
	private ViewPager mWeekFlow;
	private MyAdapter mWeekAdapter;
	private ProgressBar mLoadingBar;
	private TextView mLoadingHint;
	private ArrayList<Doc> mImageDocs = new ArrayList<Doc>();
	private MyReceiver mListener;

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message 100 with arg1 of -1 shows the retry hint. Message 105 carries a PageViewHolder whose
	 * template has finished loading, and this handler runs that page's script.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (msg.arg1 == -1) {
					mLoadingHint.setOnClickListener(mClickListener);
					mLoadingBar.setVisibility(View.INVISIBLE);
					mLoadingHint.setText(mContext
							.getString(R.string.hint_retry_getting_data));
				}
				break;
			case 105:
				// msg.obj is the userdata that mOnLoadingFinished forwards, which is the holder
				// registered in instantiateItem, so this cast matches.
				PageViewHolder holder = (PageViewHolder) msg.obj;
				holder.refresh();
			default:
				break;
			}
		}
	};
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			LogHelper.LogD(TAG, "onPageScrollStateChanged");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LogHelper.LogD(TAG, "onPageScrolled");
		}

		@Override
		public void onPageSelected(int index) {
			updatePage(index);
			LogHelper.LogD(TAG, "onPageSelected");
		}
	};
	/**
	 * Each page comes straight from mHolders. Each holder owns one inflated view that is attached
	 * and detached as the user pages, so its web page keeps its loaded state between visits.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the view by position instead of using the passed object, but both are the
			// same holder.view that instantiateItem returned.
			PageViewHolder holder = mHolders.get(position);
			((ViewPager) container).removeView(holder.view);
		}

		@Override
		public int getCount() {
			return mHolders.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PageViewHolder holder = mHolders.get(position);
			((ViewPager) container).addView(holder.view);
			LogHelper.LogD(TAG, "instantiateItem:"+position);
			// The first time a page is shown, it loads the template and registers the finish
			// callback with the holder as userdata. Later showings skip the load and rerun
			// loadData() directly.
			if (!holder.isready) {
				holder.docpage.load("file:///android_asset/tpl/doc/html/3/template.html");
				holder.docpage.setOnLoadingFinished(
						mOnLoadingFinished, holder);
			} else {
				holder.refresh();
			}
			return holder.view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		// Forces the pager to rebuild all pages on notifyDataSetChanged()
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mListener);
		super.onDestroy();
	}
	WeekSection mWeekSection;
	WeekKnowledge mKnowledge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		// Listen for expected-date changes
		IntentFilter filter = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
		mListener = new MyReceiver();
		registerReceiver(mListener, filter);

		EventTrackAgent.onEvent(this, "hy_weekknow");	
		// Intent extras select the content: type picks the set, week the entry within it, and
		// section the sub-part whose docs become pages.
		week = getIntent().getIntExtra(EXTRAS_WEEK, 0);
		section = getIntent().getIntExtra(EXTRAS_SECTION, 0);
		type = getIntent().getIntExtra(EXTRAS_TYPE, 0);
		mKnowledge = WeekKnowledge.getKnow(type, week);
		// mKnowledge and mWeekSection must be set before find_view, because initTitle reads both.
		mWeekSection = mKnowledge.getSection(section);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "category:"+ week +" week_index:"+ section);
		// The layout must be set before find_view and pageChanged, which look up the views by id.
		setContentView(R.layout.weekcalendar);
		mWeekFlow = (ViewPager) findViewById(R.id.viewpage);
		mWeekAdapter = new MyAdapter();
		mWeekFlow.setAdapter(mWeekAdapter);
		find_view();
		mWeekFlow.setOnPageChangeListener(mOnPageChangeListener);
		// Runs last, because it needs both the adapter and the indicator views that updateNavi
		// looks up.
		pageChanged(mWeekSection.getDocs());
	}

	private void find_view() {
		initTitle();
		mLoadingBar = (ProgressBar) findViewById(R.id.loadingbar);
		mLoadingHint = (TextView) findViewById(R.id.loadinghint);
		mLoadingHint.setText(mContext.getString(R.string.hint_getting_data));
	}


	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.top_title);
		if (type == 1) {
			// Counts four weeks per month. Example: week 6 gives month (6-1)/4+1 = 2 and week
			// (6-1)%4+1 = 2. Week 4 gives month 1, week 4.
			title.setText(getString(R.string.baby_age_months_weeks,(mKnowledge.getWeek()-1)/4 + 1, (mKnowledge.getWeek()-1)%4+1)+"-"+ mWeekSection.getTitle());
		} else {
			title.setText(getString(R.string.week_index,mKnowledge.getWeek(),"")+"-"+ mWeekSection.getTitle());
		}
		ImageView imageView = (ImageView) findViewById(R.id.top_left);
		imageView.setOnClickListener(mOnClickListener);
	}

	/**
	 * Holds one page's views and its Doc. isready stays false until the template-loaded callback
	 * sets it.
	 */
	private class PageViewHolder {
		boolean isready = false;
		View view;
		TextView title;
		DocWebPage docpage;
		ImageView image;
		TextView index;
		Doc doc;
		PageViewHolder(View v, Doc d) {
			view = v;
			doc = d;
			title = (TextView)(v.findViewById(R.id.title));
			docpage = (DocWebPage)v.findViewById(R.id.docpage);
			image = (ImageView)v.findViewById(R.id.image);
			index = (TextView)v.findViewById(R.id.index);
			// Exposes a DocJsWrap for this page's Doc to the template's scripts under the name
			// "Doc".
			DocJsWrap docwrap = new DocJsWrap(mContext, d, null);
			docpage.addJavascriptInterface(docwrap, "Doc");
			isready = false;
		}
		/**
		 * Calls the template's loadData(). This is only issued once isready is set or the finish
		 * callback has fired, so the function exists by then.
		 */
		public void refresh() {
			docpage.runjs("loadData()");
		}
	}
	/**
	 * List index equals pager position; the adapter and updatePage both index into this list
	 * directly.
	 */
	ArrayList<PageViewHolder> mHolders = new ArrayList<PageViewHolder>();
	private void pageChanged(List<Doc> list) {
		// The list is cleared and rebuilt, then notifyDataSetChanged runs. Because getItemPosition
		// returns POSITION_NONE, the pager drops every old page.
		mHolders.clear();

		int count = list.size();
		for (Doc doc : list) {
			// Inflated with no parent; the adapter attaches it to the pager in instantiateItem.
			View view = LayoutInflater.from(mContext).inflate(R.layout.weekcalendarpage, null);
			int index = list.indexOf(doc);
			mHolders.add(new PageViewHolder(view, doc));
		}
		// Resets the indicator to the first page of the new list.
		updateNavi(0, mHolders.size());
		mWeekAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Three dots stand for first, middle and last, whatever the page count. With 5 pages, index 0
	 * darkens the first dot, indexes 1 to 3 the second, and index 4 the third. With one page,
	 * index 0 darkens both the first and third dots, because the last-page check is separate.
	 */
	private void updateNavi(int index, int count) { 
		TextView circleItem = (TextView) findViewById(R.id.circle_first);
		circleItem.setBackgroundResource(R.drawable.circle_gray);
		circleItem = (TextView) findViewById(R.id.circle_second);
		circleItem.setBackgroundResource(R.drawable.circle_gray);
		circleItem = (TextView) findViewById(R.id.circle_third);
		circleItem.setBackgroundResource(R.drawable.circle_gray);
		if (index == 0) {
			circleItem = (TextView) findViewById(R.id.circle_first);
			circleItem.setBackgroundResource(R.drawable.circle_darkgray);
		} else if (index < count - 1) {
			circleItem = (TextView) findViewById(R.id.circle_second);
			circleItem.setBackgroundResource(R.drawable.circle_darkgray);
		}
		if (index == count -1) {
			circleItem = (TextView) findViewById(R.id.circle_third);
			circleItem.setBackgroundResource(R.drawable.circle_darkgray);	
		}
		TextView sizeText = (TextView) findViewById(R.id.page_index);
		// The index is zero-based but shown one-based, so index 2 of 5 reads "3/5".
		sizeText.setText(""+(index+1)+"/"+count);
	}

	private void updatePage(int index) {
		PageViewHolder currentHolder = mHolders.get(index);
		updateNavi(index, mHolders.size());
	}

	/**
	 * Fires when a page's template finishes loading. The shared hint and bar are hidden as soon as
	 * any page is ready. loadData() is posted as message 105 rather than run here, so it happens
	 * on a later handler pass.
	 */
	private DocWebPage.OnLoadingFinished mOnLoadingFinished = new DocWebPage.OnLoadingFinished() {
		@Override
		public void OnFinished(DocWebPage page, String url, Object userdata) {
			LogHelper.LogD(TAG, "OnFinished  :"+url);
			Message msg = new Message();
			msg.what = 105;
			msg.obj = userdata;
			PageViewHolder holder = (PageViewHolder)userdata;
			holder.isready = true;
			mLoadingHint.setVisibility(View.INVISIBLE);
			mLoadingBar.setVisibility(View.INVISIBLE);
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	};
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A null action is ignored; otherwise the expected-date action is matched without
			// regard to case.
			if (action != null) {
				if (action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")) {
					Message msg = new Message();
					msg.what = 101;
				}
			}
		}
	}

}
