/*
 * Shows one pregnancy week as a swipeable set of pages, one page per section of the current week,
 * each rendered as HTML inside a DocWebPage. initSettings registers a broadcast receiver, reads
 * the category and week from the intent, binds the week header and attaches a PageAdapter, then
 * calls loadDocs. loadDocs builds the Doc list on a background thread and hands it to the UI
 * thread, which wraps each Doc and its related entries in a PageHolder. A page's web view first
 * loads a shared template; its finish callback goes through the handler to fill in the content.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import data.Doc;
import data.Navigator;
import data.PregnancyInfo;
import data.SectionItem;
import data.WeekCatalog;
import data.WeekInfo;
import data.WeekSource;

import java.util.ArrayList;
import java.util.HashMap;

import ui.DocWebPage;
import ui.base.BaseSherlockActivity;

/**
 * 一周一页一章节。
 *
 */
public class WeekLocalActivity extends BaseSherlockActivity {
	
	/**
	 * Read from the "category" intent extra; the default 0 adds two diagram pages ahead of the
	 * section pages, and every built Doc is tagged with this value.
	 */
	private int category = 0;
	/**
	 * Used as the image file name in both diagram asset folders, so week 12 loads
	 * "pregnant/12.jpg" and "pregnant2/12.jpg".
	 */
	private int subCategory = 0;	//分类中的某个周
	
	/**
	 * Holds only the diagram Docs; loadDocs copies it first, so these pages always come before the
	 * section pages.
	 */
	private ArrayList<Doc> docs = new ArrayList<Doc>();
	
	private static final String TAG = WeekLocalActivity.class.getSimpleName();
	
	/** 获取到没有 */
	private TextView loadingHintView;
	/** 正在刷新 */
	private ProgressBar loadingBar;
	
