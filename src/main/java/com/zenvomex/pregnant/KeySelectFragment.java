/*
 * Gives the same keyword picker as KeySelectActivity as a fragment: a list of keyword groups and a
 * grid of the selected group's keywords, where tapping a keyword calls Resource.openSearch under
 * the chosen source. The source comes from the fragment's tag instead of an intent extra.
 * onCreateView records the activity in the static mContext and this fragment in the static
 * instance, inflates the layout and calls initViews, which builds groupList, attaches both
 * adapters and listeners and draws the first group. onDestroyView clears both statics while this
 * fragment is still the one recorded. curIndex links the adapters: a list tap sets it and
 * updateList redraws both.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.ArrayList;

public class KeySelectFragment extends MyFragment {

	private final static String TAG = KeySelectFragment.class.getSimpleName();
	
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.KEY.SELECT";
	private static final String SOURCE = "source";

	/**
	 * Null before the first onCreateView and after the recorded fragment's onDestroyView, so code
	 * reading it from outside has to allow for null.
	 */
	public  static Context mContext;
	public static String srcPregnant = "PREGNANT";
	public static String srcBaby = "BABY";

	private GridView gridView;
	private ListView listView;

	MyListAdapter listAdapter; 
	MyGridAdapter gridAdapter; 

	ArrayList<KeywordGroup> groupList = new ArrayList<KeywordGroup>();
	
	private int curIndex = 0;

	String source = srcPregnant;

	/**
	 * Set only in onCreateView. getFragmentInstance returns it only while it is added; otherwise a
	 * new fragment, since a removed one would add its groups again and can't take another tag.
	 */
	public static MyFragment instance = null;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public KeySelectFragment() {
		
	}

	/**
	 * Builds an intent with the same action as KeySelectActivity; the fragment itself reads its
	 * source from its tag, not from this extra.
	 */
	public static Intent createIntent(String source) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(SOURCE, source);
		return intent;
	}
	
	/**
	 * A fragment made here is recorded in instance only when its onCreateView runs, so two calls
	 * before that return two separate fragments.
	 */
	public static MyFragment getFragmentInstance() {
		if (null == instance || !instance.isAdded()) {
			return new KeySelectFragment();
		}
		
		return instance;
	}

	/**
	 * Root of the inflated layout; initViews finds its views here, so it must be assigned before
	 * initViews runs.
	 */
	private View mMainView = null;
	TextView login_hint_text;
	ImageView login_icon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is static, so it holds the activity of whichever fragment most recently created
		// its view, until that view is destroyed.
		mContext = getActivity();
		instance = this;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mMainView = inflater.inflate(R.layout.list_menu_fragment, container, false);
		initViews();
		return mMainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The check stops an older fragment's teardown from clearing statics already taken over by
		// a newer fragment.
		if (instance == this) {
			instance = null;
			mContext = null;
		}
	}

	public void initViews() {
		LogHelper.LogD(TAG, "initViews");
		
		// mContext is the activity stored just before in onCreateView.
		EventTrackAgent.onEvent(mContext, "hy_key_select");
		
        // The tag given when the fragment was added picks the source: "BABY" in any case gives
        // baby groups, while no tag or an empty one gives the pregnant groups.
        String temp = getTag();
		if (temp != null && temp.length() > 0) {
			this.source = temp;
		} else {
			this.source = srcPregnant; //另一个来源是"BABY"
		}

		initTitle();

		if (source.equalsIgnoreCase(srcBaby)) {
			KeywordGroup.load(mContext);
			groupList = KeywordGroup.getBabyKeywords();
			
		} else {
			String[] groupIndex = getResources().getStringArray(R.array.key_words_index);
			String[] keyword_array = getResources().getStringArray(R.array.key_words);
			// A new list on each call keeps a rebuilt view of the same fragment from appending the
			// groups a second time.
			groupList = new ArrayList<KeywordGroup>();
			
			for (int i = 0; i < groupIndex.length; ++i) {
				ArrayList<Keyword> key_words = new ArrayList<Keyword>();
				// Entry i of key_words holds group i's keywords separated by single spaces, so it
				// needs at least as many entries as key_words_index; "a b  c" splits into four
				// keywords, one empty.
				String[] groupKeyword = keyword_array[i].split(" ");
				
				for (int j = 0; j < groupKeyword.length; ++j) {
					key_words.add(new Keyword(0, groupKeyword[j]));
				}
				
				KeywordGroup item = new KeywordGroup(0, groupIndex[i], srcPregnant, key_words);
				groupList.add(item);
			}
		}

		listView = (ListView) mMainView.findViewById(R.id.listView);
		listAdapter = new MyListAdapter();
		listView.setAdapter(listAdapter);	
		gridView = (GridView) mMainView.findViewById(R.id.gridview);

		AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// curIndex is not reset in initViews, so a view rebuilt for this fragment opens on
				// the group last tapped.
				curIndex = arg2;
				updateList();
			}
		};
		
		listView.setOnItemClickListener(mListener);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tag holds the keyword name written by MyGridAdapter.getView.
				String key = (String) arg1.getTag();
				
				if (source.equalsIgnoreCase(srcBaby)) {
					Resource.openSearch(srcBaby, key);
					
				} else {
					Resource.openSearch(srcPregnant, key);
				}
			}
		});
		
		updateList();
	}

	private void initTitle() {

	}

	private void updateList() {
		// A fresh grid adapter makes the grid re-read getCount for the newly selected group, while
		// the list just redraws its highlight.
		listAdapter.notifyDataSetChanged();
		gridAdapter = null;
		gridAdapter = new MyGridAdapter();
		gridView.setAdapter(gridAdapter);
	}

	/**
	 * Every call reads groupList.get(curIndex), so the grid follows the current selection.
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
			if (arg1 == null) {
				// Inflates with the parent's context rather than the static mContext, which
				// onDestroyView may have cleared.
				arg1 = LayoutInflater.from(arg2.getContext()).inflate(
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
					
			final TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(group_title);
					
			TextPaint tp = tv.getPaint();
			// Recycled rows keep the last colours and the fake-bold flag on the TextView's own
			// paint, so both branches set them explicitly.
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
