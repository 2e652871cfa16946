/*
 * Shows the app's tools as an icon grid. onCreateView inflates the layout, refills toolList
 * through initToolList and attaches the inner adapter, which reads toolList directly for the
 * count, the items and the cells. A tap fetches the tapped NormalMenuItem from the grid and calls
 * its handleItem. The static instance and mContext are set when a view is created. They are
 * cleared in onDestroy only by the fragment that still holds them, so getFragmentInstance hands
 * back the live fragment while one has a view.
 */
package com.zenvomex.pregnant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.NormalMenuItem;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.ArrayList;

/**
 * 全部工具的fragment
 *
 */

public class ToolsFragment extends MyFragment {
    /**
     * Backing data for the grid; the adapter indexes into it by position, so grid position n is
     * the nth entry added in initToolList.
     */
    private ArrayList<NormalMenuItem> toolList = new ArrayList<NormalMenuItem>();

    public static Context mContext;
    public static MyFragment instance;
    private View mMainView = null;

    private GridView gridview;

    MyAdatper adapter;

    /**
     * Returns the fragment stored by the last onCreateView, or a fresh one when none is stored.
     * The fresh one is not recorded until its own view is created, so two calls before that return
     * two different fragments.
     */
    public static MyFragment getFragmentInstance()
    {
        if(instance != null)
        {
            return instance;
        }else
        {
            return new ToolsFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // This activity is the context for every menu item and for the adapter, whose getView
        // casts it to Activity.
        mContext = getActivity();
        instance = this;

        mMainView = inflater.inflate(R.layout.main_tools_fragment, container, false);
        gridview = (GridView) mMainView.findViewById(R.id.gridview);
        // The list must be filled before the adapter is attached, since getCount reads its size.
        // The list is cleared first, since each call appends to it.
        toolList.clear();
        initToolList();
        adapter = new MyAdatper(mContext);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                NormalMenuItem item = (NormalMenuItem) gridview.getItemAtPosition(position);
                item.handleItem();
            }
        });

        return mMainView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The check keeps an older fragment that is being destroyed from clearing statics that a
        // newer fragment has already set.
        if(instance == this)
        {
            instance = null;
            mContext = null;
        }
    }

    /**
     * Appends the menu entries in display order: thirteen fixed tools, then at most one entry
     * chosen by status, then the resources entry, giving 14 or 15 items. Each item pairs an action
     * string with a title, the fragment's context and a drawable.
     */
    private void initToolList()
    {
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.NOTE", getString(R.string.tool_note), mContext, R.drawable.tools_note));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.SCHEDULE.RECORD", getString(R.string.tool_schedule), mContext, R.drawable.tools_schedule));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.CALENDAR", getString(R.string.tool_calendar), mContext, R.drawable.tools_calendar));
        toolList.add(new NormalMenuItem("com.zenvomex.pregnant.tools.quickening", getString(R.string.tool_fetalmovement), mContext, R.drawable.tools_fetalmovement));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.PHYSIQUE.RECORD", getString(R.string.tool_physique), mContext, R.drawable.tools_physique));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.OVLATING", getString(R.string.tool_ovulating), mContext, R.drawable.tools_ovlating));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.WEIGHT", getString(R.string.tool_weight), mContext, R.drawable.tools_weight));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.BLOODTYPE", getString(R.string.tool_bloodtype), mContext, R.drawable.tools_bloodtype));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.GENDER", getString(R.string.tool_predict_gender), mContext, R.drawable.icon_gender));

        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.HEIGHT", getString(R.string.tool_predict_height), mContext, R.drawable.tools_height));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.BABY.WEIGHT", getString(R.string.tool_baby_weight), mContext, R.drawable.tools_baby_weight));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.CONSTELLATION", getString(R.string.tool_constellation), mContext, R.drawable.tools_constellation));
        toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.BCHAO.CHART", getString(R.string.top_title_bchao_value), mContext, R.drawable.tools_bc));

        // Status 1 adds the checkup reminder list and status 2 the vaccine tool, both with the
        // vaccine icon. Any other status adds neither; for example, status 0 yields 14 items.
        if(PregnantApp.getUser_2().getStatus()==1)
        {
            toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.REMINDER.LIST", getString(R.string.checkups_tips), mContext, R.drawable.tools_vaccine));

        }else if(PregnantApp.getUser_2().getStatus()==2)
        {

            toolList.add(new NormalMenuItem("com.dratatec.pregnant.fortyweek.TOOL.VACCINE", getString(R.string.tool_vaccine), mContext, R.drawable.tools_vaccine));

        }

        toolList.add(new NormalMenuItem("com.zenvomex.pregnant.FrequentlyUsedResourceActivity", getString(R.string.frequently_used_resource), mContext, R.drawable.ic_resources));
    }

    /**
     * Adapter over the enclosing fragment's toolList; changes to the list show only once the grid
     * queries the adapter again.
     */
    public class MyAdatper extends BaseAdapter
    {
        private Context ctx;

        public MyAdatper(Context c)
        {
            ctx = c;
        }

        @Override
        public int getCount()
        {
            return toolList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return toolList.get(position);
        }

        @Override
        public long getItemId(int pos)
        {
            // The position doubles as the id.
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            NormalMenuItem item = toolList.get(pos);

            // Reuses a recycled cell when the grid passes one; otherwise it inflates toolitem with
            // no parent, using the stored context as an Activity to get an inflater.
            if (v == null)
            {
                LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
                v = inflater.inflate(R.layout.toolitem, null);
            }

            ImageView iv = (ImageView) v.findViewById(R.id.toolimage);
            // An icon id of 0, or an empty title below, leaves that view as it already is rather
            // than clearing it.
            if(item.getIconId() != 0)
            {
                iv.setImageResource(item.getIconId());
            }

            TextView tv = (TextView) v.findViewById(R.id.tooltext);
            if(item.getTitle().length() > 0)
            {
                tv.setText(item.getTitle());
            }

            return v;
        }
    }

}
