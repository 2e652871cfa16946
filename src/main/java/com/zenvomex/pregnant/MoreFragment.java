/*
 * Shows the "more" menu: login or logout, gesture password, sharing, rating, updates, legal pages,
 * account, and up to three ad rows taken from the app's main menu ad list. onCreateView stores the
 * fragment and its host activity in static fields, inflates the layout, and calls initViews, which
 * attaches one shared click listener to the rows and fills in the login, version and ad rows.
 * onResume calls onRefresh to redraw the login row while the static instance is set, and
 * onDestroyView clears both statics only if they still refer to this fragment. The listener
 * dispatches on view id, and each ad row carries its Ad object as its view tag.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.record.NoteActivity;
import com.zenvomex.pregnant.share.ShareBoardActivity;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.List;

import myprivate.ChangeGesturePasswordActivity;
import myprivate.GuideGesturePasswordActivity;

public class MoreFragment extends MyFragment {
	
	private final static String TAG = MoreFragment.class.getSimpleName();
	/**
	 * Set in onCreateView and cleared in onDestroyView; getFragmentInstance hands it back while it
	 * is set.
	 */
	public static MyFragment instance = null;
	private View mMainView = null;

	ImageView login_icon;
	TextView login_hint_text;

	/**
	 * The host activity, used by the click handler for toasts, ad handling and downloads; it is
	 * nulled together with instance.
	 */
	public static Context mContext = null;

	
	public static MyFragment getFragmentInstance(){
		if(MoreFragment.instance != null){
			return MoreFragment.instance;
		}else{
			return new MoreFragment();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();	
		
		// Assigned before initViews, so onRefresh sees a live instance from the first resume
		// onward.
		instance =this;
		mMainView = inflater.inflate(R.layout.main_more_fragment,container, false);

		initViews();

		return mMainView;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// If a newer fragment's onCreateView has already replaced the statics, this check keeps
		// that fragment's values instead of wiping them.
		if(instance == this){
			instance = null;
			mContext = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh(){
		// Skips the refresh when no instance is recorded, because refreshLoginStatus writes to the
		// views found in initViews.
		if(instance != null){
			refreshLoginStatus();
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	onRefresh();
    }

	private void initViews(){
		login_icon=(ImageView)mMainView.findViewById(R.id.icon_login);
		login_hint_text=(TextView)mMainView.findViewById(R.id.login_hint_text);

		RelativeLayout login_btn=(RelativeLayout)mMainView.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(mOnClickListener);
		
		RelativeLayout private_btn=(RelativeLayout)mMainView.findViewById(R.id.private_btn);
		private_btn.setOnClickListener(mOnClickListener);
		
		RelativeLayout share_btn=(RelativeLayout)mMainView.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(mOnClickListener);

		RelativeLayout mark_btn=(RelativeLayout)mMainView.findViewById(R.id.mark_btn);
		mark_btn.setOnClickListener(mOnClickListener);
		
		RelativeLayout update_btn=(RelativeLayout)mMainView.findViewById(R.id.update_btn);
		update_btn.setOnClickListener(mOnClickListener);
		
		RelativeLayout user_privacy_btn=(RelativeLayout)mMainView.findViewById(R.id.user_privacy_btn);
		user_privacy_btn.setOnClickListener(mOnClickListener);
		
		RelativeLayout account_btn=(RelativeLayout)mMainView.findViewById(R.id.account_btn);
		account_btn.setOnClickListener(mOnClickListener);
		
		RelativeLayout user_agreement_btn=(RelativeLayout)mMainView.findViewById(R.id.user_agreement_btn);
		user_agreement_btn.setOnClickListener(mOnClickListener);
		
		refreshLoginStatus();
		initNewVersionBtn();

		initAdButtons();
	
	}

	/**
	 * Reads the login state on every call, so the same row shows logout text and icon when logged
	 * in and login text and icon otherwise.
	 */
	private void refreshLoginStatus(){
		/*
		 * 显示用户的登入状态
		 */
		if(PregnantApp.isLogined()){
			login_hint_text.setText(getString(R.string.logout_hint));
			login_icon.setImageResource(R.drawable.icon_logout);
		}else{
			login_hint_text.setText(getString(R.string.login_hint));
			login_icon.setImageResource(R.drawable.icon_login);
		}
	}


	/**
	 * 是否显示新版本<br>
	 */
	private void initNewVersionBtn() {
		TextView updateTip=(TextView)mMainView.findViewById(R.id.update_tip);
		ImageView money=(ImageView)mMainView.findViewById(R.id.arrow_update);
		// Example: a new version code of 15 against an installed version code of 12 shows the
		// new-version tip with a dark red dot; an equal or lower code shows the current version
		// name with an arrow.
		if(PregnantApp.getAppInstance().getNewVersionCode()>PregnantApp.getAppInstance().getVersionCode())
		{
			updateTip.setText(getString(R.string.has_new_version));
			money.setImageResource(R.drawable.circle_dark_red);
		}else
		{
			updateTip.setText(getString(R.string.no_new_version,PregnantApp.getAppInstance().getVersionName()));
			money.setImageResource(R.drawable.icon_arrow1);
		}
	}

	private void initAdButtons(){
		List<Ad> ads=PregnantApp.getAppInstance().getMainMenuAd();
		RelativeLayout ad1=(RelativeLayout)mMainView.findViewById(R.id.ad1_btn);
		RelativeLayout ad2=(RelativeLayout)mMainView.findViewById(R.id.ad2_btn);
		RelativeLayout ad3=(RelativeLayout)mMainView.findViewById(R.id.ad3_btn);
		
		// With no ads, rows 1 and 2 are hidden and row 3 keeps its layout visibility.
		if(ads.size()<1){
			ad1.setVisibility(View.GONE);
			ad2.setVisibility(View.GONE);
		}
		
		// Each block hides the rows after its own, and later blocks show them again if there are
		// enough ads. With two ads: block one shows row 1 and hides rows 2 and 3, block two shows
		// row 2 and hides row 3, and block three is skipped.
		if(ads.size()>=1){
			Ad ad=ads.get(0);
			TextView title=(TextView)mMainView.findViewById(R.id.ad1_title);
			title.setText(ad.getTitle());
			
			ImageView content=(ImageView)mMainView.findViewById(R.id.arrow_ad1);
			content.setImageResource(R.drawable.icon_arrow1);
			ad1.setVisibility(View.VISIBLE);
			ad1.setOnClickListener(mOnClickListener);
			ad2.setVisibility(View.GONE);
			ad3.setVisibility(View.GONE);
			
			// The click handler reads the Ad back from this tag.
			ad1.setTag(ad);
		}
		
		if(ads.size()>=2){
			Ad ad=ads.get(1);
			TextView title=(TextView)mMainView.findViewById(R.id.ad2_title);
			title.setText(ad.getTitle());
			
			ImageView content=(ImageView)mMainView.findViewById(R.id.arrow_ad2);
			content.setImageResource(R.drawable.icon_arrow1);
			ad2.setVisibility(View.VISIBLE);
			ad2.setOnClickListener(mOnClickListener);
			ad3.setVisibility(View.GONE);
			
			ad2.setTag(ad);
		}
		
		if(ads.size()>=3){
			Ad ad=ads.get(2);
			TextView title=(TextView)mMainView.findViewById(R.id.ad3_title);
			title.setText(ad.getTitle());
			
			ImageView content=(ImageView)mMainView.findViewById(R.id.arrow_ad3);
			content.setImageResource(R.drawable.icon_arrow1);
			ad3.setVisibility(View.VISIBLE);
			ad3.setOnClickListener(mOnClickListener);
			
			ad3.setTag(ad);
		}	
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			int id = v.getId();
			Intent intent;
			switch (id){	
			case R.id.top_left:
				intent= new Intent(UserInfoActivity.createIntent());
				launchActivity(intent);
				break;
			case R.id.top_right:
				intent= new Intent(NoteActivity.createIntent());
				launchActivity(intent);
				break;
				
			case R.id.login_btn:
				// After logging out, the row is redrawn at once because onResume will not run.
				if(PregnantApp.isLogined()){
					//退出登录	
					PregnantApp.getAppInstance().logout();
					Toast.makeText(MoreFragment.mContext,getString(R.string.logout_success), 
						Toast.LENGTH_SHORT).show();
					
					refreshLoginStatus();
				}else{
					Intent iLogin= new Intent(LoginMobileActivity.createIntent());
					launchActivity(iLogin);
				}
				break;
				
			case R.id.private_btn:
				// Opens the change-password screen when a gesture password is already in use, and
				// the setup guide otherwise.
				if(PregnantApp.getAppInstance().isUsingPassword()){
					intent=new Intent(ChangeGesturePasswordActivity.createIntent());
				}else{
					intent=new Intent(GuideGesturePasswordActivity.createIntent());
				}
				launchActivity(intent);
			
				break;
				
			case R.id.share_btn:
				shareApp();
				break;
			case R.id.ad1_btn:
			case R.id.ad2_btn:
			case R.id.ad3_btn:
				// Looks the row up again by id and reads its tag; it returns quietly when either
				// the row or its Ad is missing.
				RelativeLayout btn = (RelativeLayout)mMainView.findViewById(id);
				if(btn==null){
					return;
				}
				Ad ad=(Ad)btn.getTag();
				if(ad==null){
					return;
				}
				PregnantApp.getAppInstance().handAdItem(mContext, ad);	
			break;	
			case R.id.mark_btn:
				gotoRating();
				break;
			case R.id.update_btn: 
				// Uses the same comparison as initNewVersionBtn, so when no newer version is known
				// the tap does nothing.
				if(PregnantApp.getAppInstance().getNewVersionCode()>PregnantApp.getAppInstance().getVersionCode()){
				String url=PregnantApp.getAppInstance().getNewVersionUrl();
				PregnantApp.getAppInstance().gotoDownload(mContext, url);
			}

			break;
			case R.id.user_agreement_btn: 
				String userAgreementUrl = Constant.URL_USER_AGREEMENT_URL;
				Intent receivedIntent = new Intent(TaobaoWebViewerActivity.createIntent(userAgreementUrl));
				// The legal pages start the viewer through requireActivity, so the fragment must
				// be attached when they are tapped.
				requireActivity().startActivity(receivedIntent);
			break;
			case R.id.user_privacy_btn: 
				String userPrivacyUrl = Constant.USER_PRIVACY_URL;
				Intent receivedIntent2 = new Intent(TaobaoWebViewerActivity.createIntent(userPrivacyUrl));
				requireActivity().startActivity(receivedIntent2);
			break;
			case R.id.account_btn: 
				// The logged-in branch is empty and falls through to open the account screen; a
				// logged-out user gets a toast and the switch breaks.
				if(PregnantApp.isLogined()){
				
				}else{
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(requireActivity().getApplicationContext(), getString(R.string.need_login), 1).show();
					break;
				}
				 intent = new Intent(AccountActivity.createIntent());
				launchActivity(intent);
				break;
			}
			
			
		
	}
	};
	
	private void gotoRating(){
		// Builds a market scheme details URI for this app's package and opens it in a new task.
		Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(intent);
	}
	/**
	 * Requires the host activity to be a ShareBoardActivity, because it is cast to that type.
	 */
	void shareApp() {
		String shareWord=getString(R.string.share_software_description);
		String title=getString(R.string.share_software_tilte);
		// The poster URL is the configured base URL followed by a fixed share path and query.
		String poster_url=Configuration.getBaseUrl()+"/v2/sys/share?qudao=weibo&app=pregnant&api_version=3";

		((ShareBoardActivity)requireActivity()).shareBottomTwo(title,poster_url,
				shareWord);		
	}
	
}
