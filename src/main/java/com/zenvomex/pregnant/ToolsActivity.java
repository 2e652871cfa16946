/*
 * Shows a grid of tool shortcuts under a header with a title and a back button. onCreate fills
 * toolList with fourteen NormalMenuItem entries, each built from an action string, a title and an
 * icon. It then hands the list to MyAdatper, which reads the list directly for its count, items
 * and cell views. A tap looks up the item at that position and calls its handleItem, so each item,
 * not this activity, decides what a tap does. The list is built once and must be filled before the
 * adapter is attached.
 */
package com.zenvomex.pregnant;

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

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.data.NormalMenuItem;

import java.util.ArrayList;

public class ToolsActivity extends MyActivity {
	/**
	 * Action that createIntent sets; an implicit launch with it reaches only an activity that
	 * declares it.
	 */
	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.tools";

	public Context mContext;
	
	private GridView gridview;
	private ArrayList<NormalMenuItem> toolList = new ArrayList<NormalMenuItem>();

	MyAdatper adapter;
	
	/**
	 * Carries no extras, because the tools screen reads no input from its intent.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		
		return intent;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		setContentView(R.layout.toolmain);
		// Runs after setContentView, since it looks up the header's title and back views in the
		// inflated layout.
		this.initTitle();
		gridview = (GridView) findViewById(R.id.gridview);
		// Filled before setAdapter because the adapter reads toolList directly and
		// notifyDataSetChanged is never called afterwards.
		initToolList();
		adapter = new MyAdatper(this.mContext);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// getItemAtPosition returns the adapter's getItem, which is the toolList entry at
				// that index, so the cast holds; position 0 gives the note tool built first in
				// initToolList.
				NormalMenuItem item = (NormalMenuItem) gridview.getItemAtPosition(position);
				item.handleItem();
			}
		});
	}
	
	private void initTitle() {
    	TextView title = (TextView)this.findViewById(R.id.top_title);
    	title.setText(getString(R.string.navipage_prenatal_tools));
    	ImageView back = (ImageView)this.findViewById(R.id.top_left);
    	back.setOnClickListener(mOnClickListener);
    }
    
    /**
     * Attached only to the header's top_left view; a click there finishes this screen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.top_left)
				ToolsActivity.this.finish();
		} 
	};

	//init tools 
	private void initToolList() {
		// Insertion order is the grid order, filled left to right and top to bottom; each item is
		// built from an action string, a localized title, this context and an icon drawable.
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.NOTE", getString(R.string.tool_note), this.mContext, R.drawable.tools_note));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.SCHEDULE.RECORD", getString(R.string.tool_schedule), this.mContext, R.drawable.tools_schedule));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.CALENDAR", getString(R.string.tool_calendar), this.mContext, R.drawable.tools_calendar));
		this.toolList.add(new NormalMenuItem("com.zenvomex.pregnant.tools.quickening", getString(R.string.tool_fetalmovement), this.mContext, R.drawable.tools_fetalmovement));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.PHYSIQUE.RECORD", getString(R.string.tool_physique), this.mContext, R.drawable.tools_physique));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.OVLATING", getString(R.string.tool_ovulating), this.mContext, R.drawable.tools_ovlating));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.WEIGHT", getString(R.string.tool_weight), this.mContext, R.drawable.tools_weight));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.BLOODTYPE", getString(R.string.tool_bloodtype), this.mContext, R.drawable.tools_bloodtype));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.GENDER", getString(R.string.tool_predict_gender), this.mContext, R.drawable.tools_gender));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.HEIGHT", getString(R.string.tool_predict_height), this.mContext, R.drawable.tools_height));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.BABY.WEIGHT", getString(R.string.tool_baby_weight), this.mContext, R.drawable.tools_baby_weight));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.CONSTELLATION", getString(R.string.tool_constellation), this.mContext, R.drawable.tools_constellation));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.BCHAO.CHART", getString(R.string.top_title_bchao_value), this.mContext, R.drawable.tools_bc));
		this.toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.VACCINE", getString(R.string.tool_vaccine), this.mContext, R.drawable.tools_vaccine));
	}
	
	
	/**
	 * Adapter over the outer toolList; ctx must be an Activity, because getView casts it to reach
	 * a layout inflater.
	 */
	public class MyAdatper extends BaseAdapter {
	    private Context ctx;
	    public MyAdatper(Context ctx) {
	        this.ctx = ctx;
	    }
	    @Override
	    public int getCount() {
	        return toolList.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return toolList.get(position);
	    }
	    @Override
	    public long getItemId(int position) {
	        // The position serves as the id; toolList is only added to in initToolList and never
	        // reordered, so ids stay stable.
	        return position;
	    }
	    @Override
		public View getView(int position, View v, ViewGroup parent) {
	    	NormalMenuItem item = toolList.get(position);
			// Recycled cells arrive as v and are reused; only a null v inflates a fresh toolitem
			// layout.
			if (v == null) {
				v = ((Activity)this.ctx).getLayoutInflater().inflate(R.layout.toolitem, null);
			}
			ImageView back = (ImageView) v.findViewById(R.id.toolimage);
			// An icon id of 0, or an empty title, leaves that part of the cell as the inflated or
			// recycled view already had it.
			if (item.getIconId() != 0)
				back.setImageResource(item.getIconId());
			TextView title = (TextView) v.findViewById(R.id.tooltext);
			if (item.getTitle().length() > 0)
				title.setText(item.getTitle());
			return v;
		}
	}
}
