/*
 * Shows a keyword picker: a list of keyword groups and a grid of the selected group's keywords,
 * where tapping a keyword calls Resource.openSearch with it under the source named in the launch
 * intent. onCreate reads that source, fills groupList either from KeywordGroup's baby data or by
 * splitting two string-array resources, then wires the list and grid click listeners. The field
 * curIndex links the two adapters: a list tap sets it, and updateList redraws the list highlight
 * and gives the grid a fresh adapter for that group. Both adapters read groupList and curIndex on
 * every call, so groupList must be filled before updateList first runs.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.resource.Keyword;
import com.zenvomex.pregnant.resource.KeywordGroup;
import com.zenvomex.pregnant.resource.Resource;

import java.util.ArrayList;

public class KeySelectActivity extends MyActivity {

	private final static String TAG = KeySelectActivity.class.getSimpleName();
	
	/**
	 * createIntent sets only this action and the source extra, with no component, so the activity
	 * is reached by matching the action.
	 */
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.KEY.SELECT";
	private static final String SOURCE = "source";

	/**
	 * Compared with the source case-insensitively and passed to Resource.openSearch; both are
	 * public and non-final.
	 */
	public static String srcPregnant = "PREGNANT";
	public static String srcBaby = "BABY";

	private GridView gridView;
	private ListView listView;
	private Context mContext;
	MyListAdapter listAdapter; 
	MyGridAdapter gridAdapter; 

	ArrayList<KeywordGroup> groupList = new ArrayList<KeywordGroup>();
	
	/**
	 * Position in groupList of the group shown in the grid and highlighted in the list; it starts
	 * at 0, so groupList needs at least one group before the first updateList.
	 */
	private int curIndex = 0;

	String source = srcPregnant;
	
	/**
	 * Pass srcPregnant or srcBaby; onCreate turns a null or empty extra into srcPregnant.
	 */
	public static Intent createIntent(String source) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(SOURCE, source);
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
		// Must come before setContentView, since Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.list_menu);
		EventTrackAgent.onEvent(mContext, "hy_key_select");
		
		String temp = getIntent().getStringExtra(SOURCE);
		// Any non-empty value is kept as given, and only a case-insensitive match of srcBaby picks
		// the baby groups, so "baby" gives baby groups and "OTHER" gives the pregnant ones.
		if (temp != null && temp.length() > 0) {
			this.source = temp;
		} else {
			this.source = srcPregnant; //另一个来源是"BABY"
		}
		
		initTitle();
		
		if (source.equalsIgnoreCase(srcBaby)) {
			// load must run before getBabyKeywords; groupList then refers to the returned list
			// instead of the empty one made at construction.
			KeywordGroup.load(mContext);
			groupList = KeywordGroup.getBabyKeywords();
			
		} else {
			// The arrays are parallel: entry i of key_words holds the keywords of group i
			// separated by single spaces, so it needs at least as many entries as key_words_index.
			String[] groupIndex = getResources().getStringArray(R.array.key_words_index);
			String[] keyword_array = getResources().getStringArray(R.array.key_words);
			
			for (int i = 0; i < groupIndex.length; ++i) {
				ArrayList<Keyword> key_words = new ArrayList<Keyword>();
				// split drops trailing empty strings but keeps inner ones, so "a b  c" gives four
				// keywords, one of them empty.
				String[] groupKeyword = keyword_array[i].split(" ");
				
				for (int j = 0; j < groupKeyword.length; ++j) {
					key_words.add(new Keyword(0, groupKeyword[j]));
				}
				
				// Groups and keywords built from resources all get id 0 and the pregnant source.
				KeywordGroup item = new KeywordGroup(0, groupIndex[i], srcPregnant, key_words);
				groupList.add(item);
			}
		}
	
		listView = (ListView) findViewById(R.id.listView);
		listAdapter = new MyListAdapter();
		listView.setAdapter(listAdapter);	
		gridView = (GridView) findViewById(R.id.gridview);

		// This local hides the field of the same name inside onCreate; initTitle still uses the
		// field for the back button.
		AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row, which equals the groupList index because MyListAdapter
				// maps position i to groupList.get(i).
				curIndex = arg2;
				updateList();
			}
		};
		listView.setOnItemClickListener(mListener);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tag is the keyword name stored by MyGridAdapter.getView, so the search uses
				// the text shown in the cell.
				String key = (String) arg1.getTag();
				
				// Any source other than srcBaby searches under srcPregnant.
				if (source.equalsIgnoreCase(srcBaby)) {
					Resource.openSearch(srcBaby, key);
					
				} else {
					Resource.openSearch(srcPregnant, key);
				}
			}
		});
		
		// First draw, showing group 0.
		updateList();
	}

	private void initTitle() {
		TextView tv = (TextView)findViewById(R.id.top_title);
		tv.setText(getString(R.string.searched_select_key_title));
		
		ImageView iv = (ImageView)findViewById(R.id.top_left);
		iv.setImageResource(R.drawable.icon_back);
		// The field initializer below runs at construction, before onCreate, so the listener is
		// already set here.
		iv.setOnClickListener(mListener);
	}
	
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (id == R.id.top_left) {
				finish();
			}
		}
	};
	
	/**
	 * The list only needs its highlight redrawn, while the grid gets a new adapter so it re-reads
	 * getCount for the newly selected group.
	 */
	private void updateList() {
		listAdapter.notifyDataSetChanged();
		gridAdapter = null;
		gridAdapter = new MyGridAdapter();
		gridView.setAdapter(gridAdapter);
	}

	/**
	 * Reads curIndex on each call rather than storing it, so what it shows follows the current
	 * selection.
	 */
	private class MyGridAdapter extends BaseAdapter {

		public MyGridAdapter() { 
		}

		@Override
		public int getCount() {
			return groupList.get(curIndex).getKeywords().size();
		}

		@Override
		public Object getItem(int arg0) {
			return groupList.get(curIndex).getKeywords().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Recycled cells get their text and tag rewritten below, so no stale keyword carries
			// over.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(mContext).inflate(
						R.layout.keyselectchilditem, null);
			}
			String key = groupList.get(curIndex).getKeywords().get(arg0).getName();
			TextView tv = (TextView) arg1.findViewById(R.id.key);
			tv.setText(key);
			arg1.setTag(key);
			return arg1;
		}
	}
	
	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return groupList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			String group_title = groupList.get(index).getName();
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_father_item, null);
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(group_title);
			
			TextPaint tp = tv.getPaint();
			// Rows are recycled, so the unselected branch must reset colours and bold explicitly;
			// setFakeBoldText changes the TextView's own paint and would otherwise stay on the
			// reused row.
			if (curIndex == index) {
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.grade_star_color));
				tp.setFakeBoldText(true);
				
			} else {
				tv.setBackgroundColor(getResources().getColor(R.color.mainGray));
				tv.setTextColor(getResources().getColor(R.color.dimgray));
				tp.setFakeBoldText(false);
			}
			
			return convertView;
		}
	}
}
