/*
 * Shows the user's saved schedules as an expandable list that can be refreshed and lets the user
 * delete entries. The schedules are read from the database on a worker thread. Runs of adjacent
 * schedules that share a map id become one group, with the schedules as that group's children. The
 * finished group list is handed to the adapter on the UI thread. Tapping a child opens a confirm
 * dialog; confirming deletes the row and removes it from the shown group. mGroupData is the one
 * list that the adapter, the grouping result and the click handler all read.
 */
package com.zenvomex.pregnant.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.schedule.Schedule;
import com.zenvomex.schedule.ScheduleDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ToolScheduleView extends ExpandableListView {
    private static final String TAG = ToolScheduleView.class.getSimpleName();
    private Context mContext;
    PregnantApp mApp;
    private MyAdapter mAdapter;
    /**
     * Holds the groups the adapter shows. setData swaps in a whole new list on the UI thread, and
     * the child-click handler indexes into this same list.
     */
    ArrayList<GroupItem> mGroupData = new ArrayList<GroupItem>();

    public ToolScheduleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // The application object must be a PregnantApp, or this cast throws a ClassCastException
        // while the view is being built.
        mApp = (PregnantApp) mContext.getApplicationContext();
        load();
    }

    public ToolScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Same setup as the three-argument constructor; load() starts the first background query.
        mApp = (PregnantApp) mContext.getApplicationContext();
        load();
    }

    public ToolScheduleView(Context context) {
        super(context);
        this.mContext = context;
        // Same setup as the other constructors, for views created in code.
        mApp = (PregnantApp) mContext.getApplicationContext();
        load();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a touch-down changes the selector. Each branch applies R.drawable.corner_shape_bg,
        // so the touched row gets that drawable whether it is first, last, only or in between.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // pointToPosition counts flat rows over headers and expanded children. It returns
            // INVALID_POSITION when the touch misses every row, and then nothing is changed.
            int itemnum = pointToPosition(x, y);
            if (itemnum == AdapterView.INVALID_POSITION)
                ;
            else {
                if (itemnum == 0) {
                    if (itemnum == (this.getAdapter().getCount() - 1)) {
                        // only one item
                        setSelector(R.drawable.corner_shape_bg);
                    } else {
                        // this is the first one
                        setSelector(R.drawable.corner_shape_bg);
                    }
                } else if (itemnum == (this.getAdapter().getCount() - 1)) {
                    // this is the last one
                    setSelector(R.drawable.corner_shape_bg);
                } else {
                    setSelector(R.drawable.corner_shape_bg);
                }
            }
        }

        // Setting the selector never consumes the event; the ExpandableListView logic still
        // decides whether to intercept.
        boolean ret = super.onInterceptTouchEvent(ev);
        Log.d(TAG, "onInterceptTouchEvent:" + ret);
        return ret;
    }

    /**
     * The adapter is attached before the query starts, so the list shows zero groups until the
     * worker posts its result.
     */
    private void load() {
        mAdapter = new MyAdapter();
        setAdapter(mAdapter);
        setOnChildClickListener(mChildListener);
        loadData();
    }

    private void loadData() {
        // The database read runs off the UI thread. Only the finished group list is passed back,
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Schedule> data = new ArrayList<Schedule>();
                try {
                    // mContext must be both an Activity, for runOnUiThread, and a MyActivity, for
                    // getDataHelper. A ClassCastException here is not caught by the handlers
                    // below.
                    Activity act = (Activity) mContext;
                    Dao<Schedule, Integer> scheduleDao = ((MyActivity) mContext)
                            .getDataHelper().getScheduleDao();
                    // The order in which load fills data decides the grouping, because only
                    // neighbouring schedules are merged.
                    new ScheduleDao().load(scheduleDao, data);
                    String last = "";
                    final ArrayList<GroupItem> groupData = new ArrayList<GroupItem>();
                    ArrayList<Schedule> childData = new ArrayList<Schedule>();
                    // consecutive schedules sharing a map id form one group
                    for (Schedule s : data) {
                        // While last is empty, the schedule always opens a new group. This is true
                        // for the first schedule, and also after any schedule whose map id is
                        // empty.
                        if (last.length() <= 0) {
                            last = s.getMapId();
                            childData = new ArrayList<Schedule>();
                            childData.add(s);
                            // The group keeps a reference to childData, so later add calls on that
                            // same list grow this group. The group's date comes from its first
                            // schedule's start time.
                            groupData.add(new GroupItem(s.getStartTime(), childData));
                        } else {
                            // Map ids are compared case-insensitively. Map ids A, a, B, A give
                            // three groups: [A, a], [B] and [A].
                            if (last.equalsIgnoreCase(s.getMapId())) {
                                childData.add(s);
                            } else {
                                last = s.getMapId();
                                childData = new ArrayList<Schedule>();
                                childData.add(s);
                                groupData.add(new GroupItem(s.getStartTime(), childData));
                            }
                        }
                    }

                    // Adapter changes and notifyDataSetChanged must run on the UI thread, so the
                    // new list is posted there.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setData(groupData);
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the full query again on a new thread. If refreshes overlap, each one posts its own
     * result and the last to finish is shown.
     */
    public void refresh() {
        loadData();
    }

    private class MyAdapter extends BaseExpandableListAdapter {

        public MyAdapter() {

        }

        /**
         * Replaces the shared list reference without copying it, then asks the view to rebuild its
         * rows.
         */
        public void setData(ArrayList<GroupItem> data) {
            mGroupData = data;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int g, int c) {
            return mGroupData.get(g).getChild(c);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are just positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            Schedule child = mGroupData.get(groupPosition).getChild(
                    childPosition);
            ViewChildHolder childHolder;
            // A new row is inflated only when no recycled view is offered. Its TextViews are
            // cached in a holder stored as the tag, and recycled rows reuse that holder.
            if (convertView == null) {
                childHolder = new ViewChildHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.schedule_item, null);
                childHolder.state = (TextView) convertView.findViewById(R.id.state);
                childHolder.time = (TextView) convertView.findViewById(R.id.time);
                childHolder.content = (TextView) convertView.findViewById(R.id.content);
                childHolder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ViewChildHolder) convertView.getTag();
            }
            childHolder.time.setText(child.getStartTimeFormatHHmm());
            childHolder.content.setText(child.getContent());
            
            // Expired is tested first, then future, otherwise normal. With start 10:00, stop 11:00
            // and now 10:30, neither test matches and the row shows the normal state.
            long cur = System.currentTimeMillis();
            if (cur >= child.getStopTime()) {
                childHolder.state.setText(mContext.getString(R.string.SCHEDULE_EXPIRED));
            } else if (cur < child.getStartTime()) {
                childHolder.state.setText(mContext.getString(R.string.SCHEDULE_FUTURE));
            } else {
                childHolder.state.setText(mContext.getString(R.string.SCHEDULE_NORMAL));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroupData.get(groupPosition).getChildCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            GroupItem group = mGroupData.get(groupPosition);
            ViewGroupHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.schedule_groupitem, null);
                groupHolder = new ViewGroupHolder();
                groupHolder.year_month = (TextView) convertView
                        .findViewById(R.id.year_month);
                groupHolder.week = (TextView) convertView.findViewById(R.id.week);
                groupHolder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (ViewGroupHolder) convertView.getTag();
            }
            // The child count is passed as the format argument of the schedule_count2 string
            // resource.
            groupHolder.count.setText(mContext.getString(R.string.schedule_count2, group.getCount()));
            groupHolder.year_month.setText(group.getYearMonth());
            // getWeek is Date.getDay, from 0 for Sunday to 6. DateTimeHelper turns it into a
            // weekday name that is appended to the week2 label.
            groupHolder.week.setText(mContext.getString(R.string.week2)
                    + DateTimeHelper.getChineseWeek(mContext, group.getWeek()));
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

        class ViewGroupHolder {
            TextView year_month;
            TextView week;
            TextView count;
        }

        class ViewChildHolder {
            TextView time;
            TextView content;
            TextView state;
            TextView count;
        }
    }

    class ItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            if (position <= 0) {
                return;
            }
            HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);
            String action = (String) item.get("ACTION");
            int type = (Integer) item.get("TYPE");
            String text = (String) item.get("ItemText");
            if (action != null) {
                if (type == 0) {
                    Intent intent = new Intent(action);
                    mContext.startActivity(intent);
                } else {
                    int source = (Integer) item.get("SOURCE");
                    MyActivity root = (MyActivity) mContext;
                }
            }
        }
    }

    // --------------------------------------------
    // GroupItem
    // --------------------------------------------
    private class GroupItem {
        /**
         * Every field below is fixed in the constructor from the first child's start time, using
         * the device's local time zone.
         */
        private Date mDate;
        ArrayList<Schedule> mChildData;
        int year;
        int month;
        public int date;
        int week;
        String lunar = "";
        String hint;
        String year_month;

        public GroupItem(long date, ArrayList<Schedule> childData) {
            this.mChildData = childData;
            this.mDate = new Date(date);
            this.date = mDate.getDate();
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. getDay
            // gives the weekday and getDate the day of the month.
            this.year = mDate.getYear() + 1900;
            this.month = mDate.getMonth() + 1;
            this.week = mDate.getDay();
        }

        public String getYearMonth() {
            // Although named year-month, this returns the full date as year, month and day,
            // zero-padded to four, two and two digits and joined by dashes.
            return String.format("%04d-%02d-%02d", year, month, date);
        }

        public String getDate() {
            return "" + date;
        }

        public Schedule getChild(int c) {
            return this.mChildData.get(c);
        }

        public int getChildCount() {
            return this.mChildData.size();
        }
        
        /**
         * Removes by equals. The group itself stays in mGroupData even when its last child is
         * removed, and then shows a count of 0.
         */
        public void remove(Schedule s) {
            this.mChildData.remove(s);
        }
        
        public int getCount() {
            return this.mChildData.size();
        }

        public String getLunar() {
            return lunar;
        }

        public int getWeek() {
            return week;
        }
    }

    /**
     * Looks up the tapped schedule by group and child position in mGroupData.
     */
    private OnChildClickListener mChildListener = new OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // The group and schedule are captured as final so the dialog's OK handler acts on
            // exactly this entry.
            final GroupItem group = mGroupData.get(groupPosition);
            final Schedule item = group.getChild(childPosition);

            if (item != null) {
                AlertDialog choice = new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.icon_push)
                        .setMessage(mContext.getString(R.string.omenu_schedule_delete_record))
                        .setPositiveButton(mContext.getString(R.string.omenu_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                try {
                                    ((MyActivity) mContext).getDataHelper().getScheduleDao().delete(item);
                                    group.remove(item);
                                    // The group header's count reads the child list size, so this
                                    // redraw updates it as well.
                                    mAdapter.notifyDataSetChanged();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } catch (java.sql.SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.omenu_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                choice.show();
            }
            // Returning true tells the list the click was handled, whether or not a dialog was
            // shown.
            return true;
        }
    };
}
