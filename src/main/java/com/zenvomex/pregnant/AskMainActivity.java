/*
 * Hosts a four-page question-and-answer screen: a strip of four tab text views above a ViewPager
 * whose pages come from NavigationHelper, plus a header back image and a badge for new replies.
 * onCreate registers a receiver for the "ask.hasnewreply" broadcast and builds the helper and tab
 * list in initNavi. It then creates the pager adapter, which reads the helper's titles, so
 * initNavi has to run first. Tab clicks and page swipes both end in setNaviTitle, which keeps the
 * highlighted tab in step with the visible page. The badge starts from the application-wide flag,
 * and only a click on the reply tab clears it along with that flag.
 */
package com.zenvomex.pregnant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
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
public class AskMainActivity extends MyActivity{

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_POSITION = "section_number";
	
	// 新回复的广播接收
	private class MyReceiver extends BroadcastReceiver{
		/**
		 * Only the "ask.hasnewreply" action, compared without case, shows the badge, and an intent
		 * with no action is ignored. This path shows the badge but does not set the
		 * application-wide flag.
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

	public static String OPEN_FRAGMENT = "openfragment";
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.ASK.MAIN";
	/**
	 * Builds an intent that carries the start page index under OPEN_FRAGMENT. onCreate reads it
	 * back into defaultIndex and uses 0 when the extra is missing. Indexes follow the order in the
	 * class comment, 0 to 3.
	 */
	public static Intent createIntent(int startIndex){
		Intent it = new Intent(LAUNCH_ACTION);
		it.putExtra(OPEN_FRAGMENT, startIndex);
		return it;
	}
	
	/**
	 * Set to this activity at the start of onCreate. NavigationHelper resolves its strings through
	 * this field when it is constructed, so the helper cannot be built before that assignment.
	 */
	private Context mContext;

	//类似selector功能，选中后改变字体颜色并加粗
	protected ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	/**
	 * The {@link ViewPager} that will display the sections. 页面视图对象
	 */
	protected ViewPager mViewPager;
	
	/**
	 * The {@link SectionsPagerAdapter} that will provide
	 * fragments for each of the sections.
	 */
	protected SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * 导航布局
	 */
	protected LinearLayout pagerTitleLayout;

	/**
	 * 标题
	 */
	protected String[] titles ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.askmain);
        EventTrackAgent.onEvent(mContext, "hy_ask_main");
        
    	// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("ask.hasnewreply");
		// The receiver is created once and reused, so onDestroy passes the same instance to
		// unregisterReceiver.
		if (mListener == null)
			mListener = new MyReceiver();
		this.registerReceiver(mListener, filter);
		
		defaultIndex = this.getIntent().getIntExtra(OPEN_FRAGMENT, 0);
		
		// 头部
		this.initHeader();

		// 导航栏
		this.initNavi();

		// 设置default
        this.setNaviTitle(defaultIndex);
        
        // The adapter constructor reads naviHelper, which initNavi created above. Moving this line
        // before initNavi would throw a NullPointerException.
        mSectionsPagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Only onPageSelected acts. A swipe to the reply page re-highlights the tab, but unlike a
		// click it does not clear the badge.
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
    protected void onDestroy() {
		super.onDestroy();
    	if (mListener != null)
    		this.unregisterReceiver(mListener);
	}
	
	/**
	 * The field initializer runs at construction, so this field holds 0 until onCreate assigns the
	 * extra's value.
	 */
	private int defaultIndex = 0;
	
	/**
	 * 设置头部
	 */
	private void initHeader() {
		TextView tv = (TextView)this.findViewById(R.id.top_title);
		tv.setText(this.getString(R.string.ask_main_title));
		
		// The back image goes through the shared click listener, which matches it by id and
		// finishes the activity.
		ImageView left_image = (ImageView)this.findViewById(R.id.top_left);
		left_image.setImageResource(R.drawable.icon_back);
		left_image.setOnClickListener(mOnClickListener);	
		
		initReplyStatus();
		
	}
	
    /**
     * Sets badge visibility from the application-wide flag. Badge clicks go to the shared
     * listener, which acts only on the four tabs and the back image.
     */
    private void initReplyStatus() {
    	// 是否有新的回复
    	ImageView image = (ImageView)this.findViewById(R.id.hint_new_reply);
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
		// Passing true only shows the badge. Passing false also clears the application-wide flag,
		// so the badge stays hidden the next time the screen is created.
		ImageView image = (ImageView)this.findViewById(R.id.hint_new_reply);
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
		 * The array order is the page order: 0 pregnancy, 1 baby, 2 mine, 3 reply. It matches the
		 * tab views added in initNavi and the click indexes in mOnClickListener. The strings are
		 * resolved once, when the helper is constructed.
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
			// Compares the title with the outer naviHelper's strings. The first three pages get
			// the ask button enabled with a hint, and the mine page uses the baby hint when the
			// user's status is 2. The reply page gets no ask button call. A title that matches
			// nothing leaves the fragment null, which is logged and returned.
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
		// Must follow the assignment of mContext, because the helper's field initializers read
		// strings through it.
		naviHelper = new NavigationHelper();
		
		pagerTitleLayout = (LinearLayout) this.findViewById(R.id.pager_title);
        titles = naviHelper.getTitles();
        
        // Clearing first keeps exactly four entries. The add order must follow the title order so
        // that list index i is page i.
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
	 * For a tab, its list index is both the tab to highlight and the page to show. Clicking index
	 * 3, the reply tab, also hides the badge and clears its flag.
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
			
			if (v.getId() == R.id.top_left){
				AskMainActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the unlock screen is launched each time the app reports it
		// is locked.
		if (PregnantApp.getAppInstance().isLocked()){
			launchActivity(UnlockGesturePasswordActivity.createIntent());
		}
	}


	/**
	 * Called from the adapter's getItem. It resolves the title for index i, then the fragment for
	 * that title, and stores i under ARG_SECTION_POSITION, replacing the fragment's whole argument
	 * bundle.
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
		// This call animates the scroll, unlike the other setCurrentItem calls. The tab highlight
		// then follows through onPageSelected.
		mViewPager.setCurrentItem(pos, true);
	}

	
	/**
	 * The page count and titles come from the helper, so its array decides how many pages exist.
	 * The two overrides only delegate to the base class.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * Replaces the outer titles with the helper's array, the same one initNavi already
		 * assigned. naviHelper must exist by this point.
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
	
	/**
	 * 设置导航子选项标题
	 */
	public void setNaviTitle(int pos){
		
		// 点击了，设置颜色
		for (int i=0; i<textViews.size(); i++){
			// Every tab keeps the mainGray background, and only the tab at pos gets the highlight
			// colour and fake bold. For example, pos 2 highlights the mine tab and resets the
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
}
