/*
 * Builds the main screen from three parts: a pager with one page per pregnancy week, a side menu
 * of categories with their entries, and a countdown panel with the due date and a day count.
 * initSettings wires them up in order: it registers a broadcast receiver, sets up the action bar
 * and sliding menu, sets the layout, adds the menu and countdown fragments, and points the pager
 * at the current week. Expected-date and system date-change broadcasts reach handler3 as message
 * 106, which reloads the pregnancy info and calls refreshData to rebuild the week pages and redraw
 * the countdown. The static dueDate is shared with the static CountDownFragment, so initSettings
 * must set it before the countdown draws. Clicks in the menu, the action bar and the fragments
 * mostly open other screens through launchActivity or Navigator.launch.
 */
package com.dratatec.pregnant.fortyweeks;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.umeng.analytics.MobclickAgent;

import util.DateFormatter;

import data.Navigator;
import data.PregnancyInfo;
import data.PregnancyTip;
import data.ResourceEntry;
import data.WeekCatalog;
import data.WeekDateRange;
import data.WeekInfo;
import data.WeekSource;

import java.util.ArrayList;
import java.util.HashMap;

import pregnant.PregnantApp;

import record.FetalMovementRecordActivity;
import record.NoteActivity;
import record.PhysiqueRecordActivity;
import record.ScheduleRecordActivity;

import ui.MyListView;
import ui.base.ActivityLauncher;
import ui.base.PregnantBaseActivity;

/**
 * Suppresses Android lint's ValidFragment check for the fragments declared inside this activity;
 * the nested fragment classes are static, and MenuFragment and WeekPagerFragment pass their index
 * through an arguments bundle from newInstance factories.
 */
@SuppressLint("ValidFragment")
public class PregnantActivityLargeScreen extends PregnantBaseActivity implements ActionBarSherlock.OnCreatePanelMenuListener {

    private static final String TAG = PregnantActivityLargeScreen.class.getSimpleName();
    /** pager adapter */
    private WeekPagerAdapter pagerAdapter;
    /** view pager to swipe views */
    private ViewPager weekPager;

    /**
     * Both are taken from the app in initSettings; the pager adapter counts pages from weekCatalog
     * and refreshData reads pregnancyInfo, so neither may be used before initSettings has run.
     */
    private WeekCatalog weekCatalog;
    private PregnancyInfo pregnancyInfo;

    /**
     * Static so the static CountDownFragment can read it without an activity reference;
     * initSettings creates it from the expected date, refreshData resets it, and showCountdown
     * dereferences it, so it must exist before the countdown view is built.
     */
    static DateFormatter dueDate;
    MenuFragment menuFragment;
    /**
     * Kept so handler3 and refreshData can redraw the countdown; it is assigned in initSettings
     * when the fragment is added.
     */
    CountDownFragment countDownFragment;

    /**
     * Returning false from onTouch leaves every event unconsumed, so the view's normal touch
     * handling still runs.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Side menu with a category list and a list of the selected category's entries.
     */
    public static class MenuFragment extends SherlockFragment {

        /**
         * Cached inflated view; onCreateView only inflates and wires the lists while this is null,
         * and onDestroyView clears it so the next onCreateView builds everything again.
         */
        private View rootView;
        private MyListView fatherList;
        private MyListView childList;
        private ChildItemAdapter childAdapter;
        private FatherItemAdapter fatherAdapter;

        /**
         * Backing lists for the two adapters: fatherItems is filled once per inflation, while
         * childItems is cleared and refilled by showChildren each time a category is picked.
         */
        private ArrayList<ChildItem> childItems = new ArrayList<ChildItem>();
        private ArrayList<FatherItem> fatherItems = new ArrayList<FatherItem>();
        /**
         * Position in fatherItems that FatherItemAdapter paints white as the selected row; it is a
         * list position, not a FatherItem id.
         */
        private int selectedFather = 0;

        /**
         * Ids stored in FatherItem; showChildren switches on the same values written as literals,
         * so a changed value here must also change its case there. For example, baikeId is 3 and
         * is handled by case 3.
         */
        private int idZero = 0;
        private int dailyFocusId = 1;
        private int id2 = 2;
        private int baikeId = 3;
        private int lessonId = 4;
        private int storyId = 5;
        private int resourcesId = 6;
        private int id7 = 7;
        private int toolsId = 8;
        private int moreId = 9;
        private int recipeId = 10;
        private int expectedDateId = 11;
        private int id12 = 12;
        private int whatBeingId = 13;
        private int askId = 14;

        /**
         * Refreshed from the root view's context at the end of every onCreateView; ChildItem.open
         * launches through navigator and context, so they must be set before any child row is
         * clicked.
         */
        ActivityLauncher navigator;
        Context context;
        PregnantApp app;
        LinearLayout rightPanel;

