/*
 * Shows one expandable group holding a grid of menu items built from Resource channels, and
 * tapping an item calls that NormalMenuItem's handleItem. The int extra under classType picks the
 * content: open gives the lesson title with channels from category 1, and any other value gives
 * the baike title with channels from category 0. onCreate reads the extra, sets the title, calls
 * initList to fill menuGroup, then attaches MyAdapter and expands the groups. MyAdapter reports
 * one child per group and fills that child with a GridView whose own adapter shows the group's
 * items.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.data.NormalMenuItem;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.resource.ResourceChannel;

import java.util.ArrayList;

public class LessonsActivity extends MyActivity {

	private final static String TAG = LessonsActivity.class.getSimpleName();
	
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.LESSONS";

	/**
	 * Values for the classType extra; only open is tested, so lesson and any other number choose
	 * category 0, e.g. createIntent(lesson) gives typeClass 2 and the baike title.
	 */
	public static int open = 1;
	public static int lesson = 2;
	
	private static String classType = "classType";

	private Context mContext;
	private ExpandableListView mExpListView;

	/**
	 * Built by initList before the adapter is attached; MyAdapter reads it on every call.
	 */
	private ArrayList<groupItem> menuGroup;
	private ArrayList<NormalMenuItem> classesMenuList = null;
	private ArrayList<NormalMenuItem> lessonsMenuList = null;
	
	private int typeClass = open;
	private long type = 0;
	
	/**
	 * The int goes under the classType key that onCreate reads with getIntExtra.
	 */
	public static Intent createIntent(int type) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(classType, type);
		return intent;
	}

	@Override
	protected void onResume() {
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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.LogD(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		mContext = this;
		
		EventTrackAgent.onEvent(this, "lessons");
		// Must precede setContentView, since Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EventTrackAgent.onEvent(mContext, "hy_lesson");
		
		setContentView(R.layout.foodmenumain);
		
		// A missing extra gives open, so the lesson view.
		typeClass = getIntent().getIntExtra(classType, open);
		initTitle();
		
		mExpListView = (ExpandableListView) findViewById(R.id.explistview);
		// initList must run before the adapter is set, because MyAdapter.getGroupCount reads
		// menuGroup.
		initList();
		MyAdapter adapter = new MyAdapter();
		mExpListView.setAdapter(adapter);

		// Expanding each group shows its grid right away; menuGroup holds one group, so this
		// expands group 0.
		for (int i = 0; i < menuGroup.size(); ++i) {
			mExpListView.expandGroup(i);
		}
	}
	
	private void initTitle() {
		TextView tv = (TextView)findViewById(R.id.top_title);
		if (typeClass == open) {
			tv.setText(getString(R.string.top_title_yunqi_lesson));
		} else {
			tv.setText(getString(R.string.top_title_yunqi_baike));
		}
		
		ImageView iv = (ImageView)findViewById(R.id.top_left);
		iv.setImageResource(R.drawable.icon_back);
		iv.setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (id == R.id.top_left) {
				finish();
			}
		}
	};
	
	/**
	 * Both channel lists are rebuilt on each call, and menuGroup receives exactly one group whose
	 * list is picked by typeClass.
	 */
	private void initList() {
		classesMenuList = new ArrayList<NormalMenuItem>();
		lessonsMenuList = new ArrayList<NormalMenuItem>();
	
		initClassesMenuList();
		initLessonsMenuList();
	
		menuGroup = new ArrayList<groupItem>();
		if (typeClass == open) {
			menuGroup.add(new groupItem(getString(R.string.top_title_yunqi_lesson), lessonsMenuList));
		} else {
			menuGroup.add(new groupItem(getString(R.string.top_title_yunqi_baike), classesMenuList));
		}
	}

	private void initClassesMenuList() {
		classesMenuList.clear();
		// Each channel of category 0 becomes one grid item, titled by the channel's title, in
		// channel order.
		for (ResourceChannel channel : Resource.getCategory(0).getChannels()) {
			classesMenuList.add(new NormalMenuItem(channel, channel.getTitle(), mContext, 0));
		}
	}

	private void initLessonsMenuList() {
		lessonsMenuList.clear();
		for (ResourceChannel channel : Resource.getCategory(1).getChannels()) {
			lessonsMenuList.add(new NormalMenuItem(channel, channel.getTitle(), mContext, 0));
		}
	}

	/**
	 * Pairs a group title with the list it shows, keeping the caller's list reference.
	 */
	private class groupItem {
		private String title;
		private ArrayList<NormalMenuItem> menuList;

		public groupItem(String title, ArrayList<NormalMenuItem> menuList) {
			this.title = title;
			this.menuList = menuList;
		}

		public String getTitle() {
			return this.title;
		}

		public ArrayList<NormalMenuItem> getList() {
			return this.menuList;
		}
	}

	/**
	 * Each group has one child, a GridView holding all of that group's items, so getChild returns
	 * null and getChildView reads menuGroup directly.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled child view gets a new grid adapter and listener below, so it shows the
			// current group's items.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.foodmenuselectchild, null);
			}

			GridView mGrid = (GridView) convertView.findViewById(R.id.gridview);
			groupItem mGroupItem = menuGroup.get(groupPosition);
			mGrid.setAdapter(new MyGridAdapter(mGroupItem.getList()));

			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// getItemAtPosition returns MyGridAdapter.getItem, a NormalMenuItem from the
					// group's list, which makes the cast hold.
					NormalMenuItem item = (NormalMenuItem) arg0
							.getItemAtPosition(arg2);
					item.handleItem();
				}
			});

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return menuGroup.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return menuGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.keyselectgroup, null);
			}

			TextView mTitle = (TextView) convertView
					.findViewById(R.id.group_title);
			mTitle.setText(menuGroup.get(groupPosition).getTitle());

			ImageView iv = (ImageView) convertView
					.findViewById(R.id.icon);

			// The icon follows the expanded state passed in by the list.
			if (isExpanded) {
				iv.setImageResource(R.drawable.night_expanded);
			} else {
				iv.setImageResource(R.drawable.night_collapse);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids here are positions, so they are not declared stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		/**
		 * Wraps the group's list by reference, so count and items follow that list's current
		 * contents.
		 */
		private class MyGridAdapter extends BaseAdapter {

			ArrayList<NormalMenuItem> itemList;

			public MyGridAdapter(ArrayList<NormalMenuItem> mmenu) {
				itemList = mmenu;
			}

			@Override
			public int getCount() {
				return itemList.size();
			}

			@Override
			public Object getItem(int arg0) {
				return itemList.get(arg0);
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				// Recycled cells get their title rewritten below; clicks find the item by
				// position, so no tag is needed.
				if (arg1 == null) {
					arg1 = LayoutInflater.from(mContext).inflate(
							R.layout.keyselectchilditem, null);
				}
				TextView tv = (TextView) arg1.findViewById(R.id.key);
				tv.setText(itemList.get(arg0).getTitle());
				return arg1;
			}
		}

	}
}