	/**
	 * Attached to the hint view only after a failed load, so tapping the hint starts loadDocs
	 * again.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.loadinghint:
				loadDocs();
				break;
			default:
				break;
			}
		}
	};
	
	private boolean destroyed = false;
	
	/**
	 * Non-null while a load is running, which makes repeated loadDocs calls (such as a retry tap)
	 * do nothing until that thread finishes.
	 */
	Thread loadThread = null;
	
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
		}
	};
	
	/**
	 * Runs on the main thread and receives messages from the load thread and from the web-page
	 * loading listener.
	 */
	Handler handler = new Handler() {
		
		@Override
		public final void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			switch(msg.what) {
			case 100:
				
				// An arg1 of -1 is what the load thread sends on SQLException; the spinner hides
				// and the hint becomes a retry button.
				if(msg.arg1 == -1) {
					//加载失败
					loadingHintView.setOnClickListener(retryClickListener);
					
					loadingBar.setVisibility(View.INVISIBLE);
					
					loadingHintView.setText(context.getString(R.string.hint_retry_getting_data));
				}
				
				break;
			// Sent once a page's template has loaded; the page content can only be filled in after
			// that.
			case 105:
				((PageHolder)msg.obj).refreshPage();
				break;
			default:

				break;
			}
		}
	};
	
	/**
	 * 页面切换时设置索引.
	 *
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		
		@Override
		public final void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public final void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public final void onPageSelected(int arg0) {
			
			PageHolder doc = pages.get(arg0);
			
			// Shows a 1-based position, so selecting position 2 of 5 pages shows "3/5".
			pageIndexView.setText((arg0+1) + "/" + pages.size());
		}
	};
	
	/**
	 * This is an implicit action-only intent, so the activity must declare a matching intent
	 * filter to be started with it.
	 */
	public static Intent newIntent() {
		return new Intent("com.dratatec.pregnant.fortyweek.WEEK.LOCAL");
	}

	/**
	 * loadingFinishedListener gets this handler back by casting context, so page refresh messages
	 * reach the handler above.
	 */
	@Override
	public final Handler getHandler() {
		return this.handler;
	}
	
	private ViewPager pager;
	private PregnancyInfo settings;
	private WeekCatalog dataManager;
	private WeekInfo weekInfo;
	private TextView pageIndexView; 
	private PageAdapter adapter;
	
	ArrayList<PageHolder> pages = new ArrayList<PageHolder>();
	
	@Override
	protected void onResume() {
		Log.d(TAG,"onResume()");
		super.onResume();
		// Starts a timed key-value analytics event named by the 1-based week, with a
		// "week:N->section:M" value; onPause ends the event with the same "weekN" label.
		if(weekInfo != null) {
			HashMap<String,String> m = new HashMap<String,String>();
			int weekIndex = weekInfo.getWeek().getIndex() + 1;
			m.put("weeksection","week:"+ weekIndex +"->section:"+ weekInfo.getSectionIndex());
			MobclickAgent.onKVEventBegin(context, "hy_weekdoc", m, "week"+ weekIndex);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(weekInfo != null) {
			int weekIndex = weekInfo.getWeek().getIndex() + 1;
			MobclickAgent.onKVEventEnd(context, "hy_weekdoc", "week"+ weekIndex);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initSettings; unregistering a receiver that was never
		// registered throws, so both must stay in step.
		this.unregisterReceiver(dateChangeReceiver);
		destroyed = true;
		super.onDestroy();
	}
	
	/**
	 * 监听预产期更改事件 
	 *
	 */
	private final class DateChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action != null) {
				Message msg;
				if(action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")) {
					msg = new Message();
					msg.what = 101;
				}
			}
		}
		
	}
	
	/*
	 * 获取内容.
	 */
	@Override
	public final boolean initSettings(Bundle savedInstanceState){
		Log.d(TAG,"onCreate()");
		//动态监听时间更改 
		IntentFilter itFilter = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
		// Registered before super.initSettings runs, so the receiver exists even when
		// initialization later returns false.
		dateChangeReceiver = new DateChangeReceiver();
		this.registerReceiver(dateChangeReceiver, itFilter);
		
		category = getIntent().getIntExtra("category",0);
		subCategory = getIntent().getIntExtra("sub_category", 0);
		
		// The intent extras are read before this call, while everything that needs the layout or
		// app data comes after it.
		if(!super.initSettings(savedInstanceState))
			return false;
		
		// In category 0, two image pages are built here on the main thread, and their HTML scales
		// the picture to the page width.
		if(category == 0) {
			docs.clear();
			Doc doc= new Doc();
			doc.setCategory(category);
			String imgCode = "<img src=\"file:///android_asset/pregnant/"+subCategory+".jpg\"" 
					+ " style=\"max-width:100%;height:auto;\"/>";
			doc.setContent(imgCode);
			doc.setTitle(context.getString(R.string.pregnant_diagram_one));
			docs.add(doc);
			
			Doc doc2 = new Doc();
			doc2.setTitle(context.getString(R.string.pregnant_diagram_two));
			
			doc2.setCategory(category);
			String imgCode2 = "<img src=\"file:///android_asset/pregnant2/"+subCategory+".jpg\"" 
					+ " style=\"max-width:100%;height:auto;\"/>";
			doc2.setContent(imgCode2);
			
			docs.add(doc2);
		}
		
		Log.d(TAG,"category:" + category + " week_index:"+subCategory);
		setContentView(R.layout.weekcalendar);
		
		pager = (ViewPager)findViewById(R.id.viewpage);
		
		settings = app.getPregnancyInfo();
		
		dataManager = app.getWeekCatalog();
		
		
		weekInfo = dataManager.getWeekInfo();
		
		// With no current week there is nothing to show, so initialization reports failure before
		// any view is bound.
		if(weekInfo == null) {
			return false;
		}
		
		adapter = new PageAdapter();
		pager.setAdapter(adapter);
		
		TextView txtWeekIndex = (TextView)findViewById(R.id.week_index);
		TextView txtWeekTitle = (TextView)findViewById(R.id.week_title);
		findViewById(R.id.week_top_panel);
		pageIndexView = (TextView)findViewById(R.id.page_index);
		loadingBar = (ProgressBar) findViewById(R.id.loadingbar);
		
		
		loadingHintView= (TextView)findViewById(R.id.loadinghint);
		loadingHintView.setText(context.getString(R.string.hint_getting_data));

		WeekSource weekSource = weekInfo.getWeek();
		
		txtWeekIndex.setText(context.getString(R.string.week_index, weekSource.getIndex() + 1, weekSource.getLabel()));
		txtWeekTitle.setText(weekInfo.getTitle());

		if (pageIndexView != null) {
			// pages is still empty at this point, so this shows "0/0" until the load finishes and
			// sets "1/n".
			pageIndexView.setText("0" + "/" + adapter.getCount());
		}
		
		pager.setOnPageChangeListener(pageChangeListener);
		
		loadDocs();
		
		return true;
	}
	
	private void loadDocs() {
		
		// Only one load runs at a time; a second call made while loading is dropped, not queued.
		if(loadThread == null) {
			loadThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Works on a copy, so the shared docs list is never changed off the main
					// thread.
					ArrayList<Doc> ds = new ArrayList<Doc>(docs);
					
					try {
						WeekInfo weekInfo = dataManager.getWeekInfo();
						
						weekInfo.getSection(0);
						
						int sectionIndex = 0;
						// Counts only sections that have an image, so the index passed to
						// viewBabyImage is a position among images, not a section number.
						int nImageInx = 0;
						int cnt = weekInfo.getSectionCount() ;
						int iWeek = weekInfo.getWeek().getIndex() + 1;
						while(sectionIndex < cnt) {
							
							SectionItem item = weekInfo.getSection(sectionIndex);
							Doc doc = new Doc();
							doc.setCategory(category);
							String[] lines = item.getText().split("\n");
							
							String text = "";
							String url = item.getImagePath();
							// An empty or null image path adds no image tag and does not advance
							// the image index.
							if(url != null && url.length() > 0) {
								text += "<img src=\"file:///android_asset/" + url + "\"" +

										" style=\"max-width:100%;height:auto; \""
										+ " onclick=\"window.docweb.viewBabyImage("+nImageInx+","+iWeek+")\" />";
								nImageInx++;
							}

							for(String theLine : lines) {
								
								// A line whose trimmed text starts with "SUB::" in any case
								// becomes a red heading holding the rest of the text; every other
								// line, including any of five characters or fewer, becomes an
								// indented paragraph.
								if(theLine.length() > 5) {
									String flag = theLine.trim();
									String subCode = flag.length() >= 5 ? flag.substring(0,5) : null;
									if(subCode != null && subCode.length() == 5 && subCode.equalsIgnoreCase("SUB::")) {
										String subTitle = flag.substring(5);
										text += "<h3><span style=\"color:#E53333;\">" + subTitle + "</h3>";
									}
									else
										text += "<p style=\"text-indent:2em;\">" + theLine.trim() + "</p>";
								}
								else
									text += "<p style=\"text-indent:2em;\">" + theLine.trim() + "</p>";
							}
							
							doc.setContent(text);
							
							//阅读次数,按时间推算的简单生成算法。
							long now = System.currentTimeMillis();
							
							// Seed 47 with 4 sections, sectionIndex 1 and current section 0 gives
							// 7 + 900 + 4 - 1 + 4 = 914, which is then raised by step.
							long addValue = app.getPregnancyInfo().getReadCountSeed() % 20 + 900 + cnt - sectionIndex + (weekInfo.getSectionCount() - weekInfo.getSectionIndex());
							// step goes up by one for every 360000 ms (six minutes) after the
							// fixed constant, so the shown read count grows with wall-clock time.
							long step = (now-1368671678078l)/(1000*60*6);
							doc.setReadCount((int)(addValue + step));
							doc.setTitle(item.getTitle());
							
							
							
							ds.add(doc);
							sectionIndex++;
							
						}
						
						// A final copy lets the UI-thread runnable use the list built on this
						// thread.
						final ArrayList<Doc> theDocs = ds;

						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public final void run() {
								loadingHintView.setVisibility(View.INVISIBLE);
								loadingBar.setVisibility(View.INVISIBLE);
								
								// Page holders are rebuilt from scratch, so the old views are
								// discarded on each successful load.
								pages.clear();
								ArrayList<Navigator.DocEntry> entries = dataManager.getWeekInfo().getDocEntries();
								
								int entriesSize = entries.size();
								
								ArrayList<Navigator.DocEntry> nodes = new ArrayList<Navigator.DocEntry>();
								int theSize = theDocs.size();
								
								for(Doc doc : theDocs) {
									View view = LayoutInflater.from(context).inflate(R.layout.weekcalendarpage, null);

									int index = theDocs.indexOf(doc);
									
									//按文档数与相关条目数分配每页的相关条目
									if(theSize > entriesSize) {
										// With more docs than entries, entries wrap around: 5 docs
										// and 3 entries give doc 4 entry 4 % 3 = 1.
										nodes = new ArrayList<Navigator.DocEntry>();
										nodes.add(entries.get(index % entriesSize));
									}
									else if(theSize == entriesSize) {
										// Equal counts give each doc exactly the entry at its own
										// index.
										nodes = new ArrayList<Navigator.DocEntry>();
										nodes.add(entries.get(index));
									}
									else {
										nodes = new ArrayList<Navigator.DocEntry>();
										nodes.add(entries.get(index));

										// With fewer docs, the first extra entries go to the first
										// docs: 2 docs and 5 entries give doc 0 entries 0 and 2,
										// doc 1 entries 1 and 3.
										if(index < (entriesSize - theSize))
											nodes.add(entries.get(theSize + index));
									}
									
									pages.add(new PageHolder(view,doc,nodes));
								
								}
								pageIndexView.setText( 1 + "/" + pages.size());
								adapter.notifyDataSetChanged();
								
							}
						});
					} catch (SQLException loadFinishEx) {
						loadFinishEx.printStackTrace();
						
						// Failure is reported through the handler because the hint views may only
						// be changed on the main thread.
						Message msg = new Message();
						msg.what = 100;
						msg.arg1 = -1;
						handler.sendMessage(msg);
						
						//当前获取数据线程停止。
						loadThread = null;
					}
					
					// Clearing the reference on both the success and the failure path lets a later
					// call start a new load.
					loadThread = null;
				}
			});
			loadThread.start();
		}
	}
	
	private DateChangeReceiver dateChangeReceiver;
	
	private DocWebPage.LoadingListener loadingFinishedListener = new DocWebPage.LoadingListener() {
		
		@Override
		public void onLoadingFinished(DocWebPage web, String url,Object passbackObject) {
			// The passback object is the PageHolder that instantiateItem registered with this web
			// page.
			Message msg = new Message();
			msg.what = 105;
			msg.obj = passbackObject;
			
			((PageHolder)passbackObject).loaded = true;
			
			Handler hd = ((BaseSherlockActivity)context).getHandler();
			if(hd != null) {
				hd.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Binds one inflated page view to its Doc and related entries, and records whether its
	 * template has already loaded.
	 */
	private final class PageHolder {
		View view;
		TextView titleView;
		DocWebPage webPage;
		ImageView imageView;
		Doc doc;
		TextView indexView;
		ArrayList<Navigator.DocEntry> relatedList;
		
		/**
		 * Once true, later calls to instantiateItem refresh the content directly and skip
		 * reloading the template.
		 */
		boolean loaded = false;
		
		PageHolder(View v,Doc doc,ArrayList<Navigator.DocEntry> info) {
			relatedList = info;
			view = v;
			this.doc = doc;
			titleView = (TextView) v.findViewById(R.id.title);
			webPage = (DocWebPage) v.findViewById(R.id.docpage);
			imageView = (ImageView) v.findViewById(R.id.image);
			indexView = (TextView) v.findViewById(R.id.index);
			loaded = false;
		}
		
		/**
		 * Pushes the doc body, the related-entry block and the title into the already-loaded
		 * template.
		 */
		public final void refreshPage() {
			this.webPage.refresh(doc);
			webPage.refreshRelatedBlock(relatedList, null);
			webPage.refreshTitle();
		}
	}
	
	private final class PageAdapter extends PagerAdapter {
		@Override
		public final void destroyItem(View container, int position, Object object) {
			PageHolder view = pages.get(position);
			((ViewPager)container).removeView(view.view);
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			
			PageHolder view = pages.get(position);
			((ViewPager)container).addView(view.view);
			
			// The listener gets this holder as its passback object, which links the finish
			// callback back to this page.
			if(!view.loaded) {
				view.webPage.load("file:///android_asset/tpl/doc/html/3/template.html");
				view.webPage.setOnLoadingFinished(loadingFinishedListener, view);
			}
			else {
				view.refreshPage();
			}

			return view.view;
		}

		@Override
		public final boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // Reporting every item as gone makes notifyDataSetChanged rebuild all pages from the
		    // new holders after a reload.
		    return POSITION_NONE;
		}
		
		@Override
		public final int getCount() {
			// Zero until the load thread's results reach the UI thread, so the pager shows no
			// pages before that.
			return pages.size();
		}
	}

}
