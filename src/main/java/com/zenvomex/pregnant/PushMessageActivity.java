/*
 * Lists the stored notifications in reverse of their stored order and marks them as shown. The
 * adapter takes its list from Notification.getNotifications once, when it is created, and calls
 * setShown on each notification as its row is drawn. Tapping a row also marks that notification
 * shown and redraws the list. The header's left icon closes the activity.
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
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.data.Notification;

import java.util.ArrayList;

public class PushMessageActivity extends MyActivity {
	
	private static final String TAG = PushMessageActivity.class.getSimpleName();
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.PUSH.LIST";
	
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	private ListView mListView;
	private MessageAdapter mAdapter;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.push_main);
		initTitle();
		mListView = (ListView)findViewById(R.id.list);
		mListView.setBackgroundResource(R.color.mainGray);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// getItem already maps the tapped row to its reversed index, so this is the same
            	// notification the row displays. setShown runs only when isCanShow is true, but
            	// the list is redrawn either way.
            	Notification mGoup = (Notification) mAdapter.getItem(position);
                if (mGoup != null && mGoup.isCanShow()) {
                	mGoup.setShown();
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
	
	private void initTitle() {
		ImageView imgv = (ImageView) findViewById(R.id.top_left);
		imgv.setImageResource(R.drawable.icon_back);
        imgv.setOnClickListener(mOnClickListener);
		TextView text = (TextView) findViewById(R.id.top_title);
		text.setText(getString(R.string.push_title));
	}
	
	private void setMessageReadStatus(ViewHolder holder, boolean isShown) {
	}

    private static class ViewHolder {
        TextView mTitle;
        TextView mTime;
        TextView mContent;
    }
	

    private class MessageAdapter extends BaseAdapter {
        /**
         * Filled once in the constructor. notifyDataSetChanged redraws from this list but does not
         * fetch the notifications again.
         */
        private ArrayList<Notification> mMessages = new ArrayList<Notification>();
        private LayoutInflater mInflater;

        public MessageAdapter() {
            mInflater = getLayoutInflater();
            mMessages = Notification.getNotifications();
        }
        public int getCount() {
        	return mMessages.size();
        }
        /**
         * Row 0 maps to the last stored notification. With 5 notifications, row 0 returns index 4
         * and row 4 returns index 0.
         */
        public Object getItem(int pos) {
            //pos 0<->size-1
            return mMessages.get(mMessages.size() - pos - 1);
        }
        /**
         * The id is the stored index, not the row position.
         */
        public long getItemId(int pos) {
            return mMessages.size() - pos - 1;
        }
        /**
         * Reuses the recycled view and its tagged ViewHolder when one is given, so findViewById
         * runs only once for each inflated row.
         */
        public View getView(int pos, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null){
                view = mInflater.inflate(R.layout.push_message_list_item, null);
            	holder = new ViewHolder();
            	holder.mTitle = (TextView) view.findViewById(R.id.push_item_title);
            	holder.mTime = (TextView) view.findViewById(R.id.push_item_time);
            	holder.mContent = (TextView) view.findViewById(R.id.push_item_content);
            	view.setTag(holder);
            } else {
            	holder = (ViewHolder) view.getTag();
            }
            // Uses the same reversed index as getItem, so the row and the click handler refer to
            // the same notification.
            final Notification mGroup = mMessages.get(mMessages.size() - pos - 1);
            holder.mTitle.setText(mGroup.getTitle());
            String time = DateTimeHelper.formatDateYYYY_MM_dd(mGroup.getBeginTime());
            holder.mTime.setText(time);
            holder.mContent.setText(mGroup.getContent());
            // Drawing a row calls setShown, so scrolling a notification into view marks it even
            // without a tap.
            mGroup.setShown();
            setMessageReadStatus(holder, !mGroup.isCanShow());
            return view;
        }
    }

}
