/*
 * Shows a four-tab question-and-answer pager as a fragment: a strip of tab text views, a ViewPager
 * filled from NavigationHelper through the child fragment manager, and a badge for new replies.
 * onCreateView inflates the layout, records this fragment in the static instance field and calls
 * initViews. initViews registers the "ask.hasnewreply" receiver on the host activity, sets up the
 * badge and tabs, then builds the adapter, which reads the helper's titles. Tab clicks and swipes
 * both end in setNaviTitle, and only a click on the reply tab clears the badge and the
 * application-wide flag.
 */
package com.zenvomex.pregnant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.fragment.AskNativeBabyFragment;
import com.zenvomex.pregnant.fragment.AskNativeBaseFragment;
import com.zenvomex.pregnant.fragment.AskNativeMineFragment;
import com.zenvomex.pregnant.fragment.AskNativePregnantFragment;
import com.zenvomex.pregnant.fragment.AskNativeReplyFragment;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.ArrayList;

import myprivate.UnlockGesturePasswordActivity;

// 问答主界面
// 0:孕期， 1:宝宝，2:我的，3:回复
public class AskMainFragment extends MyFragment {

	private Context mContext;
	private View mMainView = null;
	/**
	 * Written only in onCreateView and read by getFragmentInstance.
	 */
	public static MyFragment instance;

	public static String OPEN_FRAGMENT = "openfragment";
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.ASK.MAIN";
	public static Intent createIntent(int startIndex){
		Intent it = new Intent(LAUNCH_ACTION);
		it.putExtra(OPEN_FRAGMENT, startIndex);
		return it;
	}

	//类似selector功能，选中后改变字体颜色并加粗
	protected ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	/**
	 * The {@link ViewPager} that will display the sections. 页面视图对象
	 */
	protected ViewPager mViewPager;
	
	protected SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * 导航布局
	 */
	protected LinearLayout pagerTitleLayout;

	/**
	 * 标题
	 */
	protected String[] titles ;



	/**
	 * Returns the fragment whose view was created most recently while it is added, else a new one
	 * (a removed one can't take the other mode's tag). instance is set only in onCreateView.
	 */
	public static MyFragment getFragmentInstance(){
		if (AskMainFragment.instance != null && AskMainFragment.instance.isAdded())
			return AskMainFragment.instance;
		return new AskMainFragment();
	}


