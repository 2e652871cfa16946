/*
 * Lists stored push messages in reverse of their loaded order, styles read and unread rows
 * differently, and marks a message read when it is tapped. MessageAdapter loads the messages once
 * when built and maps each list position to the reversed index. The click listener reads the item
 * through that same mapping, marks it, and refreshes the list so the row restyles. initSettings
 * applies the theme before the base setup and stops early when that setup fails.
 */
package com.dratatec.pregnant.fortyweeks;

import util.DateFormatter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import data.PushMessage;

import java.util.ArrayList;

import ui.base.BaseSherlockActivity;

public class PushMessageActivity extends BaseSherlockActivity {
	private static final String TAG = PushMessageActivity.class.getSimpleName();
	private ListView listView;
	private MessageAdapter messageAdapter;
	/**
	 * Set in initSettings before the adapter is built and used as the context for text
	 * appearances.
	 */
	private Context context11;
	
	/**
	 * Holds a row's three text views in the row's tag so recycled rows skip findViewById.
	 */
	private static final class ViewHolder{
		TextView titleView;
		TextView timeView;
		TextView contentView;
	}
	private final class MessageAdapter extends BaseAdapter {
		/**
		 * Replaced by loadMessages in the constructor; the adapter never reloads it afterwards.
		 */
		private ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
		private LayoutInflater inflater;
		
		public MessageAdapter() {
			super();
			inflater = getLayoutInflater();
			messages = PushMessage.loadMessages();
		}
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int i) {
			// Positions count from the end: with 5 messages, position 0 maps to index 4 and
			// position 4 to index 0. getItemId and getView use the same mapping, so all three
			// agree.
			i = messages.size()-i-1;
			return messages.get(i);
		}

		@Override
		public long getItemId(int i) {
			return messages.size()-i-1;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			View v = view;
			ViewHolder viewHolder;
			// Only a fresh row is inflated and tagged; a recycled row reuses its holder.
			if (view == null) {
					v = inflater.inflate(R.layout.push_message_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.titleView = (TextView) v.findViewById(R.id.push_item_title);
					viewHolder.timeView = (TextView) v.findViewById(R.id.push_item_time);
					viewHolder.contentView = (TextView) v.findViewById(R.id.push_item_content);
					v.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) v.getTag();
			}
			PushMessage message = messages.get(messages.size()-i-1); 
			viewHolder.titleView.setText(message.getTitle());
			viewHolder.timeView.setText(DateFormatter.formatDate(message.getTime()));
			viewHolder.contentView.setText(message.getContent());
			
			// isUnread is negated because setTextStyle takes a read flag.
			setTextStyle(viewHolder, !message.isUnread());
			return v;
		}
	} 
	
	// Read messages and unread messages use different text appearances
	private void setTextStyle(ViewHolder viewHolder, boolean read) {
		// The same style goes to title, time and content, so the whole row changes appearance.
		int titleAppearance = read? R.style.push_text_read:R.style.push_text_unread;
		viewHolder.titleView.setTextAppearance(context11, titleAppearance);
		viewHolder.timeView.setTextAppearance(context11, titleAppearance);
		viewHolder.contentView.setTextAppearance(context11, titleAppearance);
	}
	
	/**
	 * Implicit intent by action; the system resolves it to the activity declaring that action.
	 */
	public static Intent createPushListIntent() {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.PUSH.LIST");
		return intent;
	}
	
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		// The theme is set before the base setup so views created during it use the theme.
		setTheme(app.getThemeId());
		// A false result from the base setup is passed on and nothing else is built.
		if (!super.initSettings(savedInstanceState)) return false;
		context11 = this;
		setContentView(R.layout.push_main);
		listView = (ListView) findViewById(R.id.list);
		listView.setBackgroundResource(R.color.mainGray);
		messageAdapter = new MessageAdapter();
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
				PushMessage item = (PushMessage) messageAdapter.getItem(i);
				// The null and unread checks call markRead only for unread messages; the refresh
				// then redraws the visible rows with their current style.
				if (item != null && item.isUnread()) item.markRead();
				messageAdapter.notifyDataSetChanged();
			}
		});
		setHeaderTitle(getString(R.string.push_actionbar_title));
		return true;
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

}
