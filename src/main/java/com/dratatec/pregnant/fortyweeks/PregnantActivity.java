/*
 * Runs the main pregnancy screen, built from three parts: a ViewPager with one page per week, a
 * countdown header fragment and a two-level side menu. All three read the shared app object's week
 * catalog and pregnancy info. initSettings registers a broadcast receiver, sets up the action bar,
 * adds the menu and countdown fragments, and points the pager at the current week. Date and
 * expected-date broadcasts become message 106 on handler2, which refreshes the app data and then
 * rebuilds the pages and countdown through refreshWeek. Each week page flips between a main panel
 * and a summary panel using a shared pair of static 3D flip animations.
 */
package com.dratatec.pregnant.fortyweeks;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.umeng.analytics.MobclickAgent;

import util.DateFormatter;

import data.PregnancyInfo;
import data.PregnancyTip;
import data.Navigator;
import data.WeekCatalog;
import data.WeekDateRange;
import data.ResourceEntry;
import data.WeekSource;
import data.WeekInfo;

import java.util.ArrayList;
import java.util.HashMap;

import pregnant.PregnantApp;

import record.FetalMovementRecordActivity;
import record.NoteActivity;
import record.PhysiqueRecordActivity;
import record.ScheduleRecordActivity;

import ui.MyListView;
import ui.MyTextView;
import ui.base.ActivityLauncher;
import ui.base.PregnantBaseActivity;

/**
 * The annotation silences the ValidFragment lint check for the fragment classes nested below,
 * which take their state from the hosting PregnantActivity and its static app.
 */
@SuppressLint("ValidFragment")
public class PregnantActivity extends PregnantBaseActivity implements ActionBarSherlock.OnCreatePanelMenuListener {
	/**
	 * Assigned in initSettings, which puts a new MenuFragment into R.id.menu_frame through
	 * ft.replace each time it runs.
	 */
	MenuFragment menuFragment;
	/**
	 * Holds either the fragment already attached at R.id.countdown or a newly added one. handler2,
	 * onResume and refreshWeek all call into it, so it is set in initSettings before any of them
	 * can run.
	 */
	CountDownFragment countDownFragment;
	
	private ViewPager weekPager;
	/**
	 * Week catalog taken from the app in initSettings. Its week count sets how many pages the
	 * pager has.
	 */
	private WeekCatalog pregnancyData;
	private WeekPagerAdapter weekPagerAdapter;
	private static final String TAG=PregnantActivity.class.getSimpleName();
	/**
	 * Created lazily in initSettings. onDestroy checks it for null before unregistering, so an
	 * activity that never registered it is skipped.
	 */
	private DateChangeReceiver dateReceiver = null;

