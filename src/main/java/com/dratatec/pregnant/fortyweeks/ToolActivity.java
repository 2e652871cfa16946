/*
 * Shows the prenatal tools screen as a grid of twelve entries, each a FoodItem holding an intent
 * action string, a title, the context and an icon. initSettings fills tools in a fixed order, then
 * attaches ToolItemAdapter, which reads tools by position. It also attaches a click listener that
 * fetches the clicked FoodItem back from the grid and calls its open method. Grid order therefore
 * matches the order of the add calls.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import data.FoodItem;

import java.util.ArrayList;

import ui.base.BaseSherlockActivity;

public class ToolActivity extends BaseSherlockActivity{
	
	private ArrayList<FoodItem> tools = new ArrayList<FoodItem>();

	/**
	 * Builds an Intent that carries only this screen's action string and names no component class.
	 */
	public static Intent createMainIntent() {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.TOOL.MAIN");
		return intent;
	}

	private GridView gridView;
	@Override
	protected final boolean initSettings(Bundle savedInstanceState) {
		// The theme is set before super.initSettings and setContentView so the inflated views pick
		// it up.
		setTheme(app.getThemeId());
		if(!super.initSettings(savedInstanceState)){
			return false;
		}
		this.setContentView(R.layout.toolmain);
		this.setHeaderTitle(context.getString(R.string.navipage_prenatal_tools));
		gridView = (GridView) findViewById(R.id.gridview);
		// The first argument of each entry is the action string that FoodItem keeps; a tool's grid
		// position is its index here, from 0 for the calendar to 11 for the constellation tool.
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.CALENDAR", this.getString(R.string.tool_calendar), this.context, R.drawable.icon_calendar));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.SCHEDULE.RECORD", this.getString(R.string.tool_schedule), this.context, R.drawable.icon_schedule));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.NOTE", this.getString(R.string.tool_notebook), this.context, R.drawable.icon_note));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.PHYSIQUE", this.getString(R.string.tool_physique), this.context, R.drawable.icon_physique));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.OVLATING", this.getString(R.string.tool_ovulating), this.context, R.drawable.icon_ovlating));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.FETAL.MOVEMENT", this.getString(R.string.tool_fetalmovement), this.context, R.drawable.icon_fetalmovement));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.WEIGHT", this.getString(R.string.tool_weight), this.context, R.drawable.icon_weight));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.BLOODTYPE", this.getString(R.string.tool_bloodtype), this.context, R.drawable.icon_bloodtype));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.GENDER", this.getString(R.string.tool_predict_gender), this.context, R.drawable.icon_gender));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.HEIGHT", this.getString(R.string.tool_predict_height), this.context, R.drawable.icon_height));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.BABY.WEIGHT", this.getString(R.string.tool_baby_weight), this.context, R.drawable.icon_baby_weight));
		tools.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.CONSTELLATION", this.getString(R.string.tool_constellation), this.context, R.drawable.icon_constellation));
		adapter = new ToolItemAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so this returns
				// tools.get(position).
				final FoodItem foodItem=(FoodItem)gridView.getItemAtPosition(position);
				foodItem.open();
			}
		});
		return true;
	}
	ToolItemAdapter adapter;

	/**
	 * Declared as an inner class so it can read the enclosing activity's tools list directly; the
	 * context it keeps must be an Activity, because getView casts it to reach a layout inflater.
	 */
	final class ToolItemAdapter extends BaseAdapter {
		private Context context;
		public ToolItemAdapter(Context context) {
			this.context = context;
		}
		public final int getCount() {
			return tools.size();
		}
		public final Object getItem(int position) {
			return (Object) tools.get(position);
		}
		/**
		 * Ids equal positions; tools is only added to in initSettings, so each id names one tool
		 * for the life of the screen.
		 */
		public final long getItemId(int position) {
			return (long) position;
		}
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final FoodItem foodItem = tools.get(position);
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.toolitem, null);
			}
			// Bind every time, recycled views still show the previous item
			ImageView imageView = (ImageView) convertView.findViewById(R.id.toolimage);
			// A zero icon id or an empty title leaves the view's existing image or text in place.
			if (foodItem.getIconResId() != 0) {
				imageView.setImageResource(foodItem.getIconResId());
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tooltext);
			if (foodItem.getTitle().length() > 0) {
				textView.setText(foodItem.getTitle());
			}
			return convertView;
		}
	};
}
