/*
 * Lists reminder notifications chosen by the current user's status. Status 1 loads exam
 * notifications, status 2 loads vaccine notifications, and any other status gives an empty list.
 * The title follows the same status rule. MessageAdapter owns the list and binds each Notification
 * into a recycled row through ViewHolder. Binding a row marks its reminder shown, and tapping a
 * row marks it shown and redraws the list. Each row's expand icon toggles its detail text.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Notification;

import java.util.ArrayList;

public class ReminderActivity extends MyActivity {
	
	private static final String TAG = ReminderActivity.class.getSimpleName();
	/**
	 * Action string that createIntent uses to start this screen.
	 */
	private final static String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.REMINDER.LIST";
	
	private ListView mListView;
	private MessageAdapter mAdapter;
	private Context mContext;
	
	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// The layout must be set before initTitle and the findViewById calls below can find their
		// views.
		setContentView(R.layout.push_main);
		initTitle();
		mListView = (ListView) findViewById(R.id.list);
		mListView.setBackgroundResource(R.color.mainGray);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						                    int position, long id) {
				// Marks the reminder shown only while isCanShow allows it. notifyDataSetChanged
				// then rebinds the rows, so the gray styling from isShownAsGray can take effect.
				Notification reminder = (Notification) mAdapter.getItem(position);
				if(reminder!=null && reminder.isCanShow()) {
					reminder.setShown();
				}
				mAdapter.notifyDataSetChanged();			
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
	}  
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				 finish();
				 break;
			}
		}
	};
	
	/**
	 * Wires the back icon and picks the title. The checkups string is the default, and status 2
	 * overrides it with a fixed string; any other status keeps the default.
	 */
	private void initTitle() {
		ImageView button = (ImageView) findViewById(R.id.top_left);
		button.setImageResource(R.drawable.icon_back);
		button.setOnClickListener(mOnClickListener);
		TextView tv = (TextView) findViewById(R.id.top_title);
		String title = getString(R.string.checkups_tips);
		if (PregnantApp.getUser_2().getStatus() == 1) {
			title = getString(R.string.checkups_tips);
		} else if (PregnantApp.getUser_2().getStatus() == 2) {
			title = "疫苗提醒";
		}
		tv.setText(title);
	}
	

	/**
	 * Called after each bind with the negation of isCanShow; its body is empty.
	 */
	private void setMessageReadStatus(ViewHolder holder, boolean read) {
		// Read state is not displayed.
	}
	
	/**
	 * Caches a row's subviews so findViewById runs only when the row is first inflated.
	 */
	private static class ViewHolder {

		TextView mTitle;
		ImageView mExpand;
		TextView mDetail;
		TextView mContent;

	}
	
	private class MessageAdapter extends BaseAdapter {

		
		/**
		 * Starts empty and stays empty unless the status is 1 or 2, in which case getCount returns
		 * 0.
		 */
		private ArrayList<Notification> mMessages = new ArrayList<Notification>();
		private LayoutInflater mInflater = getLayoutInflater();
		
		public MessageAdapter() {
			if (PregnantApp.getUser_2().getStatus() == 1) {
				mMessages = Notification.getExamNotifications();
			} else if (PregnantApp.getUser_2().getStatus() == 2) {
				mMessages = Notification.getVaccineNotifications();
			}
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// comes back from the view's tag.
			if (convertView == null) {
				convertView = (View) mInflater.inflate(R.layout.reminder_list_item, null);
				holder = new ViewHolder();
				holder.mTitle = (TextView) convertView.findViewById(R.id.reminder_item_title);
				holder.mExpand = (ImageView) convertView.findViewById(R.id.reminder_item_expand);
				holder.mDetail = (TextView) convertView.findViewById(R.id.reminder_item_detail);
				holder.mContent = (TextView) convertView.findViewById(R.id.reminder_item_content);
				
				// The expand listener is attached once per inflated row and captures that row's
				// own detail view, so it keeps working after the row is recycled.
				final TextView tvDetail = holder.mDetail;
				holder.mExpand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(tvDetail.getVisibility()==View.VISIBLE) {
							tvDetail.setVisibility(View.GONE);
						} else {
							tvDetail.setVisibility(View.VISIBLE);
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Notification reminder = mMessages.get(position);
			holder.mTitle.setText(reminder.getTitle());
			holder.mContent.setText(reminder.getContent());
			// An empty body shows the detail alone; otherwise the body goes on a new line after
			// the detail. getBody must not return null here.
			if(reminder.getBody().isEmpty())
				holder.mDetail.setText(reminder.getDetail());
			else
				holder.mDetail.setText(reminder.getDetail() + "\n" + reminder.getBody());

			// Reminders that isShownAsGray accepts get gray text everywhere; the others get the
			// star color for the title and dim gray for the rest.
			if (Notification.isShownAsGray(reminder)) {
				holder.mTitle.setTextColor(getResources().getColor(R.color.gray0));
				holder.mContent.setTextColor(getResources().getColor(R.color.gray0));
				holder.mDetail.setTextColor(getResources().getColor(R.color.gray0));
			} else {
				holder.mTitle.setTextColor(getResources().getColor(R.color.grade_star_color));
				holder.mContent.setTextColor(getResources().getColor(R.color.dimgray));
				holder.mDetail.setTextColor(getResources().getColor(R.color.dimgray));
			}
			
			PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks();
			System.currentTimeMillis();
			reminder.getBeginTime();
			reminder.getExpireTime();
			
			// Every bound row marks its reminder shown, so setMessageReadStatus gets the state
			// after that marking.
			reminder.setShown();
			setMessageReadStatus(holder, !reminder.isCanShow());
			
			return convertView;
		}
	}
}
