/*
 * Pages through 40 week-by-week baby growth pictures in a ViewPager, one fragment per week. The
 * launch intent supplies a starting week, clamped to 1..40, and a picture type. The type is kept
 * in a static field that both the adapter's page count and the static image loader read, so it
 * decides which asset folder the pictures come from. Each page fragment loads its picture from the
 * app's assets through Universal Image Loader and labels it with its week number. When a page is
 * selected, the activity updates the "n/40" counter and asks the current fragment to refresh its
 * views.
 */
package com.zenvomex.pregnant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class PictureActivity extends MyActivity {
	private static final String TAG = PictureActivity.class.getSimpleName();
	public static final int PIC_BABY_GROWTH_0 = 0;
	public static final int PIC_BABY_GROWTH_1 = 1;
	
	/**
	 * Static so that the static showDisplay and the adapter can share it. It holds the type from
	 * the most recent launch, for every instance in the process.
	 */
	private static int mFocusType = 0;
	
	private ViewPager mViewPager;
	private TextView mIndex;
	private LinearLayout mLoadingView;
	private TextView mLoadingHint;
	private ProgressBar mLoadingBar;
	private Display mDisplay;
	private int mWeek = 1;
	private int mToday; 
	
	private MyAdapter mAdapter;
	
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.PICTURE";
	private static final String EXTRAS_TYPE = "type";
	private static final String EXTRAS_WEEK = "week";
	private static final String EXTRAS_TITLE = "title";
	
	/**
	 * Week is 1-based, and onCreate replaces values outside 1..40 with 1. Type selects the picture
	 * set; any other type gives an empty pager.
	 */
	public static Intent createBabyIntent(int week, int type) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(EXTRAS_TYPE, type);
		intent.putExtra(EXTRAS_WEEK, week);
		return intent;
	}
	

    public Handler getHandler() {
        return mHandler;
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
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
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mWeek =intent.getIntExtra(EXTRAS_WEEK, 1);
		// For example, week 0 or 41 becomes 1, so the pager opens on item 0.
		if (mWeek <= 0 || mWeek > 40) {
			mWeek = 1;
		}
		mToday = mWeek;
		mFocusType = intent.getIntExtra(EXTRAS_TYPE, PIC_BABY_GROWTH_0);
		setContentView(R.layout.picture);
		// Asks the fragment manager to pop its top back stack entry, if there is one, before the
		// pager attaches its fragments.
		getSupportFragmentManager().popBackStack();
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		mLoadingHint = (TextView) findViewById(R.id.loading_hint);
		mLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);

		mAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		find_view();
		
		// Items are 0-based, so week 40 selects item 39.
		mViewPager.setCurrentItem(mWeek - 1);
	}
	
	private void find_view(){
		mIndex = (TextView) findViewById(R.id.index);

		mLoadingHint.setVisibility(View.INVISIBLE);
		mLoadingBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only nearby fragments alive and saves the others as state;
	 * getItem creates a fresh fragment whenever the adapter needs one.
	 */
	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getItemPosition(Object object) {  
		    // Returning POSITION_NONE makes the pager drop and recreate every page whenever
		    // notifyDataSetChanged is called.
		    return POSITION_NONE;  
		}
		@Override
		public int getCount() {
			// Both known types have 40 pages, one per week; any other type yields 0 pages.
			if (mFocusType == PIC_BABY_GROWTH_0 || mFocusType == PIC_BABY_GROWTH_1) {
				return 40;
			}
			return 0;
		}
		/**
		 * Before building the page, commits a transaction that removes any fragment tagged
		 * "position" from the activity's fragment manager. The returned fragment carries its
		 * position in its arguments.
		 */
		@Override
		public Fragment getItem(int position) {
			FragmentTransaction trasection = getSupportFragmentManager()
					.beginTransaction();
			if(getSupportFragmentManager().findFragmentByTag("position") == null){
				getSupportFragmentManager().findFragmentByTag("");
			}
			if (getSupportFragmentManager().findFragmentByTag("position") != null) {
				trasection.remove(getSupportFragmentManager()
						.findFragmentByTag("position"));
			}
			trasection
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
			return new MyPagerFragement(position);
		}
	}

	/**
	 * Hides the loading hint and bar, shows the pager, and refreshes the fragment at the current
	 * item. instantiateItem returns the fragment the adapter already holds for that position, or
	 * creates one if needed.
	 */
	private void refresh(){
		mLoadingHint.setVisibility(View.INVISIBLE);
		mLoadingBar.setVisibility(View.INVISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
		int cur = mViewPager.getCurrentItem();
		MyPagerFragement cFrag = (MyPagerFragement) mAdapter.instantiateItem(mViewPager, cur);
		cFrag.refresh(cur);
	}
	
	/**
	 * Public and static with an empty constructor so the framework can recreate it; onCreate then
	 * restores the position from the arguments.
	 */
	public static class MyPagerFragement extends Fragment{
		private View view ;
		private ImageView image;
		private TextView desc;
		private int position = 0;
		
		public MyPagerFragement() {
		}
		
		/**
		 * Also stores the position in the arguments, so a fragment recreated through the empty
		 * constructor gets the same week back.
		 */
		@SuppressLint("ValidFragment")
		public MyPagerFragement(int position ){
			Bundle args = new Bundle();
			args.putInt("position", position);
			setArguments(args);
			this.position = position;
			Log.i(TAG, "Frag:MyPagerFragement:"+position);
		}
		
		/**
		 * Does nothing until onCreateView has built the views. The label uses position + 1, so
		 * position 0 reads as week 1.
		 */
		public void refresh(int position) {
			Log.i(TAG, "Frag:refresh:"+position);
			if (view == null || image == null || desc == null) {
				return;
			}
			view.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			desc.setText(getActivity().getString(R.string.picture_baby_index, position + 1));
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				// The current field value serves as the default when the argument is missing.
				position = getArguments().getInt("position", position);
			}
			Log.i(TAG, "Frag:onCreate:"+position);
			// Clearing view makes the next onCreateView inflate fresh views for this fragment
			// instance.
			view = null;
		}
		
		public View onCreateView(final LayoutInflater layoutInflater,
				ViewGroup viewGroup, Bundle savedInstanceState) {
			// Inflates only once per onCreate; later onCreateView calls reuse the same view and
			// its children.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.picturepage, viewGroup, false);
				desc = (TextView)view.findViewById(R.id.desc);
				image = (ImageView) view.findViewById(R.id.image);
			}
			view.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			showDisplay(image, position);
			desc.setText(getActivity().getString(R.string.picture_baby_index, position+1));
			return view;
		}
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The counter is 1-based, so position 9 shows "10/40". The total of 40 is fixed here
			// and not taken from getCount.
			mIndex.setText((position+1) + "/40");
			refresh();
			Log.i(TAG, "onPageSelected:"+position);
		}
	};
	
	
	/**
	 * Both types use the same options: a placeholder while loading and on failure, memory and disk
	 * caching, and RGB_565 bitmaps at two bytes per pixel. For position 4, type 0 loads
	 * pregnant/5.jpg from assets and type 1 loads pregnant2/5.jpg. Any other type loads nothing.
	 */
	private static void showDisplay(ImageView image, int position){
		
         DisplayImageOptions options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.default_pic_none)
         .showImageOnFail(R.drawable.default_pic_none)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
		if (mFocusType == PIC_BABY_GROWTH_0) {
			String url = ImageDownloader.Scheme.ASSETS.wrap("pregnant/"+(position+1)+".jpg");
			ImageLoader.getInstance().displayImage(url, image, options);
		}
		if (mFocusType == PIC_BABY_GROWTH_1) {
			String url = ImageDownloader.Scheme.ASSETS.wrap("pregnant2/"+(position+1)+".jpg");
			ImageLoader.getInstance().displayImage(url, image, options);
		}
	}
 
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			
		}
	};
}
