/*
 * Shows two fixed groups of lesson entries in an expandable list, all expanded at start. Each
 * entry is a FoodItem made from a number, a string resource and this context, and the order of the
 * add calls sets the order in the grid. Each group has exactly one child row, which holds a grid
 * of that group's entries. Tapping a grid cell calls open() on that entry.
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

import data.FoodItem;

import java.util.ArrayList;

import ui.base.BaseSherlockActivity;

public class LessonsActivity extends BaseSherlockActivity {
	private static final String TAG = LessonsActivity.class.getSimpleName();
	/**
	 * Set at the start of initSettings; the adapters use it to inflate views and the FoodItems get
	 * it at creation, so it has to be set before either is built.
	 */
	private Context context8;
	private ExpandableListView listView;
	private ArrayList<LessonGroup> groups;
	private ArrayList<FoodItem> pregnancyLessons = null;
	private ArrayList<FoodItem> schoolLessons = null;
	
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
	
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
	    if (!super.initSettings(savedInstanceState))
	    	return false;
	    
	    context8 = this;
	    // Logs a "lessons" event to Umeng analytics each time the screen is set up.
	    MobclickAgent.onEvent(context8, "lessons");
		
		// Has to come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.foodmenumain);
		
		listView = (ExpandableListView) findViewById(R.id.explistview);
		
		pregnancyLessons = new ArrayList<FoodItem>();
		schoolLessons = new ArrayList<FoodItem>();

		pregnancyLessons.clear();
		pregnancyLessons.add(new FoodItem(13, getString(R.string.ds_pregnancy_taierfayu),
				context8));
		pregnancyLessons.add(new FoodItem(12, getString(R.string.ds_pregnancy_taijiao),
				context8));
		pregnancyLessons.add(new FoodItem(14, getString(R.string.ds_pregnancy_yingyang),
				context8));
		pregnancyLessons.add(new FoodItem(15, getString(R.string.ds_pregnancy_baojian),
				context8));
		pregnancyLessons.add(new FoodItem(16, getString(R.string.ds_pregnancy_jiancha),
				context8));
		pregnancyLessons.add(new FoodItem(18, getString(R.string.ds_pregnancy_fashion),
				context8));
		pregnancyLessons.add(new FoodItem(19, getString(R.string.ds_pregnancy_jibing),
				context8));
		pregnancyLessons.add(new FoodItem(20, getString(R.string.ds_pregnancy_anquan),
				context8));
		pregnancyLessons.add(new FoodItem(41, getString(R.string.ds_fenmian_guocheng),
				context8));
		pregnancyLessons.add(new FoodItem(43, getString(R.string.ds_fenmian_muruweiyang),
				context8));

		schoolLessons.clear();
		schoolLessons.add(new FoodItem(250, getString(R.string.ds_school_zaoqi),
				context8));
		schoolLessons.add(new FoodItem(251, getString(R.string.ds_school_zhongqi),
				context8));		
		schoolLessons.add(new FoodItem(252, getString(R.string.ds_school_wanqi),
				context8));
		schoolLessons.add(new FoodItem(253, getString(R.string.ds_school_eutocia),
				context8));
		schoolLessons.add(new FoodItem(254, getString(R.string.ds_school_cesarean),
				context8));
		schoolLessons.add(new FoodItem(255, getString(R.string.ds_school_yuezi),
				context8));
		schoolLessons.add(new FoodItem(257, getString(R.string.ds_school_muru_weiyang),
				context8));

		
		// Group index 0 holds the pregnancy list and index 1 the school list; the adapter looks
		// groups up by these positions.
		groups = new ArrayList<LessonGroup>();
		groups.add(new LessonGroup(getString(R.string.top_title_yunqi_baike), pregnancyLessons));
		groups.add(new LessonGroup(getString(R.string.top_title_yunqi_lesson), schoolLessons));
		
		LessonGroupAdapter lessonGroupAdapter = new LessonGroupAdapter();
		listView.setAdapter(lessonGroupAdapter);
		
		// expand all
		for(int i=0; i<groups.size(); i++){
			listView.expandGroup(i);	
		}
		
		return true;
	}

	
	/**
	 * Each group has one child, the grid row; getChild returns null because getChildView reads the
	 * group's lessons straight from groups.
	 */
	private final class LessonGroupAdapter extends BaseExpandableListAdapter {

		public LessonGroupAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(context8).inflate(R.layout.foodmenuselectchild, null);
			}
			
			// A new grid adapter is attached on every bind, so a recycled child row always shows
			// the entries of the group it is bound to.
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			LessonGroup lessonGroup = groups.get(groupPosition);
			
			LessonGridAdapter lessonGridAdapter = new LessonGridAdapter(lessonGroup.getLessons());
			gridView.setAdapter(lessonGridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The grid's item is the FoodItem from LessonGridAdapter.getItem at the tapped
					// position.
					FoodItem item = (FoodItem) parent.getItemAtPosition(position);
					item.open();
				}
				
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with 10 entries still reports one child: a single row whose grid holds all
			// 10 cells.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(context8).inflate(R.layout.keyselectgroup, null);
			}

			((TextView) view.findViewById(R.id.group_title))
					.setText(groups.get(groupPosition).getTitle());
			ImageView icon = ((ImageView) view.findViewById(R.id.icon));
			// The icon follows the group's expanded state on every redraw.
			if (isExpanded) {
				icon.setImageResource(R.drawable.night_expanded);
			} else {
				icon.setImageResource(R.drawable.night_collapse);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are only positions, so the list cannot treat them as stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Holds a reference to the group's own list, and getCount and getView read it each time
		 * they run.
		 */
		private final class LessonGridAdapter extends BaseAdapter {
			ArrayList<FoodItem> lessons = null;
			public LessonGridAdapter(ArrayList<FoodItem> lessons) {
				this.lessons = lessons;
			}
			
			@Override
			public int getCount() {
				return lessons.size();
			}

			@Override
			public Object getItem(int position) {
				return lessons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(context8).inflate(R.layout.keyselectchilditem, null);
				}
				TextView textView = (TextView) view.findViewById(R.id.key);
				textView.setText(lessons.get(position).getTitle());
				return view;
			}
			
		}
		
	}
	
	/**
	 * Pairs a group header title with the entries shown in that group's grid.
	 */
	private final class LessonGroup {
		private String title;
		private ArrayList<FoodItem> lessons;
		
		public LessonGroup(String title, ArrayList<FoodItem> lessons) {
			this.title = title;
			this.lessons = lessons;
		}

		public final String getTitle() {
			return title;
		}

		public final ArrayList<FoodItem> getLessons() {
			return lessons;
		}
	}
	
	/**
	 * The intent names only the action, since this screen reads no extras.
	 */
	public static Intent newIntent() {
		Intent i = new Intent("com.dratatec.pregnant.fortyweek.LESSONS");
		return i;
		
	}
}
