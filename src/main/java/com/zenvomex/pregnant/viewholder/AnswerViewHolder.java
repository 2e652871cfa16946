/*
 * Inflates and binds one answer row: author avatar and name, a week or baby-age label, the
 * content, a date and up to two pictures. One shared click listener switches on the view id. It
 * opens the reply editor, opens a picture in the image viewer, or asks for confirmation before a
 * complaint or, for an admin, a delete. Confirming sends the request through RequestApi, guarded
 * by the answer complaint cache, and at once drops the row from the adapter given to the latest
 * bind call. The Context taken from the root is cast to Activity, and to MyActivity for picture
 * clicks, so it must be one.
 */
package com.zenvomex.pregnant.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.AskEditActivity;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.SingleImageViewerActivity;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.ComplaintCache;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.fragment.AnswerModel;

public class AnswerViewHolder {
	private Context mContext; 
	TextView nickname; 
	TextView content; 
	LinearLayout complaintPanel; 
	ImageView user_profile;
	LinearLayout replyPanel; 
	TextView weeks; 
	TextView date; 
	ImageView pic1; 
	ImageView pic2; 
	/**
	 * Set on each bind; the confirm button removes the row from this adapter.
	 */
	BaseAdapter adapter = null;
	/**
	 * Holds the most recently shown dialog so the button handlers can dismiss it; each
	 * showConfirmDialog call replaces it.
	 */
	Dialog confirmDialog = null;
	
	public View container;
	public AnswerViewHolder(ViewGroup root) {
		container = ViewUtils.newInstance(root, R.layout.answeritem);
		mContext = root.getContext();
		
		nickname = (TextView) container.findViewById(R.id.nickname);
		content = (TextView) container.findViewById(R.id.content);
		complaintPanel = (LinearLayout) container.findViewById(R.id.complaintPanel);
		user_profile = (ImageView) container.findViewById(R.id.user_profile);
		replyPanel = (LinearLayout) container.findViewById(R.id.replyPanel);
		weeks = (TextView) container.findViewById(R.id.weeks);
		date = (TextView) container.findViewById(R.id.date);
		pic1 = (ImageView) container.findViewById(R.id.pic1);
		pic2 = (ImageView) container.findViewById(R.id.pic2);
		
	}

	public void bind(AnswerModel item, BaseAdapter adapter) {
		this.adapter = adapter;
		Answer answer = (Answer) item.getData();
		
		User user = answer.getUser();
		// When the author is the current user, the app's own User object is displayed instead of
		// the copy carried by the answer.
		if(PregnantApp.getAppInstance().isMe(user)) {
			user = PregnantApp.getUser_2();
		}
		
		user.showHead(user_profile);
		if(answer.getUser().getNickName().length() > 0) {
			nickname.setText(user.getNickName());
		} else {
			nickname.setText(mContext.getString(R.string.default_nickname));
		}
		
		content.setText(answer.getContent());
		complaintPanel.setOnClickListener(listener);
		complaintPanel.setTag(item);
		
		// status 2: the baby is born, show its age instead of the pregnancy week
		if(answer.getUser().getStatus() == 2) {
			String weekstr = null;
			if(user.getBabyWeekHolder() != null && user.getBabyWeekHolder().hasValidBirthday()) {
				weekstr = user.getBabyWeekHolder().getBabyAge().getBabyAgeStr();
			} else {
				weekstr = mContext.getString(R.string.not_set_babybirthday);
			}
			weeks.setText(weekstr);
			
		} else {
			// A week label is built only when the pregnancy day count is positive: the prefix
			// string followed by the show week index, for example 12. Otherwise the not-set text
			// is shown.
			if(user.getUserDataHelper() != null && user.getUserDataHelper().getPregnantedDays() > 0) {
				weeks.setText(mContext.getString(R.string.pragnant_weeks_prestr) + user.getUserDataHelper().getShowWeekIndex());
			} else {
				weeks.setText(mContext.getString(R.string.not_set_expected));
			}
		}
		
		// Date and time are formatted separately and joined by a single space.
		date.setText(DateTimeHelper.formatDateYYYY_MM_dd(answer.getTime()) + " " + DateTimeHelper.formatTimeHHMM(answer.getTime()));
		replyPanel.setOnClickListener(listener);
		replyPanel.setTag(answer);
		// Both pictures are hidden first because bind may run again on the same views. Each is
		// shown only when the picture list has enough entries, so a list of three shows just the
		// first two.
		pic1.setVisibility(View.GONE);
		pic2.setVisibility(View.GONE);
		// The loading icon serves as both placeholder and failure image, and images are cached in
		// memory and on disk in RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_128)
		.showImageOnFail(R.drawable.icon_loading_128)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		if(answer.getTPicList().size() > 0) {
			ImageLoader.getInstance().displayImage((String) answer.getTPicList().get(0), pic1, options);
			pic1.setVisibility(View.VISIBLE);
			pic1.setOnClickListener(listener);
			pic1.setTag(answer);
		}
		if(answer.getTPicList().size() > 1) {
			ImageLoader.getInstance().displayImage((String) answer.getTPicList().get(1), pic2, options);
			pic2.setVisibility(View.VISIBLE);
			pic2.setOnClickListener(listener);
			pic2.setTag(answer);
		}
	}

