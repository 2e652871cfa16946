/*
 * Lets the user pick a search keyword from grouped lists and opens the search results for it.
 * initSettings loads two parallel string arrays: key_words_index holds the group titles, and
 * key_words holds, at the same index, one string of space-separated words. KeyGroupAdapter gives
 * each group a single child, a grid that KeyWordAdapter builds from that string, and every group
 * starts expanded. Tapping a word reads it from the cell's tag and starts KeySearchResultActivity
 * with it.
 */
package com.dratatec.pregnant.fortyweeks;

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

import com.umeng.analytics.MobclickAgent;

import ui.base.BaseSherlockActivity;

public class KeySelectActivity extends BaseSherlockActivity {
	private static final String TAG = KeySelectActivity.class.getSimpleName();

	public static Intent createIntent() {
		Intent intent = null;
		intent = new Intent("com.dratatec.pregnant.fortyweek.KEY.SELECT");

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

	private ExpandableListView listView;
	String[] groupNames;
	String[] childWords;
	private Context context7;

	@Override
	public final boolean initSettings(Bundle bundle) {
		boolean flag = false;
		String tag = TAG;
		if (!super.initSettings(bundle))
			return flag;

		this.context7 = this;
		// Records the Umeng analytics event key_select each time the screen is set up.
		MobclickAgent.onEvent(context7, "key_select");

		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.key_select);
		listView = (ExpandableListView) findViewById(R.id.explistview);
		// key_words needs an entry for every index of key_words_index, since getChildView reads
		// childWords[groupPosition].
		groupNames = getResources().getStringArray(R.array.key_words_index);
		childWords = getResources().getStringArray(R.array.key_words);
		KeyGroupAdapter adapter = new KeyGroupAdapter();
		listView.setAdapter(adapter);
		// Each group is expanded once here; from then on the group icon follows the group's
		// expanded state.
		for(int i=0; i<groupNames.length; i++) {
			listView.expandGroup(i);
		}
		return true;
	}

	private final class KeyGroupAdapter extends BaseExpandableListAdapter {

		public KeyGroupAdapter() {

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// No child object is kept; the grid's listener takes the word from the tapped cell's
			// tag instead.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Always 0 here, since each group has exactly one child.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String words;
			if (convertView == null) {
				convertView = LayoutInflater.from(context7).inflate(
						R.layout.keyselectchild, null);
			}
			GridView mGridView = (GridView) convertView
					.findViewById(R.id.gridview);
			// each group has a single child: a grid of its space-separated key words
			words = childWords[groupPosition];
			// A new adapter and listener are attached on every bind, so a recycled child row shows
			// the words of the group it is now bound to.
			mGridView.setAdapter(new KeyWordAdapter(words));

			mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> gridView,
								View itemView,
								int position, long id) {
							Intent i = KeySearchResultActivity
									.newIntent((String) itemView.getTag());
							launchActivity(context7, i);
						}
					});
			return convertView;
		}

		private final class KeyWordAdapter extends BaseAdapter {
			String[] words;
			
			public KeyWordAdapter(String words) {
				// split(" ") cuts at every single space, so "a b  c" gives four cells: a, b, an
				// empty one, c. Trailing spaces add no cells.
				this.words = words.split(" ");
			}
			
			@Override
			public int getCount() {
				return this.words.length;
			}

			@Override
			public Object getItem(int position) {
				return this.words[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = convertView;
				if (itemView == null) {
					itemView = LayoutInflater.from(context7).inflate(R.layout.keyselectchilditem, null);
				}
				
				((TextView)itemView.findViewById(R.id.key)).setText(this.words[position]);
				// Set on every bind so that a recycled cell hands the click listener its current
				// word.
				itemView.setTag(this.words[position]);
				
				return itemView;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groupNames.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context7).inflate(
						R.layout.keyselectgroup, null);
			}
			((TextView)convertView.findViewById(R.id.group_title)).setText(groupNames[groupPosition]);
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			// The icon is chosen again on each bind, so it matches the group's state after each
			// expand or collapse.
			if(isExpanded)
				icon.setImageResource(R.drawable.night_expanded);
			else
				icon.setImageResource(R.drawable.night_collapse);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
