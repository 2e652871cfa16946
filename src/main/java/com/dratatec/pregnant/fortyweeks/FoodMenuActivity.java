/*
 * Shows a food-menu screen as an expandable list with two groups of FoodItems, one by purpose and
 * one by month, both expanded on start. initSettings builds both item lists from string resources,
 * wraps them in MenuGroup objects and hands the groups to MenuExpandableAdapter. Each group
 * renders as a single child row that contains a grid, and tapping a grid cell calls open() on that
 * FoodItem. The groups list is the shared state every adapter reads, and it is filled before the
 * adapter is attached.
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

public class FoodMenuActivity extends BaseSherlockActivity {
    private static final String TAG = FoodMenuActivity.class.getSimpleName();
    private ExpandableListView expandableListView;
    /**
     * The same object as this, set in initSettings; used as the context for inflating rows and for
     * constructing FoodItems.
     */
    private Context context4;
    private ArrayList<MenuGroup> groups;

    private ArrayList<FoodItem> functionItems = null;
    private ArrayList<FoodItem> monthItems = null;

    /**
     * An implicit intent by action string, resolved to whichever activity declares that action.
     */
    public static Intent newIntent() {
        return new Intent("com.dratatec.pregnant.fortyweek.FOOD");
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
    public boolean initSettings(Bundle savedInstanceState) {
        // Nothing is built if the base setup fails, and the screen reports false.
        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        context4 = this;
        // Records a food_menu event with the Umeng analytics library each time the screen is set
        // up.
        MobclickAgent.onEvent(context4, "food_menu");
        // requestWindowFeature only takes effect before content is set, so it has to stay above
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.foodmenumain);
        expandableListView = (ExpandableListView) findViewById(R.id.explistview);
        functionItems = new ArrayList<FoodItem>();
        monthItems = new ArrayList<FoodItem>();

        // Each FoodItem gets a numeric id, a title from resources and the context; the order of
        // the adds is the order in which the grid shows the cells.
        functionItems.clear();
        functionItems.add(new FoodItem(60, this.getString(R.string.ds_shipu_huanjiezaoyunfangying), this.context4));
        functionItems.add(new FoodItem(61, this.getString(R.string.ds_shipu_kongzhixuetang), this.context4));
        functionItems.add(new FoodItem(63, this.getString(R.string.ds_shipu_kongzhitizhong), this.context4));
        functionItems.add(new FoodItem(64, this.getString(R.string.ds_shipu_shimian), this.context4));
        functionItems.add(new FoodItem(65, this.getString(R.string.ds_shipu_pingxue), this.context4));
        functionItems.add(new FoodItem(66, this.getString(R.string.ds_shipu_buguai), this.context4));
        functionItems.add(new FoodItem(67, this.getString(R.string.ds_shipu_bianmi), this.context4));
        functionItems.add(new FoodItem(68, this.getString(R.string.ds_shipu_zaocan), this.context4));
        functionItems.add(new FoodItem(69, this.getString(R.string.ds_shipu_cuiru), this.context4));

        monthItems.clear();
        monthItems.add(new FoodItem(80, this.getString(R.string.ds_shipu_yiyue), this.context4));
        monthItems.add(new FoodItem(81, this.getString(R.string.ds_shipu_eryue), this.context4));
        monthItems.add(new FoodItem(82, this.getString(R.string.ds_shipu_sanyue), this.context4));
        monthItems.add(new FoodItem(83, this.getString(R.string.ds_shipu_siyue), this.context4));
        monthItems.add(new FoodItem(84, this.getString(R.string.ds_shipu_wuyue), this.context4));
        monthItems.add(new FoodItem(85, this.getString(R.string.ds_shipu_liuyue), this.context4));
        monthItems.add(new FoodItem(86, this.getString(R.string.ds_shipu_qiyue), this.context4));
        monthItems.add(new FoodItem(87, this.getString(R.string.ds_shipu_bayue), this.context4));
        monthItems.add(new FoodItem(88, this.getString(R.string.ds_shipu_jiuyue), this.context4));
        monthItems.add(new FoodItem(89, this.getString(R.string.ds_shipu_shiyue), this.context4));

        // Group order sets display order: the purpose group first, the month group second.
        groups = new ArrayList<MenuGroup>();
        groups.add(new MenuGroup(this.getString(R.string.ds_shipu_function), functionItems));
        groups.add(new MenuGroup(this.getString(R.string.ds_shipu_month), monthItems));

        final MenuExpandableAdapter adapter = new MenuExpandableAdapter();
        expandableListView.setAdapter(adapter);

        // Expanding every group up front shows both grids at once; with two groups this expands
        // positions 0 and 1.
        for (int i = 0; i < groups.size(); i++) {
            expandableListView.expandGroup(i);
        }
        return true;
    }

    // Each group has a single child: a grid holding all of the group's items
    private final class MenuExpandableAdapter extends BaseExpandableListAdapter {
        public MenuExpandableAdapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Each call attaches a new ChildGridAdapter over the group's list, even on a recycled row,
         * so the grid always shows the items of the group at groupPosition. The click listener
         * reads the item back through the grid adapter's getItem and opens it.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context4).inflate(R.layout.foodmenuselectchild, null);
            }
            GridView gridView = (GridView) convertView.findViewById(R.id.gridview);
            MenuGroup group = (MenuGroup) groups.get(groupPosition);
            gridView.setAdapter(new ChildGridAdapter(group.getItems()));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final FoodItem item = (FoodItem) parent.getItemAtPosition(position);
                    item.open();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child per group; for example, the month group's ten items all sit in the single
            // grid of child 0.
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

        /**
         * The title comes from the MenuGroup, and the icon is set on every bind from isExpanded
         * because a recycled row may carry the other state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context4).inflate(R.layout.keyselectgroup, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.group_title);
            MenuGroup group = (MenuGroup) groups.get(groupPosition);
            textView.setText(group.getTitle());

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

            if (isExpanded) {
                iconView.setImageResource(R.drawable.night_expanded);
            } else {
                iconView.setImageResource(R.drawable.night_collapse);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not declared stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Adapts one group's FoodItem list to the grid. It holds the same list object as the
         * MenuGroup, and its item ids are positions.
         */
        private final class ChildGridAdapter extends BaseAdapter {
            ArrayList<FoodItem> items;

            public ChildGridAdapter(ArrayList<FoodItem> item) {
                this.items = item;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the title is bound, so a recycled cell just has its text replaced.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context4).inflate(R.layout.keyselectchilditem, null);
                }
                final TextView key = (TextView) convertView.findViewById(R.id.key);
                key.setText(items.get(position).getTitle());
                return convertView;
            }


        }
    }

    /**
     * Pairs a group title with its FoodItem list; it keeps the list passed in, so the adapters
     * read the same functionItems or monthItems objects built in initSettings.
     */
    private final class MenuGroup {
        private String title;
        private ArrayList<FoodItem> items;

        public MenuGroup(String title, ArrayList<FoodItem> items) {
            this.title = title;
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<FoodItem> getItems() {
            return items;
        }
    }

}