	/**
	 * Runs from onCreateView after mMainView is inflated and mContext is set. Every view here is
	 * found through mMainView, and NavigationHelper reads its strings through mContext.
	 */
	private void initViews(){
		// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("ask.hasnewreply");
		if (mListener == null)
			mListener = new MyReceiver();
		// The receiver is registered on the host activity, so onDestroy unregisters it from that
		// activity.
		this.requireActivity().registerReceiver(mListener, filter);
		
		// This fragment always opens on the pregnancy page, index 0.
		defaultIndex = 0;

		// 是否有新的回复
		this.initReplyStatus();

		// 导航栏
		this.initNavi();

		// 设置default
		this.setNaviTitle(defaultIndex);
        
		// Uses the child fragment manager because the pages are nested inside this fragment.
		// initNavi above must already have created naviHelper, which the adapter constructor
		// reads.
		mSectionsPagerAdapter = new SectionsPagerAdapter(this.getChildFragmentManager());


		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) mMainView.findViewById(R.id.pager);
		// Only onPageSelected acts. A swipe to the reply page re-highlights the tab but leaves the
		// badge showing.
		mViewPager.setOnPageChangeListener(new  ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPx) {
			}

		});
		// 设置每页保存的tab数量
		mViewPager.setOffscreenPageLimit(3);

		mViewPager.setAdapter(mSectionsPagerAdapter);

		//切换到指定页
		mViewPager.setCurrentItem(defaultIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be set before initViews, because NavigationHelper's field initializers resolve
		// strings through mContext when initNavi constructs the helper.
		mContext = this.getActivity();
		// Recorded before the view exists, so getFragmentInstance can return this fragment once it
		// is added.
		AskMainFragment.instance = this;
		mMainView = inflater.inflate(R.layout.askmain_fragment, container, false);

		EventTrackAgent.onEvent(mContext, "hy_ask_main");

		this.initViews();
		return mMainView;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
    	if (mListener != null)
			requireActivity().unregisterReceiver(mListener);
	}
	
	private int defaultIndex = 0;

    /**
     * Badge visibility follows the application-wide flag. Clicks on the badge go to the shared
     * listener, which acts only on the four tabs.
     */
    private void initReplyStatus() {
    	// 是否有新的回复
    	ImageView image = (ImageView)mMainView.findViewById(R.id.hint_new_reply);
    	image.setOnClickListener(mOnClickListener);	
    	if (PregnantApp.getAppInstance().needNotifyNewAskReply()){
    		image.setVisibility(View.VISIBLE);
    	}
    	else
    		image.setVisibility(View.INVISIBLE);
    }

	/**
	 * 设置是否有新回复
	 *
	 */
	private void refreshReplyStatus(boolean hasNew){
		// Passing true only shows the badge. Passing false also clears the application-wide flag.
		ImageView image = (ImageView)mMainView.findViewById(R.id.hint_new_reply);
		image.setOnClickListener(mOnClickListener);		
		if (hasNew)
			image.setVisibility(View.VISIBLE);
		else {
			PregnantApp.getAppInstance().setNeedNotifyNewAskReply(false);
			image.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onPageChanged(int pos){
		setNaviTitle(pos);
	}
    
	/**
	 * 导航助手
	 *
	 */
	public class NavigationHelper{
		// 标题
		public final String NAVI_PREGNANT = mContext.getString(R.string.ask_navi_pregnant);  //孕期
		public final String NAVI_BABY = mContext.getString(R.string.ask_navi_baby); //宝宝
		public final String NAVI_MINE = mContext.getString(R.string.ask_navi_mine); //我的
		public final String NAVI_REPLY = mContext.getString(R.string.ask_navi_reply); //回复
		
		/**
		 * Index order is page order: 0 pregnancy, 1 baby, 2 mine, 3 reply, matching the tab list
		 * built in initNavi. The strings are read once, when the helper is constructed.
		 */
		private final String[] titles = new String[]{
			NAVI_PREGNANT,
			NAVI_BABY,
			NAVI_MINE,
			NAVI_REPLY
		};

		public String[] getTitles(){
			return titles;
		}
		
		/**
		 * 得到项目数目
		 * 
		 * @return
		 */
		public int getItemCount() {
			return titles.length;
		}

		/**
		 * 得到项目title
		 * 
		 * @param pos
		 * @return
		 */
		public String getTitle(int pos) {
			// Throws ArrayIndexOutOfBoundsException for a position outside 0 to 3.
			return titles[pos];
		}
		
		/**
		 * 得到某一个fragment
		 *
		 */
		public Fragment getFragment(String title){
			// Matches the title against the outer naviHelper's strings. The first three pages get
			// the ask button enabled with a hint, and the mine page picks the baby hint when the
			// user's status is 2. The reply page gets no ask button call. A title that matches
			// nothing is logged and null is returned.
			MyFragment fragment = null;
			if (title.equals(naviHelper.NAVI_PREGNANT)){
				fragment = AskNativePregnantFragment.getInstance();
				((AskNativeBaseFragment)fragment).setAskBtnEnable(true, getString(R.string.ask_edithint_pregnant));
			}
			else if (title.equals(naviHelper.NAVI_BABY)){
				fragment = AskNativeBabyFragment.getInstance();
				((AskNativeBaseFragment)fragment).setAskBtnEnable(true, getString(R.string.ask_edithint_baby));
			}
				
			else if (title.equals(naviHelper.NAVI_MINE)){
				fragment = AskNativeMineFragment.getInstance();
				// 状态2时使用宝宝的提示
				if (PregnantApp.getUser_2().getStatus() == 2)
					((AskNativeBaseFragment)fragment).setAskBtnEnable(true, getString(R.string.ask_edithint_baby));
				else	
					((AskNativeBaseFragment)fragment).setAskBtnEnable(true, getString(R.string.ask_edithint_pregnant));
			}
			else if (title.equals(naviHelper.NAVI_REPLY)){
				fragment = AskNativeReplyFragment.getInstance();
			}
			
			if (fragment == null)
				LogHelper.LogD("TestData", "fragment is null");
			
			return fragment;
		}
	}
	
	private NavigationHelper naviHelper ;
	
	private void initNavi(){
		naviHelper = new NavigationHelper();
		
		pagerTitleLayout = (LinearLayout) mMainView.findViewById(R.id.pager_title);
        titles = naviHelper.getTitles();
        
        // Clearing before adding keeps exactly four entries. The add order must follow the title
        // order so that list index i is page i.
        textViews.clear();
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.navi_pregnant));
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.navi_baby));
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.navi_mine));
		textViews.add((TextView)pagerTitleLayout.findViewById(R.id.navi_reply));

		for (int i=0; i<textViews.size(); i++){
			textViews.get(i).setOnClickListener(mOnClickListener);
		}
		
    	// 是否已经有新的回复
    	if (PregnantApp.getAppInstance().needNotifyNewAskReply())
    		refreshReplyStatus(true);
	}
	
	
	private MyReceiver mListener = null;

	/**
	 * The clicked tab's list index selects both the highlight and the page. Index 3, the reply
	 * tab, also hides the badge and clears its flag.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// 切换到点击的页
			for (int i=0; i<textViews.size(); i++){
				if (v.equals(textViews.get(i))){
					setNaviTitle(i);
					mViewPager.setCurrentItem(i);
					if (i == 3)
						refreshReplyStatus(false);
				}
			}
			
			v.getId();
			
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume of this fragment, so the unlock screen is launched each time the
		// app reports it is locked.
		if (PregnantApp.getAppInstance().isLocked()){
			launchActivity(UnlockGesturePasswordActivity.createIntent());
		}
	}


	/**
	 * Called from getItem. It resolves the title and fragment for index i, then stores i under
	 * ARG_SECTION_POSITION, replacing any earlier argument bundle.
	 */
	public Fragment onGetFragmentItem(int i) {
		Fragment fragment;
		String title = naviHelper.getTitle(i);
		fragment = naviHelper.getFragment(title);

		// 通过Bundle传递位置参数
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_POSITION,  i );
		fragment.setArguments(args);
		
		// 返回一个fragment
		return fragment;
	}

	/**
	 * 平滑滚动到指定页
	 * 
	 * @param pos
	 */
	public void smoothTo(int pos) {
		// This call animates the page change. onPageSelected then updates the tab highlight.
		mViewPager.setCurrentItem(pos, true);
	}

	
	/**
	 * FragmentPagerAdapter keeps each page fragment in the child manager once it is made and only
	 * detaches its view. As a result, getItem runs once per index while that manager holds the
	 * fragment.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * Overwrites the outer titles with the helper's array, which initNavi already assigned.
		 * naviHelper must exist first.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			// 导航标题
			titles = naviHelper.getTitles();
		}

		@Override
		public Fragment getItem(int position) {
			// 响应生成一个Fragment，从0开始
			Fragment fragment = onGetFragmentItem(position);
			return fragment;
		}

		@Override
		public int getCount() {
			return naviHelper.getItemCount();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}
	

	public void setNaviTitle(int pos){

		// 点击了，设置颜色
		for (int i=0; i<textViews.size(); i++){
			// Each tab keeps the mainGray background, and only the tab at pos gets the highlight
			// colour and fake bold. For example, pos 0 highlights the pregnancy tab and resets the
			// other three. A pos outside 0 to 3 leaves all four plain.
			if (i == pos){
				textViews.get(i).setBackgroundColor(this.getResources().getColor(R.color.mainGray));
				textViews.get(i).setTextColor(this.getResources().getColor(R.color.grade_star_color));
				textViews.get(i).getPaint().setFakeBoldText(true); //设置加粗
			}
			else{
				textViews.get(i).setBackgroundColor(this.getResources().getColor(R.color.mainGray));
				textViews.get(i).setTextColor(this.getResources().getColor(R.color.dimgray));
				textViews.get(i).getPaint().setFakeBoldText(false); //取消加粗
			}
		}
	}
	
	// 新回复的广播接收
	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Shows the badge for the "ask.hasnewreply" action, compared without case, and ignores
		 * intents with no action. refreshReplyStatus looks up the badge through mMainView, which
		 * exists once onCreateView has run.
		 */
		@Override
		public void onReceive(Context ctx, Intent it){
			String action = it.getAction();
			if (action == null)
				return;
			if (action.equalsIgnoreCase("ask.hasnewreply"))
				refreshReplyStatus(true);
		}
	}// class MyReceiver


	/**
	 * Key under which onGetFragmentItem stores each page's index in that page's arguments.
	 */
	public static final String ARG_SECTION_POSITION = "section_number";

}
