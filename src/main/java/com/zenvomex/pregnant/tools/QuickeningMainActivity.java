/*
 * Hosts the fetal-movement tool as a three-page swipe screen with a custom tab row above the
 * pager. NavigationHelper turns string resources into page titles and maps each title to its
 * fragment. SectionsPagerAdapter gets each page through onGetFragmentItem, which also tags the
 * fragment with its position. Tab clicks and page swipes both end in setNaviTitle, so the
 * highlighted tab follows the visible page. The back arrow in the header finishes the activity.
 */
package com.zenvomex.pregnant.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.MyActivity;

import java.util.ArrayList;

public class QuickeningMainActivity extends MyActivity {
	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.tools.quickening";
	private Context mContext; 

	protected LinearLayout pagerTitleLayout;	
	protected ViewPager mViewPager;
	protected SectionsPagerAdapter mSectionsPagerAdapter;
	protected String[] titles;
	protected ArrayList<TextView> textViews = new ArrayList<TextView>();
	protected PagerTitleStrip mPagerTitle;
	private NavigationHelper naviHelper;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_POSITION = "section_number";

	/**
	 * Builds an implicit intent with only the launch action set, so the system resolves the target
	 * from whichever component declares that action.
	 */
	public static Intent createIntent(){
		return new Intent(LAUNCH_ACTION);			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mContext must be set before initNavi, because NavigationHelper's field initializers read
		// string resources through it.
		mContext = this;
		setContentView(R.layout.quickening_activity_swipe);
		initHeader();	
		// initNavi has to run before setNaviTitle, which styles the views it collects, and before
		// the adapter is built, because the adapter's constructor reads titles from naviHelper.
		initNavi();
		setNaviTitle(0);

		// Create the adapter that will return a fragment for each of the three
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);		
		// Only page selection is handled, which keeps the tab row in step with swipes; the scroll
		// callbacks are left empty.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {				
				onPageChanged( arg0 );
			}		
		});
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setCurrentItem(0);	
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only when one has been assigned, so a null mListener skips
		// the call.
		if(mListener != null){
			this.unregisterReceiver(mListener);
		}
	}
	
	private MyReceiver mListener = null;
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	private void initHeader(){	
			

		((TextView)findViewById(R.id.top_title)).setText(getString(R.string.tool_fetalmovement));
		ImageView imageView = (ImageView)findViewById(R.id.top_left);
		imageView.setImageResource(R.drawable.icon_back);
		// This listener also serves the tabs, so onClick tells the back arrow apart by its id.
		imageView.setOnClickListener(mOnClickListener);

	}

	protected void onPageChanged(int position) {		
		setNaviTitle(position);						 
	}

	private void initNavi(){
		naviHelper = new NavigationHelper();
		pagerTitleLayout = (LinearLayout) findViewById( R.id.pager_title);
		titles = naviHelper.getTitles();
		textViews.clear();
		// The order of these adds must match NavigationHelper's title order (history, main,
		// reference), because a tab's list index is used as its pager page index.
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.history));
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.main));
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.reference));		

		for(int i=0; i<textViews.size(); i++){
			textViews.get(i).setOnClickListener( mOnClickListener);
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tab click highlights that tab and moves the pager. If the page changes,
			// onPageSelected then restyles the same tab again. A click on top_left matches no tab
			// and is handled by the switch.
			for(int i=0; i<textViews.size(); i++){
				if( v.equals(textViews.get(i))){
					setNaviTitle(i);
					mViewPager.setCurrentItem(i);
				}
			}
			switch (v.getId()) {
			case R.id.top_left:						
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {	
		super.onResume();
		
	}


	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			// Refreshes the activity's titles array, so naviHelper must already exist when the
			// adapter is created.
			titles = naviHelper.getTitles();
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			return onGetFragmentItem( position);
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return naviHelper.getItemCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {				
			return titles[position];
		}
	}


	/**
	 * Looks up the page's title, then the fragment for that title, and stores the position under
	 * ARG_SECTION_POSITION. For position 1 the title is NAVI_MAIN, so the result is
	 * QuickeningMainFragment's instance with argument 1.
	 */
	public Fragment onGetFragmentItem(int position) {
		String title = naviHelper.getTitle(position);
		Fragment fragment = naviHelper.getFragment(title);
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public void smoothTo(int position) {
		mViewPager.setCurrentItem(position, true);
	}

	/**
	 * Only the tab at pos gets the red_normal background and fake bold text. Every other tab gets
	 * red_navi and normal weight. A pos outside 0..2 leaves no tab highlighted.
	 */
	public void setNaviTitle(int pos){
		for(int i=0; i<textViews.size(); i++){
			if(i==pos){
				textViews.get(i).setBackgroundColor(getResources().getColor(R.color.red_normal));
				textViews.get(i).setTextColor( getResources().getColor(R.color.white));						
				textViews.get(i).getPaint().setFakeBoldText(true); 
			}else{
				textViews.get(i).setBackgroundColor(getResources().getColor(R.color.red_navi));	
				textViews.get(i).setTextColor( getResources().getColor(R.color.white));
				textViews.get(i).getPaint().setFakeBoldText(false); 
			}
		}					
	}	

	public class NavigationHelper{
		public final String NAVI_HISTORY = mContext.getString(R.string.navi_history);
		public final String NAVI_MAIN = mContext.getString(R.string.navi_main);
		public final String NAVI_REFERENCE = mContext.getString(R.string.navi_reference);

		/**
		 * This index order defines the page order and must match the tab views collected in
		 * initNavi.
		 */
		private final String[] titles = new String[]{NAVI_HISTORY, NAVI_MAIN, NAVI_REFERENCE};

		public String[] getTitles(){
			return titles;
		}
		public int getItemCount(){
			return titles.length;
		}
		public String getTitle(int pos){
			return titles[pos];
		}
		/**
		 * Chooses the fragment by comparing the title with each resource string. A title that
		 * matches none yields null after a debug log.
		 */
		public Fragment getFragment(String title){
			Fragment fragment = null;
			if( title.equals(naviHelper.NAVI_HISTORY)){
				fragment = QuickeningHistoryFragment.getFragmentInstance();
			}else if( title.equals(naviHelper.NAVI_MAIN)){				
				fragment = QuickeningMainFragment.getFragmentInstance();
			}else if( title.equals(naviHelper.NAVI_REFERENCE)){
				fragment = QuickeningReferenceFragment.getFragmentInstance();
			}
			
			if(fragment==null){
				LogHelper.LogD("TestData", "fragment is null");
			}
			
			return fragment;
		}	
	}		
}
