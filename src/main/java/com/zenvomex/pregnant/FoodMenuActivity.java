/*
 * Builds a two-section menu of resource channels whose contents depend on where the screen was
 * opened from. onCreate reads the source extra and builds the two item lists from resource
 * categories. It wraps the lists in groupItem entries and hands them to an ExpandableListView
 * through MyAdapter. Each group has exactly one child row, a GridView of that group's items, and
 * every group is expanded at start. Tapping a grid cell calls handleItem on the matching
 * NormalMenuItem. initList must run before the adapter is attached, because every adapter method
 * reads menuGroup.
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

public class FoodMenuActivity extends MyActivity {
    /**
     * Implicit intent action built by createIntent; Android resolves it to whichever activity
     * declares a filter for this action.
     */
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.FOOD";
    private static final String EXTRA_SOURCE = "source";

    private static final String TAG = FoodMenuActivity.class.getSimpleName();

    private Context mContext;
    private ArrayList<NormalMenuItem> functionMenuList = null;
    private ArrayList<NormalMenuItem> monthMenuList = null;

    /**
     * Only ever compared with "BABY" ignoring case, so any other value, including this default,
     * selects the pregnancy categories.
     */
    private String mSource = "PREGNANT";

    private ExpandableListView mExpListView;
    private ArrayList<groupItem> menuGroup;

    /**
     * Callers pass the source tag that onCreate later reads back; a null source is stored as-is
     * and replaced with "PREGNANT" on arrival.
     */
    public static Intent createIntent(String source) {
        Intent intent = new Intent(LAUNCH_ACTION);
        intent.putExtra(EXTRA_SOURCE, source);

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.LogD(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        // A missing extra yields null, and the fallback below keeps the later equalsIgnoreCase
        // calls from throwing.
        mSource = intent.getStringExtra(EXTRA_SOURCE);
        if (mSource == null) {
            mSource = "PREGNANT";
        }

        EventTrackAgent.onEvent(mContext, "food_menu");

        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.foodmenumain);
        
        // Runs after setContentView because it looks up title views inside that layout.
        initTitle();
        
        mExpListView = (ExpandableListView)findViewById(R.id.explistview);
        // Fills menuGroup, which the adapter created next reads in every callback.
        initList();
        MyAdapter adapter = new MyAdapter();
        mExpListView.setAdapter(adapter);
        // Expands every group so each grid is visible without a tap; with the two groups built
        // here this calls expandGroup(0) and expandGroup(1).
        int i = 0;
        while (i < menuGroup.size()) {
            mExpListView.expandGroup(i);
            i++;
        }
    }
    
    /**
     * Shared click handler for the title bar; only the back image (top_left) is handled, and it
     * closes the screen.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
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
        TextView textView = (TextView)findViewById(R.id.top_title);
        textView.setText(getString(R.string.top_title_yunqi_shipu));
        ImageView imageView = (ImageView)findViewById(R.id.top_left);
        imageView.setImageResource(R.drawable.icon_back);
        imageView.setOnClickListener(mOnClickListener);
    }

    /**
     * Rebuilds both lists from scratch and then groups them; the order of the add calls below sets
     * the display order, so the function group sits at position 0 and the month group at position
     * 1.
     */
    private void initList() {
        functionMenuList = new ArrayList<NormalMenuItem>();
        monthMenuList = new ArrayList<NormalMenuItem>();

        initFunctionMenuList();
        initMonthMenuList();

        menuGroup = new ArrayList<groupItem>();
        menuGroup.add(new groupItem(getString(R.string.ds_shipu_function), functionMenuList));
        menuGroup.add(new groupItem(getString(R.string.ds_shipu_month), monthMenuList));
    }

    /**
     * Chooses the category from mSource. For example, source "baby" matches "BABY" ignoring case
     * and reads category 13, while "PREGNANT" falls to category 2. Each channel becomes one item
     * titled with the channel's title.
     */
    private void initFunctionMenuList() {
        functionMenuList.clear();

        if (mSource.equalsIgnoreCase("BABY")) {
            for (ResourceChannel channel : Resource.getCategory(13).getChannels()) {
                NormalMenuItem item = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
                functionMenuList.add(item);
            }
        } else {
            for (ResourceChannel channel : Resource.getCategory(2).getChannels()) {
                NormalMenuItem item = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
                functionMenuList.add(item);
            }
        }
    }

    /**
     * Same selection as the function list, using category 14 for "BABY" and category 3 otherwise.
     */
    private void initMonthMenuList() {
        monthMenuList.clear();

        if (mSource.equalsIgnoreCase("BABY")) {
            for (ResourceChannel channel : Resource.getCategory(14).getChannels()) {
                NormalMenuItem item = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
                monthMenuList.add(item);
            }
        } else {
            for (ResourceChannel channel : Resource.getCategory(3).getChannels()) {
                NormalMenuItem item = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
                monthMenuList.add(item);
            }
        }
    }

    /**
     * Renders each group as a header row plus a single child row; that child carries the whole
     * grid, so the grid's own adapter, not getChild, supplies the items.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        public MyAdapter() {
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list passes one and inflates the child layout only
            // the first time.
            if (convertView == null) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                convertView = factory.inflate(R.layout.foodmenuselectchild, null);
            }
            GridView gridView = (GridView)convertView.findViewById(R.id.gridview);
            groupItem group = menuGroup.get(groupPosition);
            // A fresh grid adapter is attached on every bind, because a recycled row may have
            // shown a different group.
            gridView.setAdapter(new MyGridAdapter(group.getList()));
            
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // getItemAtPosition goes through MyGridAdapter.getItem, which returns the
                    // NormalMenuItem at that position, so the cast matches what the grid holds.
                    NormalMenuItem menu = (NormalMenuItem)parent.getItemAtPosition(position);
                    menu.handleItem();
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                convertView = factory.inflate(R.layout.keyselectgroup, null);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.group_title);
            groupItem group = menuGroup.get(groupPosition);
            textView.setText(group.getTitle());
            ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
            // Chooses the arrow icon from the expand state the list passes in, so the header
            // redraws correctly when a group is collapsed.
            if (isExpanded) {
                imageView.setImageResource(R.drawable.night_expanded);
            } else {
                imageView.setImageResource(R.drawable.night_collapse);
            }

            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, consistent with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // each group has a single child holding the whole grid
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        
        /**
         * Adapts one group's item list to the grid; it keeps the list it is given rather than a
         * copy.
         */
        private class MyGridAdapter extends BaseAdapter {

            ArrayList<NormalMenuItem> itemList;
            
            public MyGridAdapter(ArrayList<NormalMenuItem> itemList) {
                this.itemList = itemList;
            }
            
            @Override
            public int getCount() {
                return itemList.size();
            }

            @Override
            public Object getItem(int position) {
                return itemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater factory = LayoutInflater.from(mContext);
                    convertView = factory.inflate(R.layout.keyselectchilditem, null);
                }

                TextView textView = (TextView)convertView.findViewById(R.id.key);
                textView.setText(itemList.get(position).getTitle());
                
                return convertView;
            }
            
        }
    }

    /**
     * Pairs a header title with the list of items shown under it.
     */
    private class groupItem {
        private String title;
        private ArrayList<NormalMenuItem> menuList;

        public groupItem(String title, ArrayList<NormalMenuItem> menuList) {
            this.title = title;
            this.menuList = menuList;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<NormalMenuItem> getList() {
            return menuList;
        }
    }
}
