/*
 * Runs the app's main screen: a title bar, a row of bottom tab buttons and one fragment container
 * whose content switchFragment swaps by an integer fragment ID. The current ID and fragment sit in
 * static fields shared by the click listener, the refresh handler, the broadcast receiver and the
 * back-key logic, so each of them acts on whichever tab was last switched in. onCreate registers
 * the receiver, builds the views and starts a version check; a successful check hands the returned
 * URL to the app object for download. onResume posts a refresh that swaps the main tab to match
 * whether the user's status is 2, and onDestroy unregisters the receiver and clears the static
 * instance.
 */
package com.zenvomex.pregnant;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.record.NoteActivity;
import com.zenvomex.pregnant.rsp.CheckVersionRsp;
import com.zenvomex.pregnant.share.ShareBoardActivity;
import com.zenvomex.pregnant.ui.MyFragment;

public class MainActivity extends ShareBoardActivity {

	@SuppressWarnings("unused")
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Action string that createIntent wraps in an implicit intent for this screen.
	 */
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweeks.MainActivity";
	/**
	 * Fragment IDs are plain keys read by switchFragment, freshTitle and freshBottomButton. Each
	 * *_BABY ID is picked instead of its partner whenever the user's status is 2.
	 */
	private static final int	FRAGMENT_ID_MAIN = 1;
	private static final int    FRAGMENT_ID_MAIN_BABY = 6;
	private static final int    FRAGMENT_ID_TOOLS = 2;
	private static final int    FRAGMENT_ID_BUY = 3;
	private static final int    FRAGMENT_ID_BUY_BABY = 7;
	private static final int    FRAGMENT_ID_HOMEPAGE = 4;
	private static final int    FRAGMENT_ID_MORE = 5;
	private static final int    FRAGMENT_ID_SEARCH = 8;
	private static final int    FRAGMENT_ID_SEARCH_BABY = 9;
	private static final int    FRAGMENT_ID_ASK = 10;
	private static final int    FRAGMENT_ID_ASK_BABY = 11;
	/**
	 * Message code that myHandler treats as a request to resync tabs, badges and title.
	 */
	private static final int	MSG_REFRESH	= 111;
	
	/**
	 * Static, so the value outlives one activity instance; onCreate sets it again through
	 * initFragment.
	 */
	private static int 			curFragmentID = FRAGMENT_ID_MAIN;
	/**
	 * The fragment last placed by switchFragment. Switching to FRAGMENT_ID_HOMEPAGE leaves it
	 * pointing at the previous tab's fragment.
	 */
	private static MyFragment	curFragment = null;
	private MyReceiver mListener = null;
	/**
	 * Time in milliseconds of the back press that showed the exit hint; 0 until the first press.
	 */
	private long				lastBackKeydownTimes = 0; // 最后一次退出时间
	
	/**
	 * Set to this activity in onCreate and used by the click listener, the exit toast and the
	 * version callback.
	 */
	public static Context	mContext;

	/**
	 * Set in onCreate and reset to null at the end of onDestroy.
	 */
	private static MainActivity	instance = null;
	
	@Override
	protected void onStart() {  
	    super.onStart();  
	    
	    // Paired with stopCheckNewAnswer in onDestroy.
	    PregnantApp.startCheckNewAnswer();
	}  
	@Override  
	protected void onStop() {  
	    super.onStop();  
	} 
	