        /**
         * Factory used by initSettings; it attaches an arguments bundle holding index 0.
         */
        public static MenuFragment newInstance() {
            MenuFragment fragment = new MenuFragment();
            Bundle args = new Bundle();
            args.putInt("index", 0);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDestroyView() {
            rootView = null;
            super.onDestroyView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            if (rootView == null) {
                rootView = inflater.inflate(R.layout.main_menu_2, container, false);
                fatherList = (MyListView) rootView.findViewById(R.id.menuFatherListView);
                fatherAdapter = new FatherItemAdapter();
                {
                    // The list is cleared first so a rebuild after onDestroyView does not append a
                    // second copy of every category; the order of the adds is the order on screen.
                    fatherItems.clear();
                    fatherItems.add(new FatherItem(dailyFocusId, getString(R.string.daily_focus), R.drawable.ic_todayfocus));
                    fatherItems.add(new FatherItem(baikeId, getString(R.string.top_title_yunqi_baike), R.drawable.ic_classes));
                    fatherItems.add(new FatherItem(lessonId, getString(R.string.top_title_yunqi_lesson), R.drawable.ic_lessons));
                    fatherItems.add(new FatherItem(askId, getString(R.string.ask_main_title), R.drawable.ic_story));
                    fatherItems.add(new FatherItem(storyId, getString(R.string.ds_huaiyun_fenmian_story), R.drawable.ic_story));
                    fatherItems.add(new FatherItem(recipeId, getString(R.string.ds_shipu_yunqi), R.drawable.ic_story));
                    fatherItems.add(new FatherItem(resourcesId, getString(R.string.navipage_prenatal_resources), R.drawable.ic_resources));
                    fatherItems.add(new FatherItem(toolsId, getString(R.string.navipage_prenatal_tools), R.drawable.ic_tools));
                    fatherItems.add(new FatherItem(whatBeingId, getString(R.string.ds_quanquan_whatbeing), R.drawable.ic_story));
                    fatherItems.add(new FatherItem(expectedDateId, getString(R.string.expected_date_hint), 0));
                    fatherItems.add(new FatherItem(moreId, getString(R.string.navipage_more_functions), 0));
                    // Position 1 is the second entry, the category with id 3, which starts out
                    // selected; showChildren below fills the child list for that same entry.
                    fatherList.setSelection(1);
                    selectedFather = 1;
                }
                fatherList.setAdapter(fatherAdapter);

                rightPanel = (LinearLayout) rootView.findViewById(R.id.rightPart);
                childList = (MyListView) rootView.findViewById(R.id.menuChildListView);
                childAdapter = new ChildItemAdapter();
                childList.setAdapter(childAdapter);
                // This first call runs before navigator and context are assigned at the end of
                // onCreateView, which is why showChildren fetches its own navigator from rootView.
                // Trace: position 1 gives the FatherItem with id 3, and case 3 adds twelve
                // children, shows the right panel and notifies the adapter.
                showChildren((FatherItem) fatherList.getItemAtPosition(1));
                childList.setAdapter(childAdapter);

                AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The clicked position becomes the highlighted row. notifyDataSetChanged
                        // makes FatherItemAdapter repaint every row so the old highlight is
                        // cleared, and then the child list is rebuilt for the clicked category's
                        // id.
                        selectedFather = position;
                        fatherAdapter.notifyDataSetChanged();
                        showChildren((FatherItem) fatherList.getItemAtPosition(position));

                    }

                };
                fatherList.setOnItemClickListener(l);

                AdapterView.OnItemClickListener childL = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each row's ChildItem decides how to open itself, so this listener needs
                        // no knowledge of categories.
                        ChildItem item = (ChildItem) childList.getItemAtPosition(position);
                        item.open();
                    }
                };
                childList.setOnItemClickListener(childL);

            }
            // Reassigned on every call, not only on first inflation, so the fields follow the
            // activity the view currently belongs to; the cast requires the host to implement
            // ActivityLauncher.
            navigator = (ActivityLauncher) rootView.getContext();
            context = rootView.getContext();
            app = navigator.getApp();
            return rootView;
        }

        /**
         * Maps a category id to either a direct launch or a list of child entries. Cases that fill
         * childItems show the right panel and call notifyDataSetChanged so ChildItemAdapter
         * redraws; most launching cases hide the panel instead. Ids with no case only clear
         * childItems.
         */
        private void showChildren(FatherItem item) {
            // Cleared for every id, so the launching cases leave an empty child list behind.
            childItems.clear();
            navigator = (ActivityLauncher) rootView.getContext();
            Context context = rootView.getContext();
            PregnantApp app = navigator.getApp();
            switch (item.getId()) {
            case 1:
                // The day passed is the pregnant-day count truncated to int plus one, so a count
                // of 0 opens day 1.
                navigator.launchActivity(context, DailyActivity.createIntent(((int) app.getPregnancyInfo().getPregnantDays()) + 1));
                rightPanel.setVisibility(View.GONE);
                break;
            case 3:
                childItems.add(new ChildItem(13, getString(R.string.ds_pregnancy_taierfayu)));
                childItems.add(new ChildItem(12, getString(R.string.ds_pregnancy_taijiao)));
                childItems.add(new ChildItem(14, getString(R.string.ds_pregnancy_yingyang)));
                childItems.add(new ChildItem(15, getString(R.string.ds_pregnancy_baojian)));
                childItems.add(new ChildItem(16, getString(R.string.ds_pregnancy_jiancha)));
                childItems.add(new ChildItem(17, getString(R.string.ds_pregnancy_xinli)));
                childItems.add(new ChildItem(18, getString(R.string.ds_pregnancy_fashion)));
                childItems.add(new ChildItem(19, getString(R.string.ds_pregnancy_jibing)));
                childItems.add(new ChildItem(20, getString(R.string.ds_pregnancy_anquan)));
                childItems.add(new ChildItem(42, getString(R.string.ds_fenmian_daichang)));
                childItems.add(new ChildItem(41, getString(R.string.ds_fenmian_guocheng)));
                childItems.add(new ChildItem(43, getString(R.string.ds_fenmian_muruweiyang)));
                rightPanel.setVisibility(View.VISIBLE);
                childAdapter.notifyDataSetChanged();
                break;
            case 4:
                childItems.add(new ChildItem(250, getString(R.string.ds_school_zaoqi)));
                childItems.add(new ChildItem(251, getString(R.string.ds_school_zhongqi)));
                childItems.add(new ChildItem(252, getString(R.string.ds_school_wanqi)));
                childItems.add(new ChildItem(253, getString(R.string.ds_school_eutocia)));
                childItems.add(new ChildItem(254, getString(R.string.ds_school_cesarean)));
                childItems.add(new ChildItem(255, getString(R.string.ds_school_yuezi)));
                childItems.add(new ChildItem(257, getString(R.string.ds_school_muru_weiyang)));
                rightPanel.setVisibility(View.VISIBLE);
                childAdapter.notifyDataSetChanged();
                break;
            case 5:
                // Navigator.launch takes a numeric code; 101 is also the code of the ChildItem
                // with the same story title under case 12.
                Navigator.launch(context, 101);
                rightPanel.setVisibility(View.GONE);
                break;
            case 6:
                childItems.add(new ChildItem(102, getString(R.string.ds_huaiyun_fetal_story_280)));
                childItems.add(new ChildItem(103, getString(R.string.ds_huaiyun_fetal_class_daily_10)));
                // Entries built from an Intent open that Intent object each time they are clicked.
                childItems.add(new ChildItem(PictureActivity.createIntent(1, 0), getString(R.string.top_title_taierfayu_chart_one)));
                childItems.add(new ChildItem(PictureActivity.createIntent(1, 1), getString(R.string.top_title_taierfayu_chart_two)));
                // String entries are treated as intent actions; ChildItem.open builds a new Intent
                // from the string when the row is clicked.
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.BCHAO.CHART", getString(R.string.tool_bchao_chart)));
                // Resource entries loaded from the context are appended after the five fixed
                // entries, in the order loadAll returns them.
                for (ResourceEntry entry : ResourceEntry.loadAll(context)) {
                    childItems.add(new ChildItem(entry));
                }

                rightPanel.setVisibility(View.VISIBLE);
                childAdapter.notifyDataSetChanged();
                break;
            case 7:
                navigator.launchActivity(context, FavoriteActivity.newIntent());
                rightPanel.setVisibility(View.GONE);
                break;
            case 8:
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.CALENDAR", getString(R.string.tool_calendar)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.SCHEDULE.RECORD", getString(R.string.tool_schedule)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.NOTE", getString(R.string.tool_notebook)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.PHYSIQUE", getString(R.string.tool_physique)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.OVLATING", getString(R.string.tool_ovulating)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.FETAL.MOVEMENT", getString(R.string.tool_fetalmovement)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.WEIGHT", getString(R.string.tool_weight)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.BLOODTYPE", getString(R.string.tool_bloodtype)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.GENDER", getString(R.string.tool_predict_gender)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.PREDICT.HEIGHT", getString(R.string.tool_predict_height)));
                childItems.add(new ChildItem("com.dratatec.pregnant.fortyweek.TOOL.CONSTELLATION", getString(R.string.tool_constellation)));
                rightPanel.setVisibility(View.VISIBLE);
                childAdapter.notifyDataSetChanged();
                break;
            case 9:
                navigator.launchActivity(context, PreferencesActivity.createPreferenceIntentCompat());
                rightPanel.setVisibility(View.GONE);
                break;
            case 10:
                // Recipe entries use tool codes; ChildItem.open passes each code to
                // Navigator.launch because these items carry no action, intent or resource.
                childItems.add(new ChildItem(60, getString(R.string.ds_shipu_huanjiezaoyunfangying)));
                childItems.add(new ChildItem(61, getString(R.string.ds_shipu_kongzhixuetang)));
                childItems.add(new ChildItem(63, getString(R.string.ds_shipu_kongzhitizhong)));
                childItems.add(new ChildItem(64, getString(R.string.ds_shipu_shimian)));
                childItems.add(new ChildItem(65, getString(R.string.ds_shipu_pingxue)));
                childItems.add(new ChildItem(66, getString(R.string.ds_shipu_buguai)));
                childItems.add(new ChildItem(67, getString(R.string.ds_shipu_bianmi)));
                childItems.add(new ChildItem(68, getString(R.string.ds_shipu_zaocan)));
                childItems.add(new ChildItem(69, getString(R.string.ds_shipu_cuiru)));
                childItems.add(new ChildItem(80, getString(R.string.ds_shipu_yiyue)));
                childItems.add(new ChildItem(81, getString(R.string.ds_shipu_eryue)));
                childItems.add(new ChildItem(82, getString(R.string.ds_shipu_sanyue)));
                childItems.add(new ChildItem(83, getString(R.string.ds_shipu_siyue)));
                childItems.add(new ChildItem(84, getString(R.string.ds_shipu_wuyue)));
                childItems.add(new ChildItem(85, getString(R.string.ds_shipu_liuyue)));
                childItems.add(new ChildItem(86, getString(R.string.ds_shipu_qiyue)));
                childItems.add(new ChildItem(87, getString(R.string.ds_shipu_bayue)));
                childItems.add(new ChildItem(88, getString(R.string.ds_shipu_jiuyue)));
                childItems.add(new ChildItem(89, getString(R.string.ds_shipu_shiyue)));
                rightPanel.setVisibility(View.VISIBLE);
                childAdapter.notifyDataSetChanged();
                break;
            case 11:
                navigator.launchActivity(context, ExpectedDateActivity.createIntent());
                break;
            case 12:
                childItems.add(new ChildItem(AskMainActivity.createIntent(), getString(R.string.ask_main_title)));
                childItems.add(new ChildItem(101, getString(R.string.ds_huaiyun_fenmian_story)));
                childItems.add(new ChildItem(NormalWebViewerActivity.createIntent("http://m.site.example/m.php"),
                        getString(R.string.ds_quanquan_whatbeing)));
                rightPanel.setVisibility(View.VISIBLE);
                childAdapter.notifyDataSetChanged();
                break;
            case 13:
                navigator.launchActivity(context, NormalWebViewerActivity.createIntent("http://m.site.example/m.php"));
                rightPanel.setVisibility(View.GONE);
                break;
            case 14:
                navigator.launchActivity(context, AskMainActivity.createIntent());
                rightPanel.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }

        /**
         * A category row: id picks the branch in showChildren and title is shown by
         * FatherItemAdapter; the fields are only set in the constructor.
         */
        private final class FatherItem {

            private int id;
            private String title;
            private int iconRes;

            FatherItem(int id, String title, int iconRes) {
                super();
                this.id = id;
                this.title = title;
                this.iconRes = iconRes;
            }

            public final String getTitle() {
                return title;
            }

            public final int getId() {
                return id;
            }

        }

        /**
         * One entry of the right-hand list. The field defaults (empty action, tool code -1, null
         * intent and null resource) let open tell which kind of entry a constructor made.
         */
        private final class ChildItem {

            private String action = "";
            private int toolCode = -1;
            private String title = "";
            private Intent intent = null;
            private ResourceEntry resource = null;

            ChildItem(int toolCode, String title) {
                super();
                this.action = "";
                this.toolCode = toolCode;
                this.title = title;
            }

            ChildItem(String action, String title) {
                super();
                this.action = action;
                this.title = title;
            }

            ChildItem(Intent intent, String title) {
                super();
                this.title = title;
                this.intent = intent;
            }

            /**
             * The resource must be non-null, because its title is read here in the constructor.
             */
            ChildItem(ResourceEntry resource) {
                super();
                this.resource = resource;
                this.title = resource.getTitle();
            }

            public final String getTitle() {
                return title;
            }

            /**
             * Opens the entry: a resource, an intent action, an intent, or a tool code.
             */
            public final void open() {
                // Checks run in a fixed order: resource, then a non-empty action, then an intent,
                // and the tool code only when all three are absent. An item built with
                // ChildItem(60, title) has an empty action and a null intent and resource, so it
                // reaches Navigator.launch(context, 60).
                if (this.resource != null) {
                    navigator.launchActivity(context, ResourceViewActivity.intentFor(ResourceEntry.getPath(this.resource)));
                }
                else {
                    if (action.length() > 0) {
                        navigator.launchActivity(context, new Intent(this.action));
                    }
                    else {
                        if (intent != null) {
                            navigator.launchActivity(context, intent);

                        }
                        else {
                            Navigator.launch(context, this.toolCode);
                        }
                    }
                }

            }

        }

        /**
         * Adapter over fatherItems; positions match list indexes, which is why getItemId returns
         * the position.
         */
        public final class FatherItemAdapter extends BaseAdapter {

            @Override
            public final int getCount() {
                return fatherItems.size();
            }

            @Override
            public final Object getItem(int position) {
                return fatherItems.get(position);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                FatherItem item = fatherItems.get(position);

                // A recycled row keeps its views; the code below resets the title, stripe colour
                // and background so nothing from the row's previous position shows.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_father_item, null);
                }

                {
                    TextView tv = (TextView) convertView.findViewById(R.id.title);
                    tv.setText(item.getTitle());
                }

                {
                    TextView tv = (TextView) convertView.findViewById(R.id.index);
                    // The index stripe cycles through four colours by position; position 5 gives 5
                    // % 4 = 1 and so the second colour.
                    int r = position % 4;

                    switch (r) {
                    case 0:
                        tv.setBackgroundColor(0xFFF9E3E8);
                        break;
                    case 1:
                        tv.setBackgroundColor(0xFFCAE7F5);
                        break;
                    case 2:
                        tv.setBackgroundColor(0xFFC9EDEA);
                        break;
                    case 3:
                        tv.setBackgroundColor(0xFFF5ECCD);
                        break;
                    default:
                        tv.setBackgroundColor(0xFFCCCCCC);
                        break;
                    }
                }

                // The selected row gets a plain white background and every other row gets the
                // selector drawable, so the highlight moves whenever selectedFather changes and
                // the adapter is notified.
                if (position == selectedFather)
                    convertView.setBackgroundColor(0xFFFFFFFF);
                else
                    convertView.setBackgroundResource(R.drawable.mainmenu_fatherlist_selector);

                return convertView;
            }

        }

        /**
         * Adapter over childItems; it only shows titles, and the click listener set in
         * onCreateView reads the items back by position.
         */
        public final class ChildItemAdapter extends BaseAdapter {

            @Override
            public final int getCount() {
                return childItems.size();
            }

            @Override
            public final Object getItem(int position) {
                return childItems.get(position);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                ChildItem item = childItems.get(position);

                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_child_item, null);
                }

                {
                    TextView tv = (TextView) convertView.findViewById(R.id.childTitle);
                    tv.setText(item.getTitle());
                }

                return convertView;
            }

        }
    }

    /**
     * One page of the week pager. onCreate resolves the week from the position argument,
     * onCreateView fills the header with the week's tip, image and date range, and
     * onActivityCreated attaches a WeekListAdapter so the list shows that week's entries.
     */
    public static class WeekPagerFragment extends SherlockListFragment {
        LinearLayout mainPanel;
        LinearLayout subTopPanel;
        ImageView babyIcon;
        TextView weekTitleView;
        TextView descView;
        TextView summaryView;
        TextView weekView;
        TextView timeView;
        PregnantActivityLargeScreen.WeekListAdapter weekListAdapter;
        /**
         * Week data looked up in onCreate; both the header and the list read from it.
         */
        WeekSource weekList;

        /**
         * Zero-based week index taken from the arguments; the views add one to it when showing a
         * week number or asking for a picture.
         */
        int weekIndex;
        View rootView;

        /**
         * Shared by the baby icon and, when a tip exists, by the summary text; only the icon
         * launches anything.
         */
        private View.OnClickListener iconClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                PregnantApp app = ((PregnantActivityLargeScreen) context).getApp();
                PregnancyInfo pregnancyInfo = app.getPregnancyInfo();
                ActivityLauncher launcher = (ActivityLauncher) context;

                switch (v.getId()) {
                case R.id.baby_icon:
                    // The picture screen opens for week weekIndex + 1 at its first image, so page
                    // 0 asks for week 1.
                    launcher.launchActivity(context, PictureActivity.createIntent(weekIndex + 1, 0));
                    break;
                case R.id.baby_summary:
                    break;

                }
            }

        };

        /**
         * Besides building the fragment, this replaces the shared static flip animations, so each
         * new page gets fresh FRONT and BACK instances in flipIn and flipOut.
         */
        public static WeekPagerFragment newInstance(int position) {
            WeekPagerFragment fragment = new WeekPagerFragment();

            Bundle localBundle = new Bundle();
            localBundle.putInt("position", position);
            fragment.setArguments(localBundle);

            flipIn = new FlipAnimation();
            flipIn.side = FlipAnimation.FRONT;
            flipIn.setFillAfter(true);
            flipIn.setFillEnabled(true);

            flipOut = new FlipAnimation();
            flipOut.side = FlipAnimation.BACK;
            flipOut.setFillAfter(true);
            flipIn.setFillEnabled(true);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without arguments the fragment falls back to index 1.
            weekIndex = getArguments() != null ? getArguments().getInt("position") : 1;

            // Clearing the cached view makes onCreateView inflate a fresh layout for this
            // instance.
            rootView = null;
            // The cast requires the host activity to be PregnantActivityLargeScreen; the catalog
            // lookup uses the zero-based index.
            weekList = ((PregnantActivityLargeScreen) getActivity()).getApp().getWeekCatalog().getWeek(weekIndex);
            weekListAdapter = new PregnantActivityLargeScreen.WeekListAdapter(weekList);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            PregnantApp app = ((PregnantActivityLargeScreen) context).getApp();
            PregnancyInfo pregnancyInfo = app.getPregnancyInfo();

            if (rootView == null) {
                rootView = inflater.inflate(R.layout.weekflow_large, container, false);

                mainPanel = (LinearLayout) rootView.findViewById(R.id.main_panel);
                babyIcon = (ImageView) rootView.findViewById(R.id.baby_icon);
                weekTitleView = (TextView) rootView.findViewById(R.id.baby_week_title);
                descView = (TextView) rootView.findViewById(R.id.baby_desc);
                weekView = (TextView) rootView.findViewById(R.id.baby_week);
                timeView = (TextView) rootView.findViewById(R.id.baby_time);
                summaryView = (TextView) rootView.findViewById(R.id.baby_summary);
                subTopPanel = (LinearLayout) rootView.findViewById(R.id.sub_top_panel);

            }

            // Tips are looked up by one-based week, so index 0 asks for week 1. The tip may be
            // null, which is why every use of it below is guarded.
            PregnancyTip pregnancyTip = PregnancyTip.forWeek(weekList.getWeekIndex() + 1);
            // The date range uses the zero-based fragment index directly.
            WeekDateRange dr = pregnancyInfo.getWeekDateRange(weekIndex);

            weekTitleView.setText(weekList.getTitle());

            // The header style depends on how this page's week compares with the current week: the
            // current week, a later week and an earlier week each get their own top background and
            // description colour, while the description text is the same tip in all three cases.
            if (weekList.getWeekIndex() == pregnancyInfo.getWeekIndex()) {
                subTopPanel.setBackgroundResource(R.drawable.corner_top_2);
                if (pregnancyTip != null)
                    descView.setText(pregnancyTip.getDescription(context));
                descView.setTextColor(0xFFCCCCCC);
            }
            else if (weekList.getWeekIndex() > pregnancyInfo.getWeekIndex()) {
                subTopPanel.setBackgroundResource(R.drawable.corner_top);
                if (pregnancyTip != null)
                    descView.setText(pregnancyTip.getDescription(context));
                descView.setTextColor(context.getResources().getColor(R.color.grade_star_color));
            }
            else {
                subTopPanel.setBackgroundResource(R.drawable.corner_top_3);
                if (pregnancyTip != null)
                    descView.setText(pregnancyTip.getDescription(context));
                descView.setTextColor(0xFFFFFFFF);
            }

            babyIcon.setOnClickListener(iconClickListener);
            if (pregnancyTip != null)
                summaryView.setOnClickListener(iconClickListener);

            // The week's first image (index 0) is shown in the header.
            Bitmap bimap = weekList.getImage(context, 0);
            babyIcon.setImageBitmap(bimap);
            if (pregnancyTip != null) {
                // A blank-space prefix string goes before the summary, and the scrolling movement
                // method lets a long summary scroll inside its text view.
                summaryView.setText(context.getString(R.string.blank_space_fill) + pregnancyTip.getSummary());
                summaryView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            // Shows the one-based week number, so index 4 shows week 5, and then the start and end
            // dates of the week's range.
            weekView.setText(context.getString(R.string.week_simple_index, (weekList.getWeekIndex() + 1)));
            timeView.setText(context.getString(R.string.week_time_stay, dr.getStart().toDateString(), dr.getEnd().toDateString()));

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The list adapter is set here, once the activity exists; if onCreate found no week,
            // the first week of the catalog is used instead.
            super.onActivityCreated(savedInstanceState);
            Context context = getActivity();
            PregnantApp app = ((PregnantActivityLargeScreen) context).getApp();

            WeekCatalog weekCatalog = app.getWeekCatalog();
            if (weekList == null) {
                weekList = weekCatalog.getWeek(0);
                setListAdapter(new PregnantActivityLargeScreen.WeekListAdapter(weekList));
            }
            else
                setListAdapter(new PregnantActivityLargeScreen.WeekListAdapter(weekList));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Positions map directly to entries of this week's data; opening the entry is handed
            // to the catalog with the activity as context.
            WeekInfo week = (WeekInfo) weekList.getItem(position);
            FragmentActivity activity = getActivity();
            PregnantApp app = ((PregnantActivityLargeScreen) activity).getApp();

            WeekCatalog weekCatalog = app.getWeekCatalog();
            weekCatalog.open(activity, week);

        }

        /**
         * Shared by every page and rebuilt by newInstance; frontView and backView are the two
         * faces that frontListener swaps.
         */
        static FlipAnimation flipIn;
        static FlipAnimation flipOut;
        View frontView = null;
        View backView = null;

        // 3D flip around the Y axis; side selects which half of the flip is played.
        static final class FlipAnimation extends Animation {
            static final int FRONT = 0;
            static final int BACK = 1;

            // Which half of the flip this animation plays (FRONT or BACK).
            int side;

            // The Camera is reused for every frame of the animation.
            Camera camera = new Camera();

            // Center of the view being animated, used as the rotation pivot.
            int centerX;
            int centerY;

            public FlipAnimation() {

                super();
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                // The pivot is half the animated view's size, measured when the animation is
                // initialized for a view.
                super.initialize(width, height, parentWidth, parentHeight);
                this.centerX = width / 2;
                this.centerY = height / 2;

                // The duration and interpolator can be tweaked to
                // change the look of the animation.
                setDuration(800);
                setFillAfter(true);
                setInterpolator(new LinearInterpolator());
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {

                // The Camera's rotation is written straight into the Transformation's matrix,
                // which the framework applies to the view for this frame.
                final Matrix matrix = transformation.getMatrix();

                // Save the camera's location and orientation before making
                // any changes.
                camera.save();

                if (side == FRONT) {
                    // First half: rotate from 0 to 90 degrees, then hold at 90.
                    if (interpolatedTime <= 0.5) {
                        // At interpolatedTime 0.25 this gives 90 * 0.25 * 2 = 45 degrees, and at
                        // 0.5 it reaches 90.
                        camera.rotateY(90.0f * interpolatedTime * 2);
                    }
                    else {
                        camera.rotateY(90.0f);
                    }
                }
                else if (side == BACK) {
                    // BACK is the mirror half: it holds at 270 degrees until halfway, then turns
                    // on to 360. At 0.75 the angle is 270 + 0.25 * 90 * 2 = 315 degrees, and at
                    // 1.0 it is 360, a full turn that shows the view flat again.
                    if (interpolatedTime >= 0.5) {

                        camera.rotateY((float) (270.0f + (interpolatedTime - 0.5) * 90 * 2));
                    }
                    else {
                        camera.rotateY(270.0f);
                    }
                }

                // Apply the rotation around the mid-point
                // of the view we're applying these effects to.

                camera.getMatrix(matrix);

                // Restoring right after copying the matrix keeps one frame's rotation from piling
                // onto the next, since the same Camera is reused.
                camera.restore();

                // Pre-translating by the negative centre and post-translating by the centre, for
                // example -100 and +100 for a view 200 pixels wide, moves the pivot from the
                // top-left corner to the middle.
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);
            }
        }

        /**
         * Runs when a FRONT half ends: bringing backView to the front draws it above its siblings,
         * so the back face shows for the second half. backView must be set before the animation
         * ends.
         */
        private Animation.AnimationListener frontListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backView.bringToFront();

            }
        };

        private Animation.AnimationListener idleListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        };
    }

    /**
     * List adapter over one week's entries, used by WeekPagerFragment; it caches each row's views
     * in a WeekItemHolder so findViewById runs only when a row is inflated.
     */
    private static final class WeekListAdapter extends BaseAdapter {

        WeekSource weekList;

        public WeekListAdapter(WeekSource weekList) {
            super();
            this.weekList = weekList;
        }

        @Override
        public int getCount() {
            return weekList.getCount();
        }

        @Override
        public Object getItem(int position) {
            return weekList.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private final class WeekItemHolder {
            TextView titleView;
            TextView indexView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekInfo item = (WeekInfo) getItem(position);

            WeekItemHolder holder = null;

            // A new row stores its holder as the view tag and recycled rows read it back, so every
            // row this adapter inflates carries a holder.
            if (convertView == null) {
                holder = new WeekItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weekitem, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.indexView = (TextView) convertView.findViewById(R.id.index);
                convertView.setTag(holder);
            }
            else {
                holder = (WeekItemHolder) convertView.getTag();
            }

            holder.titleView.setText(item.getTitle());
            // Concatenating with an empty string turns the int into text; passing the int itself
            // to setText would be taken as a string resource id.
            holder.indexView.setText(item.getIndex() + "");

            int res = 0;
            // Positions 0 to 3 each get their own corner drawable; position 4 and later fall back
            // to the yellow colour resource.
            switch (position) {
            case 0:
                res = R.drawable.corner_index_tl;
                break;
            case 1:
                res = R.drawable.corner_index1;
                break;
            case 2:
                res = R.drawable.corner_index2;
                break;
            case 3:
                res = R.drawable.corner_index_bl;
                break;
            default:
                res = R.color.yellow;
                break;
            }

            holder.indexView.setBackgroundResource(res);
            return convertView;
        }

    }

    /**
     * Turns broadcasts into handler messages: both date broadcasts post what = 106 to handler3, so
     * the reload runs from the handler's queue and not inside onReceive. The action is compared
     * without regard to case, and a null action matches nothing.
     */
    private final class DateChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action != null && action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")) {
                Message msg = new Message();
                msg.what = 106;
                handler3.sendMessage(msg);
            }
            else if (action != null && action.equalsIgnoreCase("android.intent.action.DATE_CHANGED")) {
                Message msg = new Message();
                msg.what = 106;
                handler3.sendMessage(msg);
            }
            else if (action != null && action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED")) {
                // A downloaded-version broadcast is handed to installApk with the activity's
                // context field.
                installApk(PregnantActivityLargeScreen.this.context);
            }

        }
    }

    /**
     * Created once in initSettings and registered there; onDestroy unregisters it only when it
     * exists.
     */
    private DateChangeReceiver dateReceiver = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The record submenu's root item is added with no explicit id, so it carries id 0, which
        // onOptionsItemSelected leaves unhandled. Its four children use ids 1 to 4, matching the
        // cases there.
        SubMenu subMenu = menu.addSubMenu(context.getString(R.string.top_title_record)).setIcon(R.drawable.top_add_selector);

        subMenu.add(0, 1, 0, context.getString(R.string.tool_fetalmovement));
        subMenu.add(0, 2, 0, context.getString(R.string.tool_schedule));
        subMenu.add(0, 3, 0, context.getString(R.string.tool_physique));
        subMenu.add(0, 4, 0, context.getString(R.string.tool_note));

        // The root item always shows in the action bar, together with its text.
        subMenu.getItem().setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | //
                com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        boolean wasHandled = false;

        // Returning false for id 0, the submenu root, leaves the event unhandled so the default
        // handling applies.
        if (item.getItemId() == 0) {
            wasHandled = false;
        }
        else if (itemId == android.R.id.home) {
            getSlidingMenu().g();
            wasHandled = true;
        }
        else {
            // Every other id is reported as handled, even when no case matches. Ids 1 to 4 first
            // log an analytics event named hy_toolitem with the tool's localized title as
            // tool_name, then launch the record screen.
            wasHandled = true;

            HashMap<String, String> analyticParams = new HashMap<String, String>();
            switch (itemId) {
            case 1: {
                analyticParams.put("tool_name", context.getString(R.string.tool_fetalmovement));
                MobclickAgent.onEvent(context, "hy_toolitem", analyticParams);

                Intent intent = FetalMovementRecordActivity.createIntent();
                launchActivity(context, intent);
                break;
            }

            case 2: {
                analyticParams.put("tool_name", context.getString(R.string.tool_schedule));
                MobclickAgent.onEvent(context, "hy_toolitem", analyticParams);

                Intent intent = ScheduleRecordActivity.createIntent(null);
                launchActivity(context, intent);
                break;
            }
            case 3: {
                analyticParams.put("tool_name", context.getString(R.string.tool_physique));
                MobclickAgent.onEvent(context, "hy_toolitem", analyticParams);

                Intent intent = PhysiqueRecordActivity.createIntent();
                launchActivity(context, intent);
                break;
            }
            case 4: {
                analyticParams.put("tool_name", context.getString(R.string.tool_note));
                MobclickAgent.onEvent(context, "hy_toolitem", analyticParams);
                Intent intent = NoteActivity.createIntent();
                launchActivity(context, intent);

                break;
            }
            }

        }

        return wasHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is routed to the sliding menu and consumed; all other keys keep
        // the default behaviour from super.
        boolean wasHandled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            getSlidingMenu().f();
            wasHandled = true;
            break;
        default:
            wasHandled = super.onKeyDown(keyCode, event);
            break;
        }
        return wasHandled;
    }

    /**
     * Pager adapter with one page per catalog week; as a FragmentStatePagerAdapter it destroys
     * off-screen pages and keeps only their saved state, so WeekPagerFragment must rebuild itself
     * from its arguments.
     */
    private final class WeekPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * POSITION_NONE tells ViewPager that no existing page can be kept, so refreshData's
         * notifyDataSetChanged recreates every page with up-to-date week data.
         */
        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        public WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return weekCatalog.getCount();
        }

        @Override
        public final Fragment getItem(int position) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (getSupportFragmentManager().findFragmentByTag("position") == null)
                getSupportFragmentManager().findFragmentByTag("");
            if (getSupportFragmentManager().findFragmentByTag("position") != null)
                ft.remove(getSupportFragmentManager().findFragmentByTag("position"));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            // A new fragment is built on every call, and the pager position becomes its zero-based
            // week index.
            return WeekPagerFragment.newInstance(position);
        }

    }

    /**
     * Only page selection reacts; every selected position, 0 included, makes the same a(0) call on
     * the sliding menu.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public final void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public final void onPageSelected(int position) {
            switch (position) {
            case 0:
                getSlidingMenu().a(0);
                break;
            default:
                getSlidingMenu().a(0);
                break;
            }

        }

        @Override
        public final void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in initSettings; the null check covers an
        // activity destroyed before the receiver was created.
        if (dateReceiver != null) {
            unregisterReceiver(dateReceiver);
        }
        app.release();
        super.onDestroy();
    }

    @Override
    public final boolean initSettings(Bundle savedInstanceState) {

        // Registers for three actions: the app's expected-date change, its version-downloaded
        // signal and the system DATE_CHANGED broadcast; DateChangeReceiver matches the same
        // strings.
        IntentFilter filter = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
        filter.addAction("com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED");
        filter.addAction("android.intent.action.DATE_CHANGED");

        // Registration happens before super.initSettings, so the receiver is in place even when
        // super returns false; onDestroy still unregisters it.
        if (dateReceiver == null) {
            dateReceiver = new DateChangeReceiver();
        }
        registerReceiver(dateReceiver, filter);

        if (!super.initSettings(savedInstanceState))
            return false;

        // A custom header view replaces the title, and the home icon stays clickable without the
        // up arrow, so onOptionsItemSelected receives android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.top_home_selector);
        getSupportActionBar().setCustomView(R.layout.header_pregnant);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.getTitle();
        findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));

        setupSlidingMenu();

        setContentView(R.layout.main);

        getSupportFragmentManager().popBackStack();

        // app comes from the base class and must already be valid here; the catalog and info
        // captured now are the ones the pager adapter and refreshData use.
        weekCatalog = app.getWeekCatalog();
        pregnancyInfo = app.getPregnancyInfo();

        // dueDate is set before the fragment transaction is committed; commit runs later, so
        // CountDownFragment.onCreateView, which reads dueDate, finds it ready.
        dueDate = new DateFormatter(pregnancyInfo.getExpectedDate());

        // Both fragments go in one transaction: the menu replaces whatever is in menu_frame, and
        // the countdown is added to its own container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        menuFragment = MenuFragment.newInstance();
        ft.replace(R.id.menu_frame, menuFragment);

        countDownFragment = new CountDownFragment();
        ft.add(R.id.countdown, countDownFragment);

        ft.commit();

        // The adapter is attached only after weekCatalog is set, because getCount reads it.
        pagerAdapter = new WeekPagerAdapter(getSupportFragmentManager());
        weekPager = (ViewPager) findViewById(R.id.weekpager);
        weekPager.setAdapter(pagerAdapter);

        weekPager.setOnPageChangeListener(pageChangeListener);

        // A negative week index starts the pager on the first page; otherwise the pager opens at
        // the current week, so index 11 shows the twelfth week.
        int currentWeekIndex = pregnancyInfo.getWeekIndex();
        if (currentWeekIndex >= 0)
            weekPager.setCurrentItem(currentWeekIndex);
        else
            weekPager.setCurrentItem(0);

        getSlidingMenu().a(0);

        return true;
    }

    /**
     * Countdown panel showing the due date, the current week and day, today's date and a day
     * count; it reads the activity's static dueDate and the app's pregnancy info, and its panels
     * launch the expected-date and daily screens.
     */
    public static class CountDownFragment extends SherlockDialogFragment {

        View rootView;
        Thread timerThread = null;
        TextView weekIndexView;
        TextView todayView;
        TextView expectedDateView;
        TextView expectedDateHintView;
        TextView pregnantDaysView;
        TextView pregnantDateHintView;
        LinearLayout expectedPanel;
        LinearLayout countPanel;
        boolean isRunning = false;

        @Override
        public void onDestroy() {
            super.onDestroy();
            timerThread = null;
        }

        public CountDownFragment() {
            rootView = null;
            timerThread = null;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Views are inflated and looked up only once, while showCountdown runs on every
            // onCreateView, so the texts always reflect current data.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.countdown, container, false);
                weekIndexView = (TextView) rootView.findViewById(R.id.week_index);
                expectedDateView = (TextView) rootView.findViewById(R.id.expected_date);
                expectedPanel = (LinearLayout) rootView.findViewById(R.id.expected_pannel);
                countPanel = (LinearLayout) rootView.findViewById(R.id.count_pannel);
                expectedDateHintView = (TextView) rootView.findViewById(R.id.expected_date_hint);
                pregnantDateHintView = (TextView) rootView.findViewById(R.id.pregnant_date_hint);
                todayView = (TextView) rootView.findViewById(R.id.today);
                pregnantDaysView = (TextView) rootView.findViewById(R.id.pregnant_days);
            }

            showCountdown(getActivity());

            return rootView;
        }

        /**
         * Redraws every text from the app's current pregnancy info; refreshData calls it after a
         * reload. context must be a PregnantActivityLargeScreen and the views must already exist,
         * so this can only run after onCreateView.
         */
        public final void showCountdown(Context context) {
            PregnantApp app = ((PregnantActivityLargeScreen) context).getApp();
            PregnancyInfo pregnancyInfo = app.getPregnancyInfo();

            {
                // The month from DateFormatter is shifted by one for display, so a stored 0 prints
                // as 1.
                expectedDateView.setText(context.getString(R.string.YY_MM_DD, dueDate.getYear(), dueDate.getMonth() + 1, dueDate.getDay()));

                // getDayOfWeek() - 1 is the day within the week: when it is 0 only the week is
                // shown, otherwise both week and day, so a getDayOfWeek() of 3 shows two days.
                // Values above 7 also use the detailed form.
                if (pregnancyInfo.getDayOfWeek() <= 7)
                    if (pregnancyInfo.getDayOfWeek() - 1 == 0)
                        weekIndexView.setText(context.getString(R.string.week_simple_count, pregnancyInfo.getWeekIndex()));
                    else
                        weekIndexView.setText(context.getString(R.string.week_detail_count, pregnancyInfo.getWeekIndex(), app.getPregnancyInfo().getDayOfWeek() - 1));
                else
                    weekIndexView.setText(context.getString(R.string.week_detail_count, pregnancyInfo.getWeekIndex(), app.getPregnancyInfo().getDayOfWeek() - 1));

            }

            expectedDateHintView.setText(context.getString(R.string.expected_date_hint));

            // Up to 180 days the panel counts days pregnant, one-based so that 0 shows day 1.
            // Beyond that it switches the title and shows the remaining days as an absolute value,
            // so a negative remainder still prints as a positive count.
            if (app.getPregnancyInfo().getPregnantDays() <= 180) {
                pregnantDaysView.setText(context.getString(R.string.day_index_2, (pregnancyInfo.getPregnantDays() + 1)));
                pregnantDateHintView.setText(context.getString(R.string.pregnanted_date_hint));
            }
            else {
                pregnantDateHintView.setText(context.getString(R.string.pregnant_date_title));
                pregnantDaysView.setText(context.getString(R.string.day_index, Math.abs(pregnancyInfo.getRemainingDays())));
            }

            // Three views share one listener that switches on the view id.
            countPanel.setOnClickListener(clickListener);
            expectedPanel.setOnClickListener(clickListener);

            pregnantDaysView.setOnClickListener(clickListener);

            todayView.setText(DateFormatter.format(pregnancyInfo.getToday()));

        }

        // Shows the expected-date hint; drops the timer once the countdown has stopped.
        private void showExpectedDateHint() {
            // Both branches leave the hint visible; once the countdown has stopped, the
            // timerThread reference is also cleared.
            if (!PregnantApp.isCountdownStopped()) {
                if (!expectedDateHintView.isShown())
                    expectedDateHintView.setVisibility(View.VISIBLE);
            }
            else {
                expectedDateHintView.setVisibility(View.VISIBLE);
                timerThread = null;
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view's context must be the activity, because it is cast both to
                // PregnantActivityLargeScreen and to ActivityLauncher.
                Context context = (Context) v.getContext();
                PregnantApp app = ((PregnantActivityLargeScreen) context).getApp();
                ActivityLauncher launcher = (ActivityLauncher) context;

                switch (v.getId()) {
                case R.id.expected_pannel:
                    launcher.launchActivity(context, ExpectedDateActivity.createIntent());
                    break;
                case R.id.pregnant_days:
                case R.id.count_pannel:
                    // Both views open the daily screen at pregnant days plus one, so 30 pregnant
                    // days opens day 31.
                    launcher.launchActivity(context, DailyActivity.createIntent(((int) app.getPregnancyInfo().getPregnantDays()) + 1));
                    break;

                }

            }

        };

    }

    /**
     * Receives the messages posted by DateChangeReceiver and handles them on the thread that
     * created the activity, its main thread.
     */
    Handler handler3 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 106:
                // The reload comes before refreshData; the countdown fetches the info from the app
                // again, so it shows the reloaded values.
                app.reloadPregnancyInfo();
                refreshData();
                return;
            // Codes 101 and 105 show the hint only when arg1 is 1; any other what value falls
            // through the switch and is ignored.
            case 101:
            case 105:
                if (msg.arg1 == 1) {
                    countDownFragment.showExpectedDateHint();
                }

                return;
            }
        }
    };

    /**
     * Brings the screen up to date after the pregnancy info changes: dueDate takes the new
     * expected date, the pager rebuilds its pages and jumps to the current week, and the countdown
     * redraws.
     */
    protected final void refreshData() {
        int currentWeekIndex;

        dueDate.setDate(pregnancyInfo.getExpectedDate());
        currentWeekIndex = pregnancyInfo.getWeekIndex();

        pregnancyInfo.getDayOfWeek();
        pregnancyInfo.getRemainingDays();

        // With a negative week index the pager keeps its current pages and position, and only the
        // countdown is redrawn.
        if (currentWeekIndex >= 0) {
            pagerAdapter.notifyDataSetChanged();
            weekPager.setCurrentItem(currentWeekIndex);
        }

        // Uses the activity's context field; countDownFragment must already have created its
        // views.
        countDownFragment.showCountdown(context);

    }

}