	public View getView() {
		return container;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			// The reply panel's tag is the Answer itself, set in bind.
			case R.id.replyPanel: {
				Answer answer = (Answer)v.getTag();
				if(answer != null) {
					mContext.startActivity(AskEditActivity.createReplyAnswerIntent(answer));
				}
			}
				break;
			// Opens the first entry of getPicList as a network image; the launch goes through
			// MyActivity, so the Context must be one.
			case R.id.pic1: {
				Answer answer = (Answer)v.getTag();
				Intent singleImageViewerIntent = SingleImageViewerActivity.createIntent(SingleImageViewerActivity.IMAGE_TYPE_NETWORK,
					(String) answer.getPicList().get(0));
				((MyActivity)mContext).launchActivity(singleImageViewerIntent);
			}
				break;
			case R.id.pic2: {
				Answer answer = (Answer)v.getTag();
				Intent singleImageViewerIntent = SingleImageViewerActivity.createIntent(SingleImageViewerActivity.IMAGE_TYPE_NETWORK,
					(String) answer.getPicList().get(1));
				((MyActivity)mContext).launchActivity(singleImageViewerIntent);
			}
				break;
			// The complaint panel is tagged with the AnswerModel, not the Answer; an admin gets
			// the delete prompt and every other user the complaint prompt.
			case R.id.complaintPanel:
				AnswerModel  model = (AnswerModel)v.getTag();
				Answer answer = (Answer) model.getData();
				if(!PregnantApp.getUser_2().isAdmin()) {
					showConfirmDialog(model, mContext.getString(R.string.confirm_to_complaint));
				} else {
					showConfirmDialog(model, mContext.getString(R.string.confirm_to_delete));
				}
				break;
			}
		}
	};
	
	private void showConfirmDialog(AnswerModel model, String title) {
			View dl = LayoutInflater.from(mContext).inflate(R.layout.normal_confirm_dialog, null);
	        ((TextView) dl.findViewById(R.id.title)).setText(title);
	        
	        TextView confirm_btn = (TextView) dl.findViewById(R.id.confirm_btn);
	        confirm_btn.setTag(model);
	        TextView cancel_btn = (TextView) dl.findViewById(R.id.cancel_btn);
	        // The confirm button's tag carries the model, and the admin check is repeated here to
	        // choose between delete and complaint.
	        confirm_btn.setOnClickListener(new View.OnClickListener(){//确认
	            @Override
	            public void onClick(View v) {
	            	AnswerModel  model = (AnswerModel)v.getTag();
	            	Answer answer = (Answer) model.getData();
	            	if(PregnantApp.getUser_2().isAdmin()) {
		                remove(answer);
	            	} else {
	            		complaint(answer);
	                }
	                // The row is removed from the adapter right away, whatever the server later
	                // answers.
	                confirmDialog.dismiss();
	                if(adapter != null ) {
						adapter.remove(model);
						adapter.notifyDataSetChanged();
					}
	            }
	        });
	        cancel_btn.setOnClickListener(new View.OnClickListener(){//取消
	            @Override
	            public void onClick(View v) {
	            	if(confirmDialog != null) {
	            		confirmDialog.dismiss();
	            	}
	            }
	        });
	        // confirmDialog is assigned before show, so both button handlers can reach it.
	        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
	        confirmDialog = dialog;
	        dialog.setView(dl, 0, 0, 0, 0);
	        dialog.show();
	        
	        // The width is changed through the window attributes after show(), to 95% of the
	        // screen width: 1080 pixels gives 1026. The cast requires an Activity Context.
	        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//对话框默认的布局参数
	        DisplayMetrics dm = new DisplayMetrics();  //取得窗口属性  
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        
	        //窗口的宽度  
	        int screenWidth = dm.widthPixels; 
	        params.width = (int)(((double)screenWidth) * 0.95);  
	        
	        dialog.getWindow().setAttributes(params);

	}
	
	/**
	 * Response handler for the complaint request; it keeps the Answer, but neither callback
	 * changes any state.
	 */
	class OnCompliantCallback extends OnResponseCallback<RetRsp> {
		Answer answer;
		public OnCompliantCallback(Answer comment) {
			super(new RetRsp());
			this.answer = comment;
		}

		@Override
		public void OnError(BaseError error) {
		}

		@Override
		public void OnSuccess(RetRsp data) {
			long ret = data.ret;
		}
	}
	
	/**
	 * If the cache already holds this source and id, nothing is sent; otherwise the entry is
	 * removed and the complaint request goes out.
	 */
	private void complaint(Answer answer) {
		ComplaintCache quesCache = CacheMgr.getAnswerComplaintCache();
		if(quesCache.get(answer.getSource(), answer.getId())) {
		} else {
			quesCache.remove(answer.getSource(), answer.getId());
			RequestApi.answerCompliant(
					new OnCompliantCallback(answer), 
					answer.getSource(), answer.getId());
		}
	}
	
	/**
	 * Response handler for the delete request; both of its callbacks are empty.
	 */
	private class OnDeleteResponseCallback extends OnResponseCallback<RetRsp> {
		public OnDeleteResponseCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnError(BaseError error) {
		}

		@Override
		public void OnSuccess(RetRsp data) {
		}
	}
	
	/**
	 * Uses the same complaint cache as complaint(): a cache hit skips the request, otherwise the
	 * entry is removed and the delete is sent.
	 */
	private void remove(Answer answer) {
		ComplaintCache quesCache = CacheMgr.getAnswerComplaintCache();
		if(quesCache.get(answer.getSource(), answer.getId())) {
		} else {
			quesCache.remove(answer.getSource(), answer.getId());
			RequestApi.answerDelete(new OnDeleteResponseCallback(), answer.getSource(), answer.getId());
		}
	}
}