	private final class DateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=null;		
			action = intent.getAction();
			// Expected-date changes and system date changes both post message 106. The refresh
			// then runs later from handler2's queue instead of inside onReceive.
			if(action!=null) {
				if(action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")) {
					Message msg = new Message();
					msg.what = 106;
					PregnantActivity.this.handler2.sendMessage(msg);
					return ;
				} else if(action!=null&&action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)) {
					Message msg = new Message();
					msg.what = 106;
					PregnantActivity.this.handler2.sendMessage(msg);
					return ;
				} else if(action!=null&&action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED")) {
					// A version-downloaded broadcast goes straight to the base activity's
					// installApk, with no message posted.
					PregnantActivity.this.installApk(PregnantActivity.this.context);
					return ;
				}
			}
			
		}
	}

	/**
	 * Only logs and returns false, so it never consumes a touch event.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG, "ViewPager:onTouch():");
			return false;
		}
	};
    /**
     * FragmentStatePagerAdapter keeps the saved state of off-screen pages and asks getItem for
     * fresh fragments when they are needed again.
     */
    private final class WeekPagerAdapter extends FragmentStatePagerAdapter {
    	public WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // One page per week in the catalog.
            return pregnancyData.getWeekCount();
        }
        @Override
        public Fragment getItem(int position) {
        	// Before returning a new page, a separate transaction removes any fragment tagged
        	// "position". commitAllowingStateLoss lets this commit go through even after the
        	// activity's state has been saved.
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();     
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            
        	Fragment prev=getSupportFragmentManager().findFragmentByTag("position");	
        	if(prev==null)
        		getSupportFragmentManager().findFragmentByTag("");	
        	prev = getSupportFragmentManager().findFragmentByTag("position");		
        	if(prev!=null)
        		ft.remove(prev);
        	ft.commitAllowingStateLoss();
        	
        	// position is the zero-based week index. The new page reads it back from its arguments
        	// in onCreate.
        	return WeekPagerFragment.newInstance(position);
        }
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild all live
			// pages. This is how refreshWeek pushes new dates into pages that are already on
			// screen.
			return POSITION_NONE;
		}
    }      
    
    /**
     * Lists the WeekInfo entries of one WeekSource. A view-holder tag lets recycled rows skip
     * findViewById.
     */
    private static final class WeekListAdapter extends BaseAdapter {
    	WeekSource weeks;
    	public WeekListAdapter(WeekSource wr) {
    		this.weeks=wr;
    	}
    	
    	private final class WeekViewHolder {
    		TextView titleView;
    		TextView indexView;
    	}
    	
		@Override
		public int getCount() {
			return weeks.size();
		}

		@Override
		public Object getItem(int position) {
	    	return weeks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	WeekInfo weekData=(WeekInfo) getItem(position);
			WeekViewHolder holder;
	    	// A null convertView is inflated and given its holder as a tag. Any recycled view is
	    	// expected to already carry that tag from an earlier pass here.
	    	if(convertView == null) {
	    		holder = new WeekViewHolder();
	    		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weekitem, null);
	    		holder.titleView = (TextView)convertView.findViewById(R.id.title);
	    		holder.indexView = (TextView)convertView.findViewById(R.id.index);
	    		convertView.setTag(holder);
	    	} else {
	    		holder = (WeekViewHolder) convertView.getTag();
	    	}
	    	holder.titleView.setText(weekData.getTitle());
	    	// Concatenating with an empty string turns the int into text. Passing the bare int to
	    	// setText would be read as a string resource id.
	    	holder.indexView.setText(""+weekData.getNumber());
	    	// only the first four rows get a corner background
	    	int indexBg=R.color.yellow;
	    	switch(position) {
	    	case 0: 
	    		indexBg = R.drawable.corner_index_tl;
	    		break;
	    	case 1:
	    		indexBg =R.drawable.corner_index1;
	    		break;
	    	case 2:
	    		indexBg =R.drawable.corner_index2;
	    		break;
	    	case 3:
	    		indexBg =R.drawable.corner_index_bl;
	    		break;
	    	default:
	    		break;
	    	}
    		// The background is set on every bind. A recycled row that had a corner drawable at
    		// positions 0 to 3 therefore goes back to plain yellow when reused at position 4 or
    		// later.
    		holder.indexView.setBackgroundResource(indexBg);
    		
	    	return convertView;    		
		}
    }

    /**
     * Runs on the thread that created the activity. DateChangeReceiver posts message 106 here.
     */
    Handler handler2=new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);         	
         	switch (msg.what) {
         	case 101:
         	case 105:
         		// Messages 101 and 105 act only when arg1 is 1; any other arg1 is ignored.
         		if(msg.arg1!=1) {
         			return ;
         		}
         		//end CountDownFragment
         		CountDownFragment countF = countDownFragment;
         		// Both branches end with the expected-date hint visible. Only the ended-countdown
         		// branch also drops the countdown fragment's countThread reference.
         		if(!PregnantApp.isCountDownEnded()) {
         			if(!countF.expectedDateHintView.isShown()) {
         				countF.expectedDateHintView.setVisibility(View.VISIBLE);
         			}
         		} else {
         			countF.expectedDateHintView.setVisibility(View.VISIBLE);
         			countF.countThread=null;
         		}
         		break;
         	// The app data is refreshed first so that refreshWeek and the countdown redraw from
         	// the new values rather than the old ones.
         	case 106:
         		//refresh WeekFragment
         		PregnantActivity.app.refresh();
         		refreshWeek();
         		break;
         	}
    	}
    };

	/**
	 * Header panel showing today's date, the expected date, the current week and day, and a day
	 * counter. Its texts are filled from the static app's pregnancy info.
	 */
	public static class CountDownFragment extends SherlockDialogFragment {
		View rootView;
		TextView weekIndexView;
		TextView todayView;
		TextView expectedDateView;
		TextView expectedDateHintView;
		TextView pregnantDaysView;
		TextView pregnantDateHintView;
		LinearLayout expectedPanel;
		LinearLayout countPanel;

		Thread countThread=null;
		boolean running=false;
		
		public CountDownFragment() {
			countThread=null;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();

			countThread=null;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The root view is inflated once and kept across onCreateView calls. refreshViews runs
			// on every call so the texts always match the current pregnancy info.
			if(rootView==null) {
				rootView = inflater.inflate(R.layout.countdown, container, false);
				
				weekIndexView=(TextView)rootView.findViewById(R.id.week_index);			
				expectedDateView=(TextView)rootView.findViewById(R.id.expected_date);
				expectedPanel=(LinearLayout)rootView.findViewById(R.id.expected_pannel);
				countPanel=(LinearLayout)rootView.findViewById(R.id.count_pannel);
				
				expectedDateHintView=(TextView)rootView.findViewById(R.id.expected_date_hint);
				pregnantDateHintView=(TextView)rootView.findViewById(R.id.pregnant_date_hint);
				todayView=(TextView)rootView.findViewById(R.id.today);
				pregnantDaysView=(TextView)rootView.findViewById(R.id.pregnant_days);		
			} 
			refreshViews(getActivity());
			return rootView;
		}
		
        /**
         * Casts the clicked view's context to both ActivityLauncher and PregnantActivity, so these
         * views must live inside a PregnantActivity.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context=view.getContext();
				ActivityLauncher activity=(ActivityLauncher)view.getContext();
				PregnantApp app=((PregnantActivity)context).getApp();
				switch(view.getId()) {		
				case R.id.expected_pannel:
			    	activity.launchActivity(context, ExpectedDateActivity.createIntent());
					break;
				case R.id.count_pannel:
			    	PregnancyInfo pinfo=app.getPregnancyInfo();
					// Daily pages count from 1: with 41 pregnant days this opens day 42.
					activity.launchActivity(context, DailyActivity.createIntent((int)pinfo.getPregnantDays() +1));
					break;
				}
			}
        };
        
        /**
         * Reads the pregnancy info from the outer class's static app and rewrites every text in
         * the panel. The outer activity's onResume and refreshWeek call it again after the data
         * changes.
         */
        public final void refreshViews(Context context) {
        	PregnancyInfo pinfo=app.getPregnancyInfo();
        	
        	DateFormatter df=new DateFormatter(pinfo.getExpectedDate());
        	// The month is shifted by one before formatting, so the formatter's month is treated
        	// as zero-based.
        	expectedDateView.setText(context.getString(R.string.YY_MM_DD, df.getYear(),df.getMonth()+1,df.getDay()));
        	
        	// A day-of-week of 1 shows the simple week text. Any other value passes the week and
        	// getDayOfWeek()-1 to the detail text: a day-of-week of 4 passes 3. Values above 7
        	// take the detail form as well.
        	if(pinfo.getDayOfWeek()<=7) {
	        	if(pinfo.getDayOfWeek()-1==0) {
	        		weekIndexView.setText(context.getString(R.string.week_simple_count, pinfo.getWeekIndex()));
	        	} else {
	        		weekIndexView.setText(context.getString(R.string.week_detail_count, pinfo.getWeekIndex(), pinfo.getDayOfWeek()-1));
	        	}
        	} else {
        		weekIndexView.setText(context.getString(R.string.week_detail_count, pinfo.getWeekIndex(), pinfo.getDayOfWeek() -1));
        	}
        	
        	expectedDateHintView.setText(context.getString(R.string.expected_date_hint));
        	// Up to 180 pregnant days, the counter shows elapsed days one-based, so 100 shows as
        	// 101. After that it shows the absolute remaining days, so -3 shows as 3.
        	if(pinfo.getPregnantDays()<=180) {
        		pregnantDaysView.setText(context.getString(R.string.day_index_2, pinfo.getPregnantDays()+1));
        		pregnantDateHintView.setText(context.getString(R.string.pregnanted_date_hint));
        	} else {
        		pregnantDateHintView.setText(context.getString(R.string.pregnant_date_title));
            	pregnantDaysView.setText(context.getString(R.string.day_index, Math.abs(pinfo.getRemainingDays())));
        	}
        	// setOnClickListener replaces any earlier listener, so attaching on every refresh does
        	// not stack listeners.
        	countPanel.setOnClickListener(clickListener);
        	expectedPanel.setOnClickListener(clickListener);
        	pregnantDaysView.setOnClickListener(clickListener);
        	todayView.setText(DateFormatter.format(pinfo.getToday()));
        }
	}
	
	/**
	 * One pager page for a single week. It has a header with the week's dates, a baby panel that
	 * flips to a summary panel, and a list of that week's entries.
	 */
	public static class WeekPagerFragment extends SherlockListFragment {
		int weekIndex;
		View rootView;
		TextView weekTitleView;
		TextView weekTimeView;
		TextView weekIndexView;
		ImageView dailyPithView;
		LinearLayout topPanel;
		FrameLayout clickPanel;
		LinearLayout mainPanel;
		LinearLayout subPanel;
		LinearLayout subTopPanel;
		WeekListAdapter childAdapter;
		WeekSource weekSource;
		
		ImageView babyIconView;
		TextView babyWeekTitleView;
		TextView babyDescView;
		MyTextView babySummaryView;
		TextView babyWeekView;
		TextView babyTimeView;
		
		/**
		 * Besides storing the week index under "position", this rebuilds the two static flip
		 * animations. Every page therefore shares the most recently created pair.
		 */
		public static WeekPagerFragment newInstance(int position) {
	        WeekPagerFragment f = new WeekPagerFragment();
	        Bundle args = new Bundle();
	        args.putInt("position", position);
	        f.setArguments(args);
	        flipOutAnimation=new FlipAnimation();
	        // Side 0 is the turning-away half of the flip; side 1 below is the turning-in half.
	        // See applyTransformation.
	        flipOutAnimation.side = 0;
	        flipOutAnimation.setFillAfter(true);
	        flipOutAnimation.setFillEnabled(true);
	        flipInAnimation=new FlipAnimation();
	        flipInAnimation.side = 1;
	        flipInAnimation.setFillAfter(true);
	        flipOutAnimation.setFillEnabled(true);
	        
	        return f;
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the page falls back to week index 1.
			weekIndex = getArguments() != null ? getArguments().getInt("position") : 1;
			rootView=null;
			// The cast requires the hosting activity to be a PregnantActivity.
			WeekCatalog weekNew = ((PregnantActivity)getActivity()).getApp().getWeekCatalog();
			weekSource= weekNew.getWeek(weekIndex);
			
			childAdapter=new WeekListAdapter(weekSource);
			Log.i(TAG, "WeekFragment:"+weekIndex);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Context context=getActivity();
			PregnantActivity act=(PregnantActivity)context;
			PregnancyInfo pinfo=act.getApp().getPregnancyInfo();
			
			// Views are looked up only on first inflation. Later calls reuse them, and the code
			// below rebinds all their texts.
			if(rootView==null) {
				rootView=inflater.inflate(R.layout.weekflow, container, false);	
				((TextView)rootView.findViewById(R.id.week_title)).setText("Fragment #" + weekIndex);
				weekTitleView=(TextView)rootView.findViewById(R.id.week_title);
				weekTimeView=(TextView)rootView.findViewById(R.id.week_time);
				weekIndexView=(TextView)rootView.findViewById(R.id.week_index);
				topPanel=(LinearLayout)rootView.findViewById(R.id.week_top_panel);
				clickPanel=(FrameLayout)rootView.findViewById(R.id.week_click_panel);
				dailyPithView=(ImageView)rootView.findViewById(R.id.daily_pith);		
				mainPanel=(LinearLayout)rootView.findViewById(R.id.main_panel);
				subPanel=(LinearLayout)rootView.findViewById(R.id.sub_panel);
				
				babyIconView=(ImageView)rootView.findViewById(R.id.baby_icon);
				babyWeekTitleView=(TextView)rootView.findViewById(R.id.baby_week_title);
				babyDescView=(TextView)rootView.findViewById(R.id.baby_desc);
				babyWeekView=(TextView)rootView.findViewById(R.id.baby_week);
				babyTimeView=(TextView)rootView.findViewById(R.id.baby_time);
				babySummaryView=(MyTextView)rootView.findViewById(R.id.baby_summary);
				subTopPanel=(LinearLayout)rootView.findViewById(R.id.sub_top_panel);				
			}
			Log.i(TAG, "onCreateView:"+weekIndex);
			if(weekSource.getWeek()==pinfo.getWeekIndex()) {
				pinfo.getDayOfWeek();
			}
			// Week indexes are zero-based internally and shown one-based: getWeek() 0 is displayed
			// as week 1, and the tip is looked up for week 1.
			weekIndexView.setText(context.getString(R.string.week_simple_index, weekSource.getWeek()+1));
			PregnancyTip tip=PregnancyTip.forWeek(weekSource.getWeek()+1);
			// The date range is looked up by the page's weekIndex and is shown both in the header
			// and on the baby panel.
			WeekDateRange dataRange=pinfo.getWeekRange(weekIndex);
			weekTimeView.setText(context.getString(R.string.week_time_stay, dataRange.getStart().toDisplayString(), dataRange.getEnd().toDisplayString()));
			weekTitleView.setText(weekSource.getTitle());
			babyWeekTitleView.setText(weekSource.getTitle());
	        // Picks one of three styles. The current week shows the daily button, corner_top_2
	        // backgrounds and grey description text. Later weeks use corner_top with
	        // grade_star_color text. Earlier weeks use corner_top_3 with white text.
	        if(weekSource.getWeek()==pinfo.getWeekIndex()) {
	        	dailyPithView.setVisibility(View.VISIBLE);
	        	// The tag carries the week's WeekSource. The click handler for daily_pith uses the
	        	// pregnant-day count rather than this tag to choose the page.
	        	dailyPithView.setTag(weekSource);
	        	dailyPithView.setOnClickListener(clickListener);
	        	topPanel.setBackgroundResource(R.drawable.corner_top_2);
	        	subTopPanel.setBackgroundResource(R.drawable.corner_top_2);	        	
	        	// Every use of tip is null-checked. A week with no tip keeps whatever description
	        	// and summary the views already held, and its summary gets no click listener.
	        	if(tip!=null) babyDescView.setText(tip.getDescription(context));
	        	babyDescView.setTextColor(0xffcccccc);
	        } else if (weekSource.getWeek()>pinfo.getWeekIndex()) {
	        	dailyPithView.setVisibility(View.INVISIBLE);
	        	topPanel.setBackgroundResource(R.drawable.corner_top);
	        	subTopPanel.setBackgroundResource(R.drawable.corner_top);	        	
	        	if(tip!=null) babyDescView.setText(tip.getDescription(context));
	        	babyDescView.setTextColor(getResources().getColor(R.color.grade_star_color));
	        } else {
	        	dailyPithView.setVisibility(View.INVISIBLE);	        	
	        	topPanel.setBackgroundResource(R.drawable.corner_top_3);
	        	subTopPanel.setBackgroundResource(R.drawable.corner_top_3);	        	
	        	if(tip!=null) babyDescView.setText(tip.getDescription(context));
	        	babyDescView.setTextColor(0xffffffff);
	        }
	        clickPanel.setOnClickListener(clickListener);
	        subPanel.setOnClickListener(clickListener);
	        babyIconView.setOnClickListener(clickListener);
	        if(tip!=null) babySummaryView.setOnClickListener(clickListener);
	        // Index 0 selects the first bitmap the week source offers for this page.
	        Bitmap bitmap=weekSource.getBitmap(context, 0);
	        babyIconView.setImageBitmap(bitmap);
			if(tip!=null) {
				// The summary is prefixed with the blank_space_fill string.
				// ScrollingMovementMethod lets long text scroll inside the view instead of being
				// cut off.
				babySummaryView.setText(context.getString(R.string.blank_space_fill)+tip.getSummary());
				babySummaryView.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
        	babyWeekView.setText(context.getString(R.string.week_simple_index, weekSource.getWeek()+1));
			babyTimeView.setText(context.getString(R.string.week_time_stay, dataRange.getStart().toDisplayString(), dataRange.getEnd().toDisplayString()));
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);		
			Log.i(TAG, "onActivityCreated:"+weekIndex);
			PregnantActivity act=((PregnantActivity)getActivity());
			WeekCatalog weekNew = act.getApp().getWeekCatalog();
			if(weekSource==null) {
				weekSource= weekNew.getWeek(0);
				setListAdapter(new WeekListAdapter(weekSource));
			} else {
				setListAdapter(new WeekListAdapter(weekSource));
			}
		}
		
		@Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	        Log.i(TAG, "FragmentList clicked: " + id);
	        // The list position indexes weekSource directly, which matches the WeekListAdapter
	        // built over the same source.
	        WeekInfo weekData = weekSource.get(position);
	        PregnantActivity act=((PregnantActivity)getActivity());
			WeekCatalog weekNew = act.getApp().getWeekCatalog();
	        weekNew.open(getActivity(), weekData);
	    }
		
		/**
		 * Shared by all pages and rebuilt by each newInstance call. animateSwap attaches this
		 * fragment's listeners to them just before starting them.
		 */
		static FlipAnimation flipOutAnimation;
		static FlipAnimation flipInAnimation;
		View contentView=null;
		View expandedView=null;
		
		/**
		 * A 3D turn about the vertical axis, drawn with a graphics Camera. side selects which half
		 * of the turn this instance shows.
		 */
		static final class FlipAnimation extends Animation {
			Camera camera = new Camera(); 
			int centerX;
			int centerY;
			int side = 0;
		 
			public FlipAnimation() {
				// Empty constructor
			}
		 
			@Override
			public void initialize(int width, int height, int parentWidth, int parentHeight) {	
				super.initialize(width,height,parentWidth,parentHeight); 
		 
				// The centre can only be known once the view's size is passed in here, so it is
				// computed in initialize rather than in the constructor.
				centerX = width / 2;
				String msg = "initialize:"+height;
				centerY = height /2;
				// Each flip takes 800 ms at constant speed and keeps its final frame, so the
				// turned-away view stays edge-on after it ends.
				setDuration(800);
				setFillAfter(true);
				setInterpolator( new LinearInterpolator() );
			}
		 
			@Override
			protected void applyTransformation(float time, Transformation transformation) {
				final Matrix matrix = transformation.getMatrix();
				camera.save();
				// side 0 turns away during the first half, side 1 turns in during the second half
				if(side==0) { 
					// Side 0 turns from 0 to 90 degrees during the first half, then holds edge-on.
					// At time 0.25 it is at 45 degrees; from 0.5 onward it stays at 90.
					if(time <= 0.5) {
						camera.rotateY((float)time*2 * 90.0f);
					} else {
						camera.rotateY(90.0f);
					}
				} else if(side==1) {
					// Side 1 holds edge-on at 270 degrees for the first half, then turns on to
					// 360. At time 0.75 this is 270 + 0.25*180 = 315; at time 1 it reaches 360,
					// face-on.
					if(time >= 0.5) {
						camera.rotateY((float)(270+(time - 0.5)*90*2));
					} else {
						camera.rotateY(270.0f);
					}
				}
				camera.getMatrix( matrix );
				camera.restore();
				// Shifting by minus the centre before the rotation and back by the centre after
				// makes the camera turn about the view's middle instead of its top-left corner.
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
			}
		}
		 
		/**
		 * Runs both halves of the flip at the same time. The outgoing view vanishes edge-on at the
		 * midpoint, just as the incoming view starts turning in.
		 */
		private synchronized void animateSwap(View viewOut, View viewIn) {
			if(viewOut==null||viewIn==null) {
				return ;
			}
			// Remembered so that flipInListener can bring the incoming view to the front once it
			// has finished turning in.
			expandedView=viewIn;
			flipOutAnimation.setAnimationListener(flipOutListener);
		 
			flipInAnimation.setAnimationListener(flipInListener);
			// Flipping toward the summary panel records a "hy_weeksummary" event with the week
			// index through MobclickAgent.
			if(viewIn==subPanel) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("week", ""+weekIndex);
				MobclickAgent.onEvent(viewOut.getContext(), "hy_weeksummary", map);
			}
			viewOut.startAnimation(flipOutAnimation);		 
			viewIn.startAnimation(flipInAnimation);			
		}
		 
		 
		/**
		 * Listener for flip out animation 
		 */
		private Animation.AnimationListener flipOutListener = new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}
		 
			public void onAnimationRepeat(Animation animation) {
			}
		 
			public void onAnimationStart(Animation animation) {
				// Empty stub
			}
		};
		 
		 
		/**
		 * Listener for flip in animation 
		 */
		private Animation.AnimationListener flipInListener = new Animation.AnimationListener() {
			// Raises the view that just turned in above its sibling in the shared frame.
			public void onAnimationEnd(Animation animation) {
				expandedView.bringToFront();
			}
		 
			public void onAnimationRepeat(Animation animation) {
				// Empty stub
			}
		 
			public void onAnimationStart(Animation animation) {
				// Empty stub
			}
		};
		
	    /**
	     * Dispatches clicks by view id. Summary clicks flip back, the icon opens pictures, the top
	     * panel flips to the summary, and the daily button opens today's page.
	     */
	    private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context=view.getContext();
				PregnantActivity act=((PregnantActivity)view.getContext());
				PregnancyInfo pinfo=act.getApp().getPregnancyInfo();
				ActivityLauncher activity=(ActivityLauncher)view.getContext();
				switch(view.getId()) {			
				case R.id.sub_panel:
				case R.id.baby_summary:
					// Clicks on the summary side flip it away and bring the main panel back.
					animateSwap(subPanel,mainPanel);
					break;
				case R.id.baby_icon:
					// The picture screen is passed the one-based week number, so week index 0
					// opens week 1.
					Intent intent=PictureActivity.createIntent(weekIndex+1, 0);
					activity.launchActivity(context, intent);
					break;
				case R.id.week_click_panel:
					// Nothing flips unless app.isFlipEnabled() is true. The summary panel's layout
					// height is set to the main panel's current height so both faces are the same
					// size. The two panels' visibilities are swapped only when those heights
					// differed.
					int height=mainPanel.getHeight();
					if(PregnantActivity.app.isFlipEnabled()) {
						FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) subPanel.getLayoutParams();
						if(params.height!=height) {
							params.height=height;
							mainPanel.setVisibility(View.INVISIBLE);
							subPanel.setVisibility(View.VISIBLE);
						}
						animateSwap(mainPanel,subPanel);
					}
					break;
				case R.id.daily_pith:	
					view.getTag();
					// Opens the daily page for pregnantDays+1, the same day the countdown panel
					// opens.
					activity.launchActivity(context, DailyActivity.createIntent((int)pinfo.getPregnantDays()+1));
					break;
				default:
					break;
				}
			}
	    };
	}

	/**
	 * Two-column menu. The left father list holds the sections; showChildren fills the right child
	 * list for the selected section, or launches a screen directly for sections that have no
	 * children.
	 */
	public static class MenuFragment extends SherlockFragment {
		private final class MenuFatherItem {
			private String title;
			private int type;
			private int iconRes;
			
			/**
			 * iconResId is stored here, but the father rows drawn by MenuFatherAdapter show only
			 * the title and a coloured badge.
			 */
			MenuFatherItem(int type, String title, int iconResId) {
				this.type=type;
				this.title=title;		
				this.iconRes=iconResId;
			}
			
			public String getTitle() {
				return title;
			}
			
			public int getType() {
				return type;
			}
		}
		
		/**
		 * Each child row carries one target. open() checks them in order: resource, action string,
		 * Intent, and finally the toolType handed to Navigator.
		 */
		private final class MenuChildItem {
			private String intentAction="";
			private int toolType=-1;
			private String title="";
			private Intent intent=null;
			
			private ResourceEntry resource=null;
			
			/**
			 * intentAction is left empty so that open() falls through to Navigator.open with this
			 * type.
			 */
			MenuChildItem(int type, String title) {
				intentAction="";
				toolType=type;
				this.title=title;		
			}
			
			MenuChildItem(String action, String title) {
				intentAction=action;
				this.title=title;		
			}
			
			MenuChildItem(Intent intent, String title) {
				this.title=title;		
				this.intent=intent;
			}
			
			MenuChildItem(ResourceEntry resource) {
				this.resource=resource;		
				this.title=resource.getTitle();
			}
			
			public String getTitle() {
				return title;
			}
			
			/**
			 * Uses the fragment's host and context fields, which onCreateView and showChildren
			 * set. Items therefore should only be opened after the fragment's view exists.
			 */
			public void open() {
				if(resource!=null) {
					Intent intent = ResourceViewActivity.intentFor(ResourceEntry.getId(resource));
					host.launchActivity(context, intent);
				} else if(intentAction.length()>0) {
					Intent intent=new Intent(intentAction);
					host.launchActivity(context, intent);
				} else if(intent!=null) {
					host.launchActivity(context, intent);
				} else {
					Navigator.open(context, toolType);
				}
			}
		}
		
        /**
         * host, context and app are refreshed from the root view's context in onCreateView, and
         * host again in showChildren.
         */
        ActivityLauncher host;
        Context context;
        PregnantApp app;
        private View rootView;

		/**
		 * Binds childItems into rows, inflating only when there is no view to recycle.
		 */
		public final class MenuChildAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return childItems.size();
			}

			@Override
			public Object getItem(int position) {
				return childItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuChildItem item=(MenuChildItem) getItem(position);
				View view = null;
				if(convertView==null) {
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_child_item, null);
				} else {
					view = convertView;
				}
				((TextView)view.findViewById(R.id.childTitle)).setText(item.getTitle());
				return view;
			}
		}
		
		public final class MenuFatherAdapter extends BaseAdapter {
			public int getCount() {
				return fatherItems.size();
			}

			@Override
			public Object getItem(int position) {
				MenuFatherItem item=fatherItems.get(position);
				return item;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuFatherItem item=(MenuFatherItem) getItem(position);
				View view = null;
				if(convertView==null) {
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_father_item, null);
				} else {
					view = convertView;
				}
				((TextView)view.findViewById(R.id.title)).setText(item.getTitle());
				
				TextView hintView=(TextView)view.findViewById(R.id.index);
				// The index badge cycles through four colours by position % 4, so position 5 gets
				// the same colour as position 1.
				switch(position % 4) {
				case 0: hintView.setBackgroundColor(0xFFF9E3E8); break; 
				case 1: hintView.setBackgroundColor(0xFFCAE7F5); break; 
				case 2: hintView.setBackgroundColor(0xFFC9EDEA); break; 
				case 3: hintView.setBackgroundColor(0xFFF5ECCD); break; 
				default: hintView.setBackgroundColor(0xFFCCCCCC);break;
				}
				// The row at selectedIndex is painted plain white. Every other row gets the
				// selector drawable, so a previously selected row loses its highlight on the next
				// redraw.
				if(position==selectedIndex) {
					view.setBackgroundColor(0xFFFFFFFF);										
				} else {					
					view.setBackgroundResource(R.drawable.mainmenu_fatherlist_selector);
					
				}
				return view;
			}
		}
		
		public MenuFragment() {
		}
		
		/**
		 * Clearing rootView makes the next onCreateView inflate a fresh layout.
		 */
		@Override
		public void onDestroyView() {
			rootView=null;
			super.onDestroyView();
		}
		
		/**
		 * The "index" argument is stored as 0, but onCreateView selects row 1 on its own.
		 */
		public static MenuFragment newInstance() {
			MenuFragment f = new MenuFragment();
			Bundle args = new Bundle();
			args.putInt("index", 0);
			f.setArguments(args);

			return f;
		}
		
		private ArrayList<MenuChildItem> childItems=new ArrayList<MenuChildItem>();
		private ArrayList<MenuFatherItem> fatherItems=new ArrayList<MenuFatherItem>();
		/**
		 * Row of fatherItems drawn as selected. It is set to 1 on first inflation and then to the
		 * clicked position.
		 */
		private int selectedIndex=0;
		/**
		 * These values are the type codes fatherItems are built with, and they match the case
		 * labels in showChildren.
		 */
		private int typeHome=0;
		private int typeDaily=1;
		private int typeSecond=2;
		private int typeBaike=3;
		private int typeLesson=4;
		private int typeStory=5;
		private int typeResources=6;
		private int typeFavorites=7;
		private int typeTools=8;
		private int typePreferences=9;
		private int typeShipu=10;
		private int typeExpectedDate=11;
		private int typeAsk=12;
		private int typeWebLink=13;
		private int typeAskMain=14;		
		LinearLayout rightPart;
		private MyListView fatherList;
		private MyListView childList;
		private MenuFatherAdapter fatherAdapter;
		private MenuChildAdapter childAdapter;
		
        /**
         * Opens whatever target the tapped child row holds.
         */
        private AdapterView.OnItemClickListener listener2=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long rowId) {
				MenuChildItem item=(MenuChildItem) childList.getItemAtPosition(position);
				item.open();
			}
        };
        
        /**
         * Rebuilds the right-hand column for one section. childItems is cleared first, so the rows
         * of the previous section never carry over.
         */
        private void showChildren(MenuFatherItem father) {
    		childItems.clear();
        	host = (ActivityLauncher)rootView.getContext();
        	Context context=rootView.getContext();
        	PregnantApp app=host.getApp();
    		// Cases 1, 5, 7, 9, 13 and 14 launch a screen at once and hide rightPart. Cases 3, 4,
    		// 6, 8, 10 and 12 fill childItems, show rightPart and notify childAdapter. Case 11
    		// launches without changing rightPart. Cases 0, 2 and any other type do nothing beyond
    		// clearing the list.
    		switch(father.getType()) {
    		case 0: //typeHome=0;
    			break;
    		case 1://typeDaily=1;
    			host.launchActivity(context, DailyActivity.createIntent((int) app.getPregnancyInfo().getPregnantDays() +1));
    			rightPart.setVisibility(View.GONE);
    			break;
    		case 2: //typeSecond=2;
    			break;
    		case 3: //typeBaike=3;
        		// These numbers are tool types; open() passes them to Navigator.open when the row
        		// is tapped.
        		childItems.add(new MenuChildItem(13, getString(R.string.ds_pregnancy_taierfayu)));
        		childItems.add(new MenuChildItem(12, getString(R.string.ds_pregnancy_taijiao)));
        		childItems.add(new MenuChildItem(14, getString(R.string.ds_pregnancy_yingyang)));
        		childItems.add(new MenuChildItem(15, getString(R.string.ds_pregnancy_baojian)));
        		childItems.add(new MenuChildItem(16, getString(R.string.ds_pregnancy_jiancha)));
        		childItems.add(new MenuChildItem(17, getString(R.string.ds_pregnancy_xinli)));
        		childItems.add(new MenuChildItem(18, getString(R.string.ds_pregnancy_fashion)));
        		childItems.add(new MenuChildItem(19, getString(R.string.ds_pregnancy_jibing)));
        		childItems.add(new MenuChildItem(20, getString(R.string.ds_pregnancy_anquan)));
        		childItems.add(new MenuChildItem(42, getString(R.string.ds_fenmian_daichang)));
        		childItems.add(new MenuChildItem(41, getString(R.string.ds_fenmian_guocheng)));
        		childItems.add(new MenuChildItem(43, getString(R.string.ds_fenmian_muruweiyang)));
        		rightPart.setVisibility(View.VISIBLE);		
        		childAdapter.notifyDataSetChanged();
    			break;
    		case 4: //typeLesson=4;
        		childItems.add(new MenuChildItem(250, getString(R.string.ds_school_zaoqi)));
        		childItems.add(new MenuChildItem(251, getString(R.string.ds_school_zhongqi)));
        		childItems.add(new MenuChildItem(252, getString(R.string.ds_school_wanqi)));
        		childItems.add(new MenuChildItem(253, getString(R.string.ds_school_eutocia)));
        		childItems.add(new MenuChildItem(254, getString(R.string.ds_school_cesarean)));
        		childItems.add(new MenuChildItem(255, getString(R.string.ds_school_yuezi)));
        		childItems.add(new MenuChildItem(257, getString(R.string.ds_school_muru_weiyang)));
        		rightPart.setVisibility(View.VISIBLE);		
        		childAdapter.notifyDataSetChanged();
    			break;
    		case 5: //typeStory=5;
    			Navigator.open(context, 101);
    			rightPart.setVisibility(View.GONE);
    			break;
    		case 6: //typeResources=6;
        		childItems.add(new MenuChildItem(102, getString(R.string.ds_huaiyun_fetal_story_280)));
        		childItems.add(new MenuChildItem(103, getString(R.string.ds_huaiyun_fetal_class_daily_10)));
        		childItems.add(new MenuChildItem(PictureActivity.createIntent(1, 0), getString(R.string.top_title_taierfayu_chart_one)));
        		childItems.add(new MenuChildItem(PictureActivity.createIntent(1, 1), getString(R.string.top_title_taierfayu_chart_two)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.BCHAO.CHART", getString(R.string.tool_bchao_chart)));
        		// Entries from ResourceEntry.list are appended after the five fixed rows, in the
        		// order that list returns them.
        		for(ResourceEntry res: ResourceEntry.list(context)) {
        			childItems.add(new MenuChildItem(res));
        		}
        		rightPart.setVisibility(View.VISIBLE);		
        		childAdapter.notifyDataSetChanged();
    			break;
    		case 7: //typeFavorites=7;
    			host.launchActivity(context, FavoriteActivity.newIntent());
        		rightPart.setVisibility(View.GONE);	
    			break;
    		case 8: //typeTools=8;
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.CALENDAR", getString(R.string.tool_calendar)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.SCHEDULE.RECORD", getString(R.string.tool_schedule)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.NOTE", getString(R.string.tool_notebook)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.PHYSIQUE", getString(R.string.tool_physique)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.OVLATING", getString(R.string.tool_ovulating)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.FETAL.MOVEMENT", getString(R.string.tool_fetalmovement)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.WEIGHT", getString(R.string.tool_weight)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.BLOODTYPE", getString(R.string.tool_bloodtype)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.GENDER", getString(R.string.tool_predict_gender)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.HEIGHT", getString(R.string.tool_predict_height)));
        		childItems.add(new MenuChildItem("com.dratatec.pregnant.fortyweek.TOOL.CONSTELLATION", getString(R.string.tool_constellation)));
        		rightPart.setVisibility(View.VISIBLE);		
        		childAdapter.notifyDataSetChanged();
    			break;
    		case 9: //typePreferences=9;
    			host.launchActivity(context, PreferencesActivity.createPreferenceIntent());
        		rightPart.setVisibility(View.GONE);	
    			break;
    		case 10: //typeShipu=10;
        		childItems.add(new MenuChildItem(60, getString(R.string.ds_shipu_huanjiezaoyunfangying)));
        		childItems.add(new MenuChildItem(61, getString(R.string.ds_shipu_kongzhixuetang)));
        		childItems.add(new MenuChildItem(63, getString(R.string.ds_shipu_kongzhitizhong)));
        		childItems.add(new MenuChildItem(64, getString(R.string.ds_shipu_shimian)));
        		childItems.add(new MenuChildItem(65, getString(R.string.ds_shipu_pingxue)));
        		childItems.add(new MenuChildItem(66, getString(R.string.ds_shipu_buguai)));
        		childItems.add(new MenuChildItem(67, getString(R.string.ds_shipu_bianmi)));
        		childItems.add(new MenuChildItem(68, getString(R.string.ds_shipu_zaocan)));
        		childItems.add(new MenuChildItem(69, getString(R.string.ds_shipu_cuiru)));
        		childItems.add(new MenuChildItem(80, getString(R.string.ds_shipu_yiyue)));
        		childItems.add(new MenuChildItem(81, getString(R.string.ds_shipu_eryue)));
        		childItems.add(new MenuChildItem(82, getString(R.string.ds_shipu_sanyue)));
        		childItems.add(new MenuChildItem(83, getString(R.string.ds_shipu_siyue)));
        		childItems.add(new MenuChildItem(84, getString(R.string.ds_shipu_wuyue)));
        		childItems.add(new MenuChildItem(85, getString(R.string.ds_shipu_liuyue)));
        		childItems.add(new MenuChildItem(86, getString(R.string.ds_shipu_qiyue)));
        		childItems.add(new MenuChildItem(87, getString(R.string.ds_shipu_bayue)));
        		childItems.add(new MenuChildItem(88, getString(R.string.ds_shipu_jiuyue)));
        		childItems.add(new MenuChildItem(89, getString(R.string.ds_shipu_shiyue)));
        		rightPart.setVisibility(View.VISIBLE);		
        		childAdapter.notifyDataSetChanged();
    			break;
    		case 11: //typeExpectedDate=11;
    			host.launchActivity(context, ExpectedDateActivity.createIntent());
    			break;
    		case 12: //typeAsk=12;
    			// Rows in this section mix all three kinds of target: a prepared Intent, a
    			// Navigator tool type and a web-viewer Intent.
    			childItems.add(new MenuChildItem(AskMainActivity.createIntent(), getString(R.string.ask_main_title)));
    			childItems.add(new MenuChildItem(101, getString(R.string.ds_huaiyun_fenmian_story)));
        		childItems.add(new MenuChildItem(NormalWebViewerActivity.createIntent("http://m.kuu7.com/m.php"), getString(R.string.ds_quanquan_whatbeing)));
        		rightPart.setVisibility(View.VISIBLE);		
        		childAdapter.notifyDataSetChanged();
    			break;
    		case 13: //typeWebLink=13;
    			host.launchActivity(context, NormalWebViewerActivity.createIntent("http://m.kuu7.com/m.php"));
        		rightPart.setVisibility(View.GONE);	        			
    			break;
    		case 14://typeAskMain=14;
        		host.launchActivity(context, AskMainActivity.createIntent());
        		rightPart.setVisibility(View.GONE);	        			
    			break;
    		default:
    			break;
    		}
		}
		
    	@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		// Everything inside this block runs only on first inflation, so the sections are added
    		// and the list listeners attached once per root view.
    		if(rootView==null) {
            	rootView = inflater.inflate(R.layout.main_menu_2, container, false);
            	
            	fatherList=(MyListView)rootView.findViewById(R.id.menuFatherListView);
            	fatherAdapter=new MenuFatherAdapter();
            	fatherItems.add(new MenuFatherItem(typeDaily, getString(R.string.daily_focus), R.drawable.ic_todayfocus));
            	fatherItems.add(new MenuFatherItem(typeBaike, getString(R.string.top_title_yunqi_baike), R.drawable.ic_classes));
            	fatherItems.add(new MenuFatherItem(typeLesson, getString(R.string.top_title_yunqi_lesson), R.drawable.ic_lessons));
            	fatherItems.add(new MenuFatherItem(typeAskMain, getString(R.string.ask_main_title), R.drawable.ic_story));
            	fatherItems.add(new MenuFatherItem(typeStory, getString(R.string.ds_huaiyun_fenmian_story), R.drawable.ic_story));
            	fatherItems.add(new MenuFatherItem(typeShipu, getString(R.string.ds_shipu_yunqi), R.drawable.ic_story));
            	fatherItems.add(new MenuFatherItem(typeResources, getString(R.string.navipage_prenatal_resources), R.drawable.ic_resources));
            	fatherItems.add(new MenuFatherItem(typeTools, getString(R.string.navipage_prenatal_tools), R.drawable.ic_tools));
            	fatherItems.add(new MenuFatherItem(typeExpectedDate, getString(R.string.expected_date_hint), 0));
            	fatherItems.add(new MenuFatherItem(typePreferences, getString(R.string.navipage_more_functions), 0));
            	// Row 1 is preselected and its children shown straight away, so the menu opens on
            	// the second section rather than the first.
            	fatherList.setSelection(1);
            	selectedIndex=1;                
            	fatherList.setAdapter(fatherAdapter);
            	
            	rightPart=(LinearLayout)rootView.findViewById(R.id.rightPart);
            	childList=(MyListView)rootView.findViewById(R.id.menuChildListView);
            	// childAdapter and rightPart must exist before showChildren runs, because it
            	// changes rightPart's visibility and notifies childAdapter.
            	childAdapter=new MenuChildAdapter();
            	childList.setAdapter(childAdapter);
            	
            	MenuFatherItem father=(MenuFatherItem) fatherList.getItemAtPosition(1);
            	showChildren(father);            	
                childList.setAdapter(childAdapter);
                
            	AdapterView.OnItemClickListener listener1=new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> adapterView, View selectedView, int position, long rowId) {
    					// Updating selectedIndex and notifying the adapter redraws the rows,
    					// moving the white highlight to the clicked section.
    					selectedIndex=position;
    					fatherAdapter.notifyDataSetChanged();
    					
                    	MenuFatherItem father=(MenuFatherItem) fatherList.getItemAtPosition(position);
                    	showChildren(father);
    				}
                };	                 
                
                fatherList.setOnItemClickListener(listener1);
                
                childList.setOnItemClickListener(listener2);
    		}
    		
        	// Refreshed on every onCreateView so that MenuChildItem.open() launches from the
        	// activity now hosting the fragment.
        	host = (ActivityLauncher)rootView.getContext();
        	context=rootView.getContext();
        	app=host.getApp();
        	
            return rootView;
        }

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single action-bar submenu whose item ids 1 to 4 are the record shortcuts handled
		// in onOptionsItemSelected.
		SubMenu subMenu = menu.addSubMenu(context.getString(R.string.top_title_record)).setIcon(R.drawable.top_add_selector);
		{
			subMenu.add(0, 1, 0, context.getString(R.string.tool_fetalmovement));
			subMenu.add(0, 2, 0, context.getString(R.string.tool_schedule));
			subMenu.add(0, 3, 0, context.getString(R.string.tool_physique));
			subMenu.add(0, 4, 0, context.getString(R.string.tool_note));
		}
        // ALWAYS keeps the submenu button in the bar instead of the overflow, and WITH_TEXT lets
        // its title show beside the icon.
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		int en=item.getItemId();
		String msg="onOptionsItemSelected:"+en;
		// An item id of 0 returns false, leaving the selection unhandled here.
		if(item.getItemId()==0) {
			return false;
		} else if(en == android.R.id.home) {
			String homeMsg="onOptionsItemSelected:home"+en;
			// The home button toggles the base activity's menu instead of navigating up.
			getMenu().toggle();
		} else {
			// Each record shortcut logs a "hy_toolitem" event, tagged with the tool's display
			// name, before launching its activity.
			HashMap<String,String> map=new HashMap<String,String>();
			switch(item.getItemId()) {
			case 1: 
				map.put("tool_name", context.getString(R.string.tool_fetalmovement));
				MobclickAgent.onEvent(context, "hy_toolitem", map); 
				launchActivity(context, FetalMovementRecordActivity.createIntent());
				break;
			case 2: 
				map.put("tool_name", context.getString(R.string.tool_schedule));
				MobclickAgent.onEvent(context, "hy_toolitem", map); 
				launchActivity(context, ScheduleRecordActivity.createIntent(null));
				break;
			case 3: 
				map.put("tool_name", context.getString(R.string.tool_physique));
				MobclickAgent.onEvent(context, "hy_toolitem", map); 
				launchActivity(context, PhysiqueRecordActivity.createIntent());
				break;
			case 4: 
    			map.put("tool_name", context.getString(R.string.tool_note));
    			MobclickAgent.onEvent(context, "hy_toolitem", map);
				launchActivity(context, NoteActivity.createIntent());
				break;
			}
		}
		return res;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res=true;
        String msg="onKeyDown:back"+keyCode;
        switch(keyCode) {
        // The hardware menu key opens the base activity's menu and reports the key as handled;
        // every other key goes to the default handling.
        case KeyEvent.KEYCODE_MENU://82
        	getMenu().showMenu();
            break;
        	default:
        		res = super.onKeyDown(keyCode, event);
        		break;
        }
        return res;
    }	
	
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	// countDownFragment is null until initSettings has run. Once it exists, the app data is
    	// refreshed before the panel is redrawn, so returning to the screen shows current values.
    	if(this.countDownFragment!=null) {
    		PregnantActivity.app.refresh();
    		this.countDownFragment.refreshViews(this.context);
    	}
    	super.onResume();
    }
    
	@Override
	protected void onDestroy() {
		// The null check skips unregistering when initSettings never created the receiver.
		if(this.dateReceiver!=null) unregisterReceiver(dateReceiver);
		// Releases the shared app's resources when this activity is destroyed.
		PregnantActivity.app.release();
		super.onDestroy();
	}

    @Override
    public final boolean initSettings(Bundle savedInstanceState) {
    	// One filter covers the expected-date change, the version-downloaded broadcast and the
    	// system date change, which are the three actions DateChangeReceiver handles.
    	IntentFilter dateFilter_expected_date = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
    	dateFilter_expected_date.addAction("com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED");
    	dateFilter_expected_date.addAction(Intent.ACTION_DATE_CHANGED);
    	if(dateReceiver == null) {
    		dateReceiver = new DateChangeReceiver();
    	}
    	// Registration happens before super.initSettings, so it stays in place even when that call
    	// returns false. onDestroy's check then still unregisters it.
    	registerReceiver(dateReceiver, dateFilter_expected_date);
    	if(!super.initSettings(savedInstanceState)) {
    		return false;
    	}
    	ActionBar actionBar=getSupportActionBar();
		actionBar.setIcon(R.drawable.top_home_selector);
		getSupportActionBar().setCustomView(R.layout.header_pregnant);   
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
		actionBar.getTitle();
		int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		findViewById(id);
		
		initHeader();
        // setContentView must come before the fragment transaction and the findViewById calls
        // below, since they look up containers in R.layout.main.
        setContentView(R.layout.main);
        
    	// Pops any fragment left on the back stack before the menu and countdown fragments are set
    	// up.
    	getSupportFragmentManager().popBackStack();
		pregnancyData = app.getWeekCatalog();
		PregnancyInfo pregnancy = app.getPregnancyInfo();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();			
		menuFragment = MenuFragment.newInstance();
		ft.replace(R.id.menu_frame, menuFragment);
		// Reuses a countdown fragment the fragment manager already holds at R.id.countdown and
		// adds one only when none exists, so the panel is not added twice.
		countDownFragment = (CountDownFragment)getSupportFragmentManager().findFragmentById(R.id.countdown);
		if(countDownFragment==null) {
			countDownFragment = new CountDownFragment();
			ft.add(R.id.countdown, countDownFragment);
		}
        ft.commit();
        
		// The pager's adapter uses the support fragment manager, so its pages live alongside the
		// menu and countdown fragments.
		weekPagerAdapter = new WeekPagerAdapter(getSupportFragmentManager());
        
        weekPager = (ViewPager)findViewById(R.id.weekpager);
        weekPager.setAdapter(weekPagerAdapter);
        weekPager.setOnPageChangeListener(this.pageChangeListener);
        
        int currentWeekIndex=pregnancy.getWeekIndex();
        // A negative week index opens the first page; otherwise the pager starts on the current
        // week.
        if(currentWeekIndex>=0) {
        	weekPager.setCurrentItem(currentWeekIndex);
        } else {
        	weekPager.setCurrentItem(0);
        }
        // Touch mode 0 is applied at start-up, and again by pageChangeListener whenever a page is
        // selected.
        getMenu().setTouchMode(0);
        return true;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pageIndex) {
			String a="onPageSelected:"+pageIndex;
			// Page 0 and every other page set the same touch mode.
			switch(pageIndex) {
			case 0:
				getMenu().setTouchMode(0);
				break;
			default:
				getMenu().setTouchMode(0);
				break;
			}
		}
    };

	/**
	 * Called for message 106 after the app data has been refreshed. notifyDataSetChanged rebuilds
	 * every page, since getItemPosition returns POSITION_NONE, and the pager then moves to the
	 * current week. The countdown panel is refreshed even when the week index is negative.
	 */
	protected final void refreshWeek() {
		PregnancyInfo pinfo=app.getPregnancyInfo();
		int currentWeekIndex=pinfo.getWeekIndex();
		if(currentWeekIndex>=0) {
			weekPagerAdapter.notifyDataSetChanged();
			weekPager.setCurrentItem(currentWeekIndex);
		}
		countDownFragment.refreshViews(context);
	}

}