	/**
	 * 获得MainActivity实例
	 * @return MainActivity实例
	 */
	public static MainActivity getInstance() {
		// Returns null before onCreate has run or once onDestroy has finished.
		return instance;
	}
	
	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}
	
	
   public FeedbackAgent	agent;
   
   public FeedbackAgent getFeedBackAgent()
   {
	   return agent;
   }
   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		EventTrackAgent.onError(this);
		
		mContext = this;
		setContentView(R.layout.main_activity);
		
		// Published only after the layout is set.
		instance = this;
		//统计
		EventTrackAgent.onEvent(mContext, "hy_main");
		
		// These four actions are the ones MyReceiver dispatches on; the receiver is unregistered
		// in onDestroy.
		IntentFilter mFilter=new IntentFilter("com.dratatec.pregnant.forryweek.USERINFO_UPDATE"); 
		mFilter.addAction("ask.hasnewreply");
		mFilter.addAction("nofication.hasnew");
		mFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Reuses an existing receiver object rather than building a second one.
		if (mListener == null)
			mListener = new MyReceiver();
		registerReceiver(mListener, mFilter); 
	
		// Views are built before the version check starts, so its callback can run against a
		// complete screen.
		initViews();
        checkVersion();
	}

	@Override
	protected void onResume() {
		//这里图省事，直接用handler去执行一次，简答的刷新
        Message msg = new Message();
        // The refresh is posted rather than run inline, so it runs on a later pass of the main
        // looper, after onResume has returned.
        msg.what = MSG_REFRESH;
        myHandler.sendMessage(msg);
        
		super.onResume();
	}	
		

	public void checkVersion() {
		// Runs asynchronously; CheckVersionCallback receives the result.
		RequestApi.checkVersion(new CheckVersionCallback());	
	}

	@Override
	protected void onDestroy() {
		// Teardown stops the answer check, unregisters the receiver and closes the app state
		// before super.onDestroy.
		PregnantApp.stopCheckNewAnswer();
		if (mListener != null)		
			unregisterReceiver(mListener);		
		PregnantApp.getAppInstance().CloseApp();
		
		super.onDestroy();
		
		// Cleared after super.onDestroy, so getInstance still returns this activity while the
		// superclass tears down.
		instance = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the More tab gets a first chance to consume Back. After that, two presses within
		// 2000 ms exit. Example: with the last press at 0, a press at 10000 ms gives 10000 > 2000,
		// so the hint shows and 10000 is stored. A press at 11500 ms gives 1500, so the activity
		// finishes; a press at 12600 ms instead would give 2600 and show the hint again. Other
		// keys return false so the system handles them.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			
			if (curFragmentID == FRAGMENT_ID_MORE )
			{
				// True means the More fragment handled Back itself, so neither the hint nor exit
				// happens.
				if ( curFragment.onKeyDown(keyCode, event) )
					return true;				
			}

            // 当双击时，退出应用程序
            if (System.currentTimeMillis() - lastBackKeydownTimes > 2000)
            {
            	lastBackKeydownTimes = System.currentTimeMillis();
                Toast.makeText(mContext, mContext.getString(R.string.exit_app_hint), Toast.LENGTH_LONG).show();
                return true;
            } else {
                finish();	               
                return true;
            }			
		}
		return false;
	}

	
	
	private void initViews()
	{		
		// initTitle runs before initFragment, so its first freshTitle reads the previous static
		// ID. switchFragment then calls freshTitle again with the right one, and initBottomButton
		// adds listeners and badges after the tab highlight is already set.
		initTitle();
		initFragment();	
		initBottomButton();
	}

	
	private void initFragment()
	{
		// Status 2 opens the baby main fragment; any other value opens the pregnancy main
		// fragment.
		if ( PregnantApp.getUser_2().getStatus()  == 2 )
		{
			switchFragment(FRAGMENT_ID_MAIN_BABY);
		} else {
			switchFragment(FRAGMENT_ID_MAIN);
		}

	}
	
	
	private void switchFragment(int fragmentID)
	{
		// The ID is stored first because freshTitle reads it before the transaction is built.
		curFragmentID = fragmentID;
		freshTitle();
		freshBottomButton(fragmentID);		
		
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		
		switch(fragmentID)
		{
			case FRAGMENT_ID_MAIN:
				// Main, tools and more get a new fragment on each switch. Buy, ask and search
				// reuse a getFragmentInstance object, and both ask IDs (like both search IDs)
				// differ only in the tag they pass.
				curFragment = new MainPregnantFragment();
				transaction.replace(R.id.fragment_layout, curFragment,"mainfragment");
				break;	
			case FRAGMENT_ID_MAIN_BABY:
				curFragment = new MainBabyFragment();                 
				transaction.replace(R.id.fragment_layout, curFragment, "mainbabyfragment");			
				break;			
			case FRAGMENT_ID_TOOLS:
				curFragment = new ToolsFragment();
				transaction.replace(R.id.fragment_layout, curFragment,"toolfragment");
				break;	
			case FRAGMENT_ID_HOMEPAGE:
				// Nothing is replaced here, so the container keeps showing the previous fragment
				// while the title and bottom bar show the home page.
				break;	
			case FRAGMENT_ID_MORE:
				curFragment = new MoreFragment();
				transaction.replace(R.id.fragment_layout, curFragment,"morefragment");
				// Opening More also hides the More badge.
				freshMoreButtonNewStatus(false);
				break;	
				
			case FRAGMENT_ID_BUY:
				curFragment = MainBuyFragment.getFragmentInstance();				
				transaction.replace(R.id.fragment_layout, curFragment,"buyfragment");			
				break;
				
			case FRAGMENT_ID_BUY_BABY:
				curFragment = MainBabyBuyFragment.getFragmentInstance();				
				transaction.replace(R.id.fragment_layout, curFragment,"babybuyfragment");			
				break;
				
			case FRAGMENT_ID_ASK:			
				curFragment = AskMainFragment.getFragmentInstance();				
				transaction.replace(R.id.fragment_layout, curFragment, KeySelectFragment.srcPregnant);			
				break;
				
			case FRAGMENT_ID_ASK_BABY:	
				curFragment = AskMainFragment.getFragmentInstance();				
				transaction.replace(R.id.fragment_layout, curFragment,KeySelectFragment.srcBaby);			
				break;
				
			case FRAGMENT_ID_SEARCH:
				curFragment = KeySelectFragment.getFragmentInstance();				
				transaction.replace(R.id.fragment_layout, curFragment,KeySelectFragment.srcPregnant);
				break;	
				
			case FRAGMENT_ID_SEARCH_BABY:
				curFragment = KeySelectFragment.getFragmentInstance();				
				transaction.replace(R.id.fragment_layout, curFragment,KeySelectFragment.srcBaby);
				break;					
			default:
				break;
		}		
		// Allowing state loss lets the commit go through even after the activity state is saved,
		// where commit would throw; the change may be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}
	
	
	/**
	 * One listener serves both title icons and all six bottom buttons, dispatching on view ID.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {			
			switch(view.getId())
			{
				case R.id.top_left:
					launchActivity(MainActivity.mContext, UserInfoActivity.createIntent() );
					break;
					
				case R.id.top_right:
					launchActivity(MainActivity.mContext, NoteActivity.createIntent() );
					break;
					
				case R.id.button_main:
					// The home badge is cleared before switching to the status-matched main tab.
					freshHomeButtonNewStatus(false);
					if ( PregnantApp.getUser_2().getStatus() == 2 )
					{
						switchFragment(FRAGMENT_ID_MAIN_BABY);
					} else {	
						switchFragment(FRAGMENT_ID_MAIN);
					}
					break;					
				case R.id.button_tools:
					switchFragment(FRAGMENT_ID_TOOLS);		
					break;					
				case R.id.button_search:
					if ( PregnantApp.getUser_2().getStatus() == 2 )
					{
						switchFragment(FRAGMENT_ID_SEARCH_BABY);
					} else {
						switchFragment(FRAGMENT_ID_SEARCH);
					}
					// Search and ask both clear the shopping flag, then read it back so the badge
					// follows the stored value.
					PregnantApp.getAppInstance().setNeedNotifyShopping(false);
					freshShoppingNewStatus(PregnantApp.getAppInstance().needNotifyShopping());
					break;				
				case R.id.button_ask:
					if ( PregnantApp.getUser_2().getStatus()  == 2 )
					{
						switchFragment(FRAGMENT_ID_ASK_BABY);
					} else {	
						switchFragment(FRAGMENT_ID_ASK);
					}				
					PregnantApp.getAppInstance().setNeedNotifyShopping(false);
					freshShoppingNewStatus(PregnantApp.getAppInstance().needNotifyShopping());
					break;
				case R.id.button_user:
					switchFragment(FRAGMENT_ID_HOMEPAGE);
					break;					
				case R.id.button_more:
					switchFragment(FRAGMENT_ID_MORE);
					break;				
			}		
		}		
	};

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the one
	 * constructing the activity.
	 */
	Handler myHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_REFRESH)
			{
				// Week data is rebuilt before the status is read, so the refreshed fragment sees
				// current values.
				PregnantApp.getAppInstance().initWeekHolder();
				// The main tab is swapped only when the opposite main variant is showing; any
				// other tab refreshes in place. Example: status 2 with FRAGMENT_ID_MAIN showing
				// switches to MAIN_BABY, while status 2 with the tools tab showing calls onRefresh
				// on ToolsFragment.
				if (PregnantApp.getUser_2().getStatus() == 2) 					
				{
					if ( curFragmentID == FRAGMENT_ID_MAIN ) 
					{
						switchFragment(FRAGMENT_ID_MAIN_BABY);
					} else {
						curFragment.onRefresh();
					}
				}
				else 
				{
					if ( curFragmentID == FRAGMENT_ID_MAIN_BABY ) 
					{
						switchFragment(FRAGMENT_ID_MAIN);
					} else {
						curFragment.onRefresh();
					}
				}
				
				
				// The non-short-circuit | calls both getters; the badge shows if either one
				// returns true.
				freshHomeButtonNewStatus(PregnantApp.getAppInstance().needNotifyNewAskReply() |
						                 PregnantApp.getAppInstance().needNotifyNewNotification());
				freshTitle();
			}
			super.handleMessage(msg);
		}
    };
    
	private void initTitle()
	{
		// Both title icons share mOnClickListener: the left one opens user info and the right one
		// opens notes.
		ImageView left = findViewById(R.id.top_left);
		left.setOnClickListener(mOnClickListener);
		ImageView right = findViewById(R.id.top_right);
		right.setOnClickListener(mOnClickListener);
		
		freshTitle();
	}
	
	
	private void initBottomButton()
	{
		LinearLayout btn = findViewById(R.id.button_main);
		btn.setOnClickListener(mOnClickListener);
		btn = findViewById(R.id.button_tools);
        btn.setOnClickListener(mOnClickListener);
        btn = findViewById(R.id.button_search);
        btn.setOnClickListener(mOnClickListener);
        btn = findViewById(R.id.button_ask);
        btn.setOnClickListener(mOnClickListener);
        btn = findViewById(R.id.button_user);
        btn.setOnClickListener(mOnClickListener);
        btn = findViewById(R.id.button_more);
        btn.setOnClickListener(mOnClickListener);
        
        // Initial badges come from the app's stored notify flags.
        freshHomeButtonNewStatus(PregnantApp.getAppInstance().needNotifyNewAskReply() |
                                 PregnantApp.getAppInstance().needNotifyNewNotification());
        freshShoppingNewStatus(PregnantApp.getAppInstance().needNotifyShopping()); 	
	}

	private void freshTitle()
	{	
		TextView txtView  = findViewById(R.id.top_title);
		DateTimeHelper dt = new DateTimeHelper();
		// The month is shifted by one, so a getMonth of 0 prints as 1. The date, a week label and
		// the weekday name form the default title; the buy, home page, tools and more tabs then
		// overwrite it with their own title.
		String strDate = getString(R.string.YY_MM_DD, dt.getYear(), dt.getMonth()+1, dt.getDay());
		strDate += " ";
		strDate += getString(R.string.week2);
		strDate += DateTimeHelper.getChineseWeek(mContext, dt.getWeek());
		txtView.setText(strDate);
		
		if ( curFragmentID == FRAGMENT_ID_BUY || curFragmentID == FRAGMENT_ID_BUY_BABY )
		{
			txtView.setText(getString(R.string.buy_title));
		}
		else if (curFragmentID == FRAGMENT_ID_HOMEPAGE)
		{
			txtView.setText(getString(R.string.main_homecenter));
		} 
		else if (curFragmentID == FRAGMENT_ID_TOOLS)
		{
			txtView.setText(getString(R.string.navipage_prenatal_tools));
		} 
		else if (curFragmentID == FRAGMENT_ID_MORE)
		{
			txtView.setText(getString(R.string.navipage_more_functions));
		}
		
	}
	
	/**
	 * All three badge helpers use INVISIBLE rather than GONE, so a hidden badge still takes its
	 * layout space and the buttons don't shift.
	 */
	private void freshShoppingNewStatus( boolean isShow)
	{
		ImageView imgView  = findViewById(R.id.hint_shopping);
		if ( isShow )
		{
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void freshHomeButtonNewStatus( boolean isShow)
	{
		ImageView imgView  = findViewById(R.id.hint_info_new);
		if ( isShow )
		{
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void freshMoreButtonNewStatus( boolean isShow)
	{
		ImageView imgView  = findViewById(R.id.hint_more_new);
		if ( isShow )
		{
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void freshBottomButton(int fragmentID)
	{		
		// Search and buy share the imgBuy/txtBuy slot but use different selected icons. Example:
		// FRAGMENT_ID_SEARCH_BABY turns imgBuy to bottom_search_sel with red text.
		ImageView	imgMain = findViewById(R.id.button_main_img);
		ImageView	imgTool = findViewById(R.id.button_tools_img);
		ImageView	imgBuy = findViewById(R.id.button_buy_img);
		ImageView	imgInfo = findViewById(R.id.button_user_img);
		ImageView	imgMore = findViewById(R.id.button_more_img);
		TextView	txtMain = findViewById(R.id.button_main_txt);
		TextView	txtTool = findViewById(R.id.button_tools_txt);
		TextView	txtBuy = findViewById(R.id.button_buy_txt);
		TextView	txtInfo = findViewById(R.id.button_user_txt);
		TextView	txtMore = findViewById(R.id.button_more_txt);
		ImageView	imgAskOfBottom  = findViewById(R.id.button_ask_img);
		TextView	txtAskOfBottom = findViewById(R.id.button_ask_txt);
		
        // Every button is reset to its unselected look first, so the previously chosen tab doesn't
        // stay highlighted.
        imgAskOfBottom.setImageResource(R.drawable.bottom_ask);
        txtAskOfBottom.setTextColor(getResources().getColor(R.color.gray_normal_text));
		imgMain.setImageResource(R.drawable.bottom_home);
		imgTool.setImageResource(R.drawable.bottom_tools);
		imgBuy.setImageResource(R.drawable.bottom_search);
		imgInfo.setImageResource(R.drawable.bottom_mine);		
        imgMore.setImageResource(R.drawable.bottom_mine);
        txtMain.setTextColor(getResources().getColor(R.color.gray_normal_text));
        txtTool.setTextColor(getResources().getColor(R.color.gray_normal_text));
        txtBuy.setTextColor(getResources().getColor(R.color.gray_normal_text));
        txtInfo.setTextColor(getResources().getColor(R.color.gray_normal_text));
        txtMore.setTextColor(getResources().getColor(R.color.gray_normal_text));
		
		switch(fragmentID)
		{
			case FRAGMENT_ID_MAIN_BABY:
			case FRAGMENT_ID_MAIN:
				imgMain.setImageResource(R.drawable.bottom_home_sel);
				txtMain.setTextColor(getResources().getColor(R.color.red_bottom_text));
				break;				
			case FRAGMENT_ID_TOOLS:
				imgTool.setImageResource(R.drawable.bottom_tools_sel);
				txtTool.setTextColor(getResources().getColor(R.color.red_bottom_text));
				break;				
			case FRAGMENT_ID_BUY:
			case FRAGMENT_ID_BUY_BABY:
				imgBuy.setImageResource(R.drawable.bottom_buy_sel);	
				txtBuy.setTextColor(getResources().getColor(R.color.red_bottom_text));
				break;				
			case FRAGMENT_ID_HOMEPAGE:
				imgInfo.setImageResource(R.drawable.bottom_mine_sel);
				txtInfo.setTextColor(getResources().getColor(R.color.red_bottom_text));
				break;				
			case FRAGMENT_ID_MORE:	
	            imgMore.setImageResource(R.drawable.bottom_mine_sel);
	            txtMore.setTextColor(getResources().getColor(R.color.red_bottom_text));				
				break;	
			case FRAGMENT_ID_SEARCH:
			case FRAGMENT_ID_SEARCH_BABY:	
	            imgBuy.setImageResource(R.drawable.bottom_search_sel);
	            txtBuy.setTextColor(getResources().getColor(R.color.red_bottom_text));				
				break;
			case FRAGMENT_ID_ASK:
			case FRAGMENT_ID_ASK_BABY:	
	            imgAskOfBottom.setImageResource(R.drawable.bottom_ask_sel);
	            txtAskOfBottom.setTextColor(getResources().getColor(R.color.red_bottom_text));				
				break;
		}
	}
	
	/**
	 * Inner class so it can reach the activity's badge helpers and the static current-fragment
	 * fields; registerReceiver without a handler delivers onReceive on the main thread.
	 */
	private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null)return;
       
            if (action.equalsIgnoreCase("com.dratatec.pregnant.forryweek.USERINFO_UPDATE"))
            {
            	// User-info updates are forwarded only while the home page ID is current.
            	if ( curFragmentID == FRAGMENT_ID_HOMEPAGE )
            	{
            		curFragment.onReceive(intent);
            	}
            }else if (action.equalsIgnoreCase("ask.hasnewreply")){
            	// New replies and new notifications both set the home badge. They refresh the
            	// fragment right away only when a main variant is showing; otherwise the next
            	// MSG_REFRESH picks them up.
            	freshHomeButtonNewStatus(true);
            	
            	if ( curFragmentID == FRAGMENT_ID_MAIN || curFragmentID == FRAGMENT_ID_MAIN_BABY )
            	{
            		curFragment.onRefresh();
            	}

            }else if(action.equalsIgnoreCase("nofication.hasnew")){  
            	freshHomeButtonNewStatus(true);
            	
            	if ( curFragmentID == FRAGMENT_ID_MAIN || curFragmentID == FRAGMENT_ID_MAIN_BABY )
            	{
            		curFragment.onRefresh();
            	}
	        }else if(action.equalsIgnoreCase("homepage.new.remove")){  // 主条中移除通知	        	
		    }else if(action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
		    	// The ID defaults to 0 if the extra is absent. Install starts only when the app
		    	// reports this ID as one of its downloads, so other completed downloads pass
		    	// through.
		    	long	downId = intent.getLongExtra (DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		    	if ( PregnantApp.getAppInstance().isInDownloadList(downId) )
		    	{
		    		PregnantApp.getAppInstance().gotoInstallApk(downId);
		    	}
		    }
        }

	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {
	    
	    // Returns true with no items added.
	    return true;
	}

    
    /**
     * Handles the version-check response; its constructor gives the base callback an empty
     * CheckVersionRsp.
     */
    private class CheckVersionCallback extends OnResponseCallback<CheckVersionRsp> 
    {

		public CheckVersionCallback() {
			super(new CheckVersionRsp());
		}

		@Override
		public void OnSuccess(CheckVersionRsp response) 
		{
			// Only ret 0 acts. The version code is cast to int, and the URL passed to gotoDownload
			// is read back from the app rather than taken from the response.
			if ( response.ret == 0 )
			{
				PregnantApp.getAppInstance().setNewVersionInfo((int)response.version_code, response.url);
				String newUrl = PregnantApp.getAppInstance().getNewVersionUrl();
				PregnantApp.getAppInstance().gotoDownload(mContext,newUrl);
			}
		}

		/**
		 * Errors are dropped, so a failed check leaves the version info unchanged and nothing
		 * retries.
		 */
		@Override
		public void OnError(BaseError error) 
		{
		}
    	
    }


}
