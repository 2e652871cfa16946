/*
 * Shows one expandable list of baby lessons, either the newborn set or the infant set, chosen by
 * an int extra in the launching intent. onCreate reads the extra, sets the title, builds both menu
 * lists from resource categories, wraps the chosen one in a single group, and expands every group.
 * The outer adapter gives each group a header row and exactly one child row. That child holds a
 * grid whose own adapter lists the group's menu items, and tapping a grid cell calls the item's
 * handleItem. The back icon in the top bar closes the activity.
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

public class LessonsBabyActivity extends MyActivity {
    private static final String TAG = LessonsBabyActivity.class.getSimpleName();
    /**
     * Intent action that createIntent targets, so the activity is reached by this action string
     * rather than by class.
     */
    private static final  String LAUNCH_ACTION = "com.salmon.pregnant.BABY.LESSONS";
    /**
     * Values for the lesson type extra: newborn selects the newborn lessons and child the infant
     * ones.
     */
    public static int newborn = 1;
    public static int child = 2;

    private Context mContext;

    /**
     * Extra key under which createIntent stores the lesson type and onCreate reads it back.
     */
    private static String lessonType = "classType";
    /**
     * Overwritten in onCreate from the intent, so this initial value only holds until then.
     */
    private int typeLesson = newborn;

    private ExpandableListView mExpListView;
    private ArrayList<groupItem> menuGroup;
    private ArrayList<NormalMenuItem> classesMenuList = null;
    private ArrayList<NormalMenuItem> lessonsMenuList = null;

    /**
     * Builds the launch intent, storing the type under the lessonType key; callers pass newborn or
     * child.
     */
    public static Intent createIntent(int type) {
        Intent intent = new Intent(LAUNCH_ACTION);
        intent.putExtra(lessonType, type);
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
        EventTrackAgent.onEvent(this, "lessons");
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.foodmenumain);

        EventTrackAgent.onEvent(mContext, "hy_lesson_baby");

        // A missing extra falls back to child, so a launch without the extra shows the infant
        // lessons.
        typeLesson = getIntent().getIntExtra(lessonType, child);
        initTitle();

        mExpListView = (ExpandableListView) findViewById(R.id.explistview);
        // initList must run before the adapter is set and before the expand loop, because both
        // read menuGroup.
        initList();
        MyAdapter adp = new MyAdapter();
        mExpListView.setAdapter(adp);

        // Expands each group up front so the grid is visible without a tap; with the single group
        // built by initList, this expands position 0 only.
        for (int i = 0; i < menuGroup.size(); i ++) {
            mExpListView.expandGroup(i);
        }
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.top_title);
        // Only an exact child value gets the infant title; every other value, newborn included,
        // gets the newborn title.
        if (typeLesson  == child) {
            title.setText(getString(R.string.title_infant));
        } else {
            title.setText(getString(R.string.title_newbirth));
        }
        
        ImageView ImageLeft = (ImageView) findViewById(R.id.top_left);
        ImageLeft.setImageResource(R.drawable.icon_back);
        // The shared click listener finishes the activity when this icon is tapped.
        ImageLeft.setOnClickListener(mOnClickListener);
    }

    /**
     * Fills both lists on every call, but menuGroup receives exactly one group. Type newborn takes
     * the category 12 list under the newborn title, and any other type takes the category 11 list
     * under the infant title.
     */
    private void initList() {
        classesMenuList = new ArrayList<NormalMenuItem>();
        lessonsMenuList = new ArrayList<NormalMenuItem>();

        initClassesMenuList();
        initLessonsMenuList();

        menuGroup = new ArrayList<groupItem>();
        if (typeLesson == newborn) {
            menuGroup.add(new groupItem(getString(R.string.title_newbirth), lessonsMenuList));
        } else {
            menuGroup.add(new groupItem(getString(R.string.title_infant), classesMenuList));
        }
    }

    private void initClassesMenuList() {
        // Clearing first keeps a repeat call from appending the same channels twice.
        classesMenuList.clear();
        // Adds one menu item per channel of resource category 11, in the order getChannels returns
        // them.
        for (ResourceChannel channel : Resource.getCategory(11).getChannels()) {
            NormalMenuItem menuItem = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
            classesMenuList.add(menuItem);
        }
    }

    private void initLessonsMenuList(){
        lessonsMenuList.clear();
        // Same as initClassesMenuList, but reads category 12 into lessonsMenuList.
        for (ResourceChannel channel : Resource.getCategory(12).getChannels()) {
            NormalMenuItem menuItem = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
            lessonsMenuList.add(menuItem);
        }
    }

    // data class
    private class groupItem {
        /**
         * Pairs a header title with the list that fills its grid; the list is held by reference,
         * so later changes to it show in the group.
         */
        public groupItem(String title, ArrayList<NormalMenuItem> list) {
            this.title = title;
            this.menuList = list;
        }
        public String getTitle() {
            return title;
        }
        public ArrayList<NormalMenuItem> getList() {
            return menuList;
        }

        private String title;
        private ArrayList<NormalMenuItem> menuList;
    }

    View.OnClickListener mOnClickListener =  new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Exposes menuGroup to the expandable list. Each group shows a title header with an expand
     * indicator and has exactly one child row, which is a whole grid of that group's items rather
     * than one item per row.
     */
    private class MyAdapter extends BaseExpandableListAdapter {
        public MyAdapter() {
        }

        /**
         * Lists one group's menu items as grid cells, each showing only the item title.
         */
        private class MyGridAdapter extends BaseAdapter {
            ArrayList<NormalMenuItem> itemList;

            public MyGridAdapter(ArrayList<NormalMenuItem> list) {
                itemList = list;
            }

            @Override
            public int getCount() {
                return itemList.size();
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public Object getItem(int i) {
                return itemList.get(i);
            }

            @Override
            public View getView(int gri, View cv, ViewGroup viewGroup) {
                // Reuses a recycled cell when the grid supplies one; otherwise inflates a fresh
                // one with no parent.
                if (cv == null) {
                    cv = LayoutInflater.from(mContext).inflate(R.layout.keyselectchilditem, null);
                }

                TextView title = (TextView) cv.findViewById(R.id.key);
                NormalMenuItem item = itemList.get(gri);
                title.setText(item.getTitle());
                return cv;
            }
        }


        /**
         * Ids are plain positions, which is why they are not reported as stable.
         */
        public boolean hasStableIds() {
            return false;
        }

        public int getGroupCount() {
            return menuGroup.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public Object getGroup(int groupPosition) {
            return menuGroup.get(groupPosition);
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.keyselectgroup, null);
            }

            TextView title = (TextView) view.findViewById(R.id.group_title);
            groupItem group = menuGroup.get(groupPosition);

            title.setText(group.getTitle());

            ImageView indic = (ImageView) view.findViewById(R.id.icon);
            // The indicator image follows the expanded state passed in on each bind.
            if (isExpanded) {
                indic.setImageResource(R.drawable.night_expanded);
            } else {
                indic.setImageResource(R.drawable.night_collapse);
            }
            return view;
        }

        /**
         * Always one child: the grid that lays out every item of the group.
         */
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * No child object is exposed; getChildView reads the group's data straight from menuGroup.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view;

            if (convertView != null) {
                view = convertView;
            }
            else {
                view = LayoutInflater.from(mContext).inflate(R.layout.foodmenuselectchild, null);
            }

            // A new grid adapter and click listener are attached on every bind, so a recycled row
            // always shows the list of the group now being bound.
            GridView grid = (GridView) view.findViewById(R.id.gridview);
            groupItem group = menuGroup.get(groupPosition);
            MyGridAdapter gridAdapter = new MyGridAdapter(group.getList());
            grid.setAdapter(gridAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i maps straight into itemList through MyGridAdapter.getItem, so the
                    // cast to NormalMenuItem holds.
                    NormalMenuItem item = (NormalMenuItem) adapterView.getItemAtPosition(i);
                    item.handleItem();
                }
            });

            return view;
        }

        /**
         * Returning true lets taps reach the child row.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
}
