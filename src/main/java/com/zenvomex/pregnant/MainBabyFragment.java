/*
 * Builds the baby-stage home screen: a header with today's date, the baby's birthday and age, a
 * vaccine reminder card, a paged strip of baby weeks, and a fixed list of shortcut rows.
 * onCreateView inflates a normal or large layout, then initViews calls onRefresh, which fills the
 * header, rebuilds the week pager and fills the reminder. The pager shows one WeekPagerFragment
 * per week, each labelled as months and weeks of age. It opens on the week computed from the
 * baby's age unless a page viewed in the last ten minutes can be restored. Static fields keep the
 * last viewed page, its time and the week across fragment instances, and a static instance and
 * context pair tracks the live fragment.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.BabyWeekHolder;
import com.zenvomex.pregnant.data.MyWeek;
import com.zenvomex.pregnant.data.Notification;
import com.zenvomex.pregnant.data.WeekKnowledge;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.ui.MyFragment;
import com.zenvomex.pregnant.ui.RoundedImageView;
import com.zenvomex.pregnant.view.ContentViewPager;

public class MainBabyFragment extends MyFragment {
    private static final String TAG = MainBabyFragment.class.getSimpleName();

    /**
     * Set from the host activity in onCreateView and cleared in onDestroy only by the current
     * instance. The listeners in the nested classes cast it to MyActivity, so they rely on the
     * outer fragment being attached.
     */
    public static Context mContext;
    /**
     * Last pager index recorded by initPagerIndication; -1 means nothing has been recorded yet. It
     * is static, so a recreated fragment can reopen the same page.
     */
    private static int curPosition = -1;
    /**
     * Wall-clock millis at which curPosition was recorded; initWeekInfoLayout restores the page
     * only while less than 600000 ms (ten minutes) have passed.
     */
    private static long timeStap = -1;
    /**
     * One-based week index that was current when the pager position was last chosen; if
     * getWeekIndex now returns a different value, the saved position is discarded.
     */
    private static int curWeek = -1;

    private View mMainView = null;

    private ContentViewPager mWeekPager;
    private WeekPagerAdapter mWeekPagerAdapter;

    /**
     * The birthday and age views share this listener, and both open the user info screen.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyActivity activity = (MyActivity) mContext;
            switch (v.getId()) {
            case R.id.baby_age:
            case R.id.baby_birthday:
                activity.launchActivity(UserInfoActivity.createIntent());
                break;
            }
        }
    };

    /**
     * Every change of scroll state (dragging, settling, idle) records the current item and time.
     * Selection and scroll offsets are ignored, so the position is still captured when a swipe
     * settles back on the same page.
     */
    private ViewPager.OnPageChangeListener mWeekPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
                initPagerIndication();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
        }
    };


    /**
     * Returns the live instance while one exists; otherwise returns a new fragment, which is not
     * stored until its onCreateView runs.
     */
    public static MyFragment getFragmentInstance() {
        return instance != null ? instance : new MainBabyFragment();
    }

    /**
     * Assigned in onCreateView and cleared in onDestroy; onRefresh does nothing while it is null.
     */
    public static MyFragment instance = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields must be set before initViews: onRefresh checks instance, and the header
        // passes mContext to getChineseWeek.
        mContext = getActivity();
        instance = this;

        // The app-wide flag picks the layout and also makes initWeekInfoLayout skip its manual
        // pager height fitting.
        if(PregnantApp.getAppInstance().needLargeBabyScreen()) {
            mMainView = inflater.inflate(R.layout.main_baby_fragment_large, container, false);
        } else {
            mMainView = inflater.inflate(R.layout.main_baby_fragment, container, false);
        }

        initViews();
        relayoutWeekPage();

        return mMainView;
    }

    /**
     * Posts requestLayout to the pager's queue so it runs after the current pass, when the pages
     * are attached. It is called both on creation and on every resume.
     */
    void relayoutWeekPage(){
        mWeekPager.post(new Runnable() {
            public void run() {
                mWeekPager.requestLayout();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        relayoutWeekPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current instance clears the statics, so destroying an older fragment after a
        // newer one was created leaves the newer references in place.
        if (instance == this) {
            instance = null;
            mContext = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The card always gets its fixed title. It is shown with the vaccine notification's title and
     * content on two lines, or hidden when there is none. The click listener is attached in both
     * cases.
     */
    private void initReminderLayout() {
        LinearLayout reminder = (LinearLayout) mMainView.findViewById(R.id.reminder);
        TextView tv = (TextView) reminder.findViewById(R.id.title);
        tv.setText("疫苗提醒");

        Notification noti = Notification.getVaccineNotification();
        if(noti != null) {
            reminder.setVisibility(View.VISIBLE);
            TextView tv_msg = (TextView) reminder.findViewById(R.id.tv_msg);
            tv_msg.setText(noti.getTitle() + "\n" + noti.getContent());
        } else {
            reminder.setVisibility(View.GONE);
        }

        reminder.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                launchActivity(ReminderActivity.createIntent());
            }

        });
    }

    /**
     * Rebuilds the header, the whole week pager (with a new adapter each time) and the reminder
     * card. It is skipped while no instance is registered.
     */
    @Override
    public void onRefresh() {
        if(instance != null) {
            initDayInfoLayout();
            initWeekInfoLayout();
            initReminderLayout();
        }
    }

    private void initViews() {
        // Must run first, because it creates mWeekPager and may compare the saved curWeek. Only
        // afterwards is curWeek overwritten with the current week.
        onRefresh();

        curWeek = getWeekIndex();

        RecyclerView recyclerView = mMainView.findViewById(R.id.recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // requireContext throws if the fragment is not attached; the adapter keeps that context to
        // start the rows' activities.
        recyclerView.setAdapter(new RecyclerViewAdapter(requireContext()));
    }

    /**
     * Today's date comes from the BabyWeekHolder, not the system clock. The month is shifted by
     * one before formatting, so a getMonth of 0 prints as 1. The weekday name is appended after a
     * fixed label.
     */
    private void initDayInfoLayout() {
        RoundedImageView mIvIcon = (RoundedImageView) mMainView.findViewById(R.id.baby_profile);

        TextView today_date = (TextView) mMainView.findViewById(R.id.today_date);
        DateTimeHelper dt = new DateTimeHelper(PregnantApp.getAppInstance().getBabyWeekHolder().getToday());
        String strTodayDate = getString(R.string.YY_MM_DD, dt.getYear(), dt.getMonth()+1, dt.getDay()) + " " + getString(R.string.week2) + DateTimeHelper.getChineseWeek(mContext, dt.getWeek());
        today_date.setText(strTodayDate);

        TextView tv = (TextView) mMainView.findViewById(R.id.baby_birthday);
        long birthday = PregnantApp.getAppInstance().getBabyWeekHolder().getBirthday();
        // Without a valid birthday, a prompt to set it replaces the date.
        if (!PregnantApp.getAppInstance().getBabyWeekHolder().hasValidBirthday()) {
            strTodayDate = getString(R.string.please_set_baby_birthday);
        } else {
            dt = new DateTimeHelper(birthday);
            strTodayDate = getString(R.string.baby_birthday) + getString(R.string.YY_MM_DD, dt.getYear(), dt.getMonth()+1, dt.getDay());
        }
        tv.setText(strTodayDate);
        tv.setOnClickListener(mOnClickListener);

        // The age view reuses strTodayDate. Without a valid birthday it shows the not-born text;
        // otherwise it shows the holder's age string.
        tv = (TextView) mMainView.findViewById(R.id.baby_age);
        if (!PregnantApp.getAppInstance().getBabyWeekHolder().hasValidBirthday()) {
            tv.setText(getString(R.string.is_baby_not_born));
            strTodayDate = getString(R.string.is_baby_not_born);
        } else {
            strTodayDate = PregnantApp.getAppInstance().getBabyWeekHolder().getBabyAge().getBabyAgeStr();
        }
        tv.setText(strTodayDate);
        tv.setOnClickListener(mOnClickListener);
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates every page.
     * The pager then jumps to the current week at zero-based index weekNum - 1. Nothing happens
     * before an adapter exists.
     */
    private void refreshWeekInfoLayout() {
        if(mWeekPagerAdapter != null) {
            mWeekPagerAdapter.notifyDataSetChanged();

            int weekNum = getWeekIndex();
            mWeekPager.setCurrentItem(weekNum - 1);
        }
    }

    /**
     * Returns a one-based week of age: months * 4, plus day / 7 + 1 capped at 4, with the total
     * capped at 48. It returns 1 without a valid birthday. Example: 2 months 10 days gives 8 + 2 =
     * 10, which is page index 9. 2 months 30 days gives 8 + min(5, 4) = 12.
     */
    private static int getWeekIndex() {
        int weekNum = 1;
        if (PregnantApp.getAppInstance().getBabyWeekHolder().hasValidBirthday()) {
            int weekCount = PregnantApp.getAppInstance().getBabyWeekHolder().getBabyAge().getMonth() * 4;
            int weeks = PregnantApp.getAppInstance().getBabyWeekHolder().getBabyAge().getDay() / 7 + 1;
            if(weeks > 4) {
                weeks = 4;
            }

            weekCount += weeks;

            if(weekCount > 48) {
                weekCount = 48;
            }

            weekNum = weekCount;
        }
        return weekNum;
    }

    private void initWeekInfoLayout() {

        // Each refresh builds a new adapter on the child FragmentManager and reattaches the
        // listener.
        mWeekPagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
        mWeekPager = (ContentViewPager) mMainView.findViewById(R.id.weekpager);
        mWeekPager.setAdapter(mWeekPagerAdapter);
        mWeekPager.setOnPageChangeListener(mWeekPagerOnPageChangeListener);

        // Restore the last viewed page if it was seen within the last ten minutes and the week has not changed
        if (curPosition > -1 && System.currentTimeMillis() - timeStap < 600000 && curWeek == getWeekIndex()) {
            mWeekPager.setCurrentItem(curPosition);
        } else {
            // Otherwise opens the current week's page. The lower bound keeps the index at 0 or
            // more. curWeek is updated so later restores compare against this week.
            int weekNum = getWeekIndex();
            if(weekNum < 1) {
                weekNum = 1;
            }
            mWeekPager.setCurrentItem(weekNum - 1);
            curWeek = weekNum;
        }

        // Records the chosen page and time at once, so the ten-minute window starts from this
        // rebuild.
        initPagerIndication();

        // The large layout keeps its own pager height; only the normal layout is resized below.
        if(PregnantApp.getAppInstance().needLargeBabyScreen()) {
            return;
        }

        // UNSPECIFIED specs let the pager, and later its first page, report their natural size.
        int widthMeasureSpec   = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mWeekPager.measure(widthMeasureSpec, heightMeasureSpec);

        // Runs once after the next layout pass, when a page exists. The listener removes itself
        // first, then sets the pager's height to the measured height of its first child.
        // getChildAt(0) needs at least one attached page.
        ViewTreeObserver vto = mWeekPager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mWeekPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                View child = mWeekPager.getChildAt(0);
                child.measure(widthMeasureSpec, heightMeasureSpec);
                // Width matches the parent and height is overwritten with the child's measured
                // height, replacing any earlier layout params.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.height = child.getMeasuredHeight();
                mWeekPager.setLayoutParams(param);
            }
        });
    }

    /**
     * Stores the current item and the time; initWeekInfoLayout reads both on the next rebuild.
     */
    private void initPagerIndication() {
        curPosition = mWeekPager.getCurrentItem();
        timeStap = System.currentTimeMillis();
    }

    /**
     * The page count comes from WeekKnowledge.getCount(1), and each page is a WeekPagerFragment
     * for a zero-based position.
     */
    private class WeekPagerAdapter extends FragmentStatePagerAdapter {

        public WeekPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return WeekKnowledge.getCount(1);
        }

        @Override
        public Fragment getItem(int position) {
            // Before a page is created, any child fragment tagged "position" is removed.
            // commitAllowingStateLoss avoids the exception a normal commit throws after state has
            // been saved.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            Fragment mFragmentAtPos0 = getChildFragmentManager().findFragmentByTag("position");
            if (mFragmentAtPos0 == null) {
                mFragmentAtPos0 = getChildFragmentManager().findFragmentByTag("");
            }

            if (getChildFragmentManager().findFragmentByTag("position") != null) {
                ft.remove(getChildFragmentManager().findFragmentByTag("position"));
            }

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();

            // The page receives the pager reference for its arrow buttons and the zero-based
            // position.
            return WeekPagerFragment.newInstance(mWeekPager, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so their
            // labels are rebuilt.
            return POSITION_NONE;
        }

    }

    /**
     * One week's page. The zero-based position is also the week, labelled as month week / 4 + 1
     * and week-in-month week % 4 + 1.
     */
    public static class WeekPagerFragment extends Fragment {

        ImageView leftArrow;
        ImageView rightArrow;

        TextView baby_week;
        TextView baby_time;

        LinearLayout btn_week_focus;
        LinearLayout btn_body_change;
        LinearLayout btn_nurtrition;
        LinearLayout btn_antenatal_tip;

        /**
         * Zero-based page index read from the arguments. It is also the key passed to
         * BabyWeekHolder.getBabyWeek.
         */
        int position;

        WeekKnowledge know;

        View view;

        /**
         * Set by the constructor when the page comes from newInstance. After the system recreates
         * the fragment with the no-argument constructor it is null, and onCreateView falls back to
         * the container.
         */
        ContentViewPager viewPager = null;

        LinearLayout main_panel;
        LinearLayout sub_top_panel;

        int week = 0;

        /**
         * The position is stored in the arguments so it survives recreation. WeekKnowledge is
         * looked up with the one-based week + 1.
         */
        public static WeekPagerFragment newInstance(ContentViewPager vp, int week) {
            WeekPagerFragment f = new WeekPagerFragment(vp);

            Bundle b = new Bundle();
            f.week = week;

            b.putInt("position", week);

            f.setArguments(b);

            f.know = WeekKnowledge.getKnow(1, week + 1);

            return f;
        }

        /**
         * Needed so the framework can re-instantiate the fragment; the fields are then rebuilt
         * from the arguments in onCreate.
         */
        public WeekPagerFragment() {
        }

        public WeekPagerFragment(ContentViewPager vp) {
            this.viewPager = vp;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Missing arguments default to position 1.
            position = getArguments() != null ? getArguments().getInt("position") : 1;
            week = position;
            // know is null after recreation, because only newInstance sets it directly.
            if (know == null) {
                know = WeekKnowledge.getKnow(1, position + 1);
            }

            // Clearing view makes onCreateView inflate a fresh layout for this fragment instance.
            view = null;
        }

        // On Create View
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Context ctx = getActivity();
            BabyWeekHolder bwh = PregnantApp.getAppInstance().getBabyWeekHolder();
            // When the adapter adds the page, the container is the pager itself.
            if (viewPager == null && container instanceof ContentViewPager) {
                viewPager = (ContentViewPager) container;
            }

            // The inflated view is kept while this fragment lives, so lookups and listeners are
            // set once. The texts below are updated on every call.
            if (view == null) {
                view = inflater.inflate(R.layout.weekflow_baby, container, false);
                
                main_panel = (LinearLayout)view.findViewById(R.id.main_panel);

                baby_week = (TextView) view.findViewById(R.id.baby_week);
                baby_time = (TextView) view.findViewById(R.id.baby_time);

                btn_week_focus = (LinearLayout) view.findViewById(R.id.btn_week_focus);
                btn_body_change = (LinearLayout) view.findViewById(R.id.btn_body_change);
                btn_nurtrition = (LinearLayout) view.findViewById(R.id.btn_nurtrition);
                btn_antenatal_tip = (LinearLayout) view.findViewById(R.id.btn_antenatal_tip);

                // Both arrows share one listener that dispatches by view id, so which field holds
                // which view does not change navigation.
                leftArrow = (ImageView) view.findViewById(R.id.right_arrow);
                rightArrow = (ImageView) view.findViewById(R.id.left_arrow);

                leftArrow.setOnClickListener(mOnWeekflowClickListener);
                rightArrow.setOnClickListener(mOnWeekflowClickListener);

                btn_week_focus.setOnClickListener(mOnWeekflowClickListener);
                btn_body_change.setOnClickListener(mOnWeekflowClickListener);
                btn_nurtrition.setOnClickListener(mOnWeekflowClickListener);
                btn_antenatal_tip.setOnClickListener(mOnWeekflowClickListener);

                sub_top_panel = (LinearLayout) view.findViewById(R.id.sub_top_panel);
                initChanelLayout(view);
            }

            // Start and end dates of this week come from the BabyWeekHolder.
            MyWeek w = bwh.getBabyWeek(position);

            int senk = week % 4;
            int month_index = week / 4;
            if(week % 4 != 0) {
                int weeks = week % 4;
            }
            // Example: position 9 gives month 9 / 4 + 1 = 3 and week 9 % 4 + 1 = 2.
            baby_week.setText(getString(R.string.baby_age_months_weeks, week / 4 + 1, week % 4 + 1));
            // The current-week suffix is added only when this page is the current week, the
            // birthday is valid and the age's year is 0.
            if(getWeekIndex() - 1 == week
            && PregnantApp.getAppInstance().getBabyWeekHolder().hasValidBirthday()
            && PregnantApp.getAppInstance().getBabyWeekHolder().getBabyAge().getYear() == 0) {
                baby_week.setText(getString(R.string.baby_age_months_weeks, week / 4 + 1, week % 4 + 1) + getString(R.string.cur_week));
            }
            baby_time.setText(ctx.getString(R.string.week_time_stay, w.getStart().getDateStr(),
                    w.getEnd().getDateStr()));

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * The six channel buttons share the page's listener. The new-reply badge is shown or
         * hidden from the app flag each time the view is built.
         */
        private void initChanelLayout(View v) {
            LinearLayout btn = (LinearLayout) v.findViewById(R.id.mainbtn_1_1);
            btn.setOnClickListener(mOnWeekflowClickListener);
            btn = (LinearLayout) v.findViewById(R.id.mainbtn_1_2);
            btn.setOnClickListener(mOnWeekflowClickListener);
            btn = (LinearLayout) v.findViewById(R.id.mainbtn_1_3);
            btn.setOnClickListener(mOnWeekflowClickListener);

            btn = (LinearLayout) v.findViewById(R.id.mainbtn_2_1);
            btn.setOnClickListener(mOnWeekflowClickListener);
            btn = (LinearLayout) v.findViewById(R.id.mainbtn_2_2);
            btn.setOnClickListener(mOnWeekflowClickListener);
            btn = (LinearLayout) v.findViewById(R.id.mainbtn_2_3);
            btn.setOnClickListener(mOnWeekflowClickListener);

            TextView notify = (TextView) v.findViewById(R.id.notify_new_reply);
            if (PregnantApp.getAppInstance().needNotifyNewAskReply()) {
                notify.setVisibility(View.VISIBLE);
            } else {
                notify.setVisibility(View.GONE);
            }
        }

        /**
         * Dispatches by view id. The arrows move the pager by one page, and ViewPager clamps an
         * index outside 0..count-1. The four info buttons open WeekKnowledge sections 0 to 3. The
         * other buttons launch activities through the outer static context.
         */
        private View.OnClickListener mOnWeekflowClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyActivity activity = (MyActivity) mContext;
                switch (v.getId()) {
                case R.id.left_arrow:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    break;
                case R.id.right_arrow:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    break;

                case R.id.btn_week_focus:
                    openWeekInfo(0);
                    break;
                case R.id.btn_body_change:
                    openWeekInfo(1);
                    break;
                case R.id.btn_nurtrition:
                    openWeekInfo(2);
                    break;
                case R.id.btn_antenatal_tip:
                    openWeekInfo(3);
                    break;

                case R.id.baby_icon:
                    activity.launchActivity(mContext, PictureActivity.createBabyIntent(position + 1, 0));
                    break;

                case R.id.mainbtn_1_1:
                    activity.launchActivity(LessonsBabyActivity.createIntent(LessonsBabyActivity.newborn));
                    break;
                case R.id.mainbtn_1_2:
                    activity.launchActivity(AskMainActivity.createIntent(1));
                    break;
                case R.id.mainbtn_1_3:
                    Resource.openChannel(mContext, 201);
                    break;

                case R.id.mainbtn_2_1:
                    ((TextView)view.findViewById(R.id.notify_new_reply)).setVisibility(View.GONE);
                    activity.launchActivity(ToolsActivity.createIntent());
                    break;

                case R.id.mainbtn_2_2:
                    activity.launchActivity(FoodMenuActivity.createIntent("BABY"));
                    break;

                case R.id.mainbtn_2_3:
                    activity.launchActivity(KeySelectActivity.createIntent(KeySelectActivity.srcBaby));
                    break;
                }
            }

        };

        /**
         * Opens section i (0 to 3) of this week's WeekKnowledge.
         */
        private void openWeekInfo(int i) {
            know.open(i);
        }

    }

    /**
     * Caches the row's views once, so binding does no view lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView  title;
        TextView  detail;
        View      divider;

        public MyViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            icon  = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            detail= itemView.findViewById(R.id.detail);
            divider= itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Backs the shortcut list with a fixed array of four rows. A row either runs its callback or
     * starts its stored intent.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private final LayoutInflater mInflater;
        private Context ctx;

        public RecyclerViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.ctx = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.list_item_main, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final Context ctx = this.ctx;

            // Icon, title and detail all come from the same array entry, indexed by the adapter
            // position.
            holder.icon.setImageResource(getDefaultIconId(position));
            holder.title.setText(listItems[position].title);
            holder.detail.setText(listItems[position].detail);

            // Only the first row hides its divider, so lines appear between rows but not above the
            // first.
            if(position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            final Intent action = listItems[position].intent;
            final Callback callback = listItems[position].callback;

            // The callback takes precedence; otherwise the stored intent is started with the
            // context given to the adapter.
            holder.root.setOnClickListener( new View.OnClickListener(){

                @Override
                public void onClick(View arg0) {
                    if(callback != null) {
                        callback.action();
                    } else {
                        ctx.startActivity(action);
                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            return listItems.length;
        }

        /**
         * Built once per adapter, so each intent is created once and reused on every click. The
         * story row uses a callback that opens channel 201 through the outer static context.
         */
        ListItems[] listItems = {
            new ListItems(R.drawable.ic_neonatus_classes, "新生儿学堂", "宝宝出生了，该如何护理呀？",
                    LessonsBabyActivity.createIntent(LessonsBabyActivity.newborn)),

            new ListItems(R.drawable.ic_baby_classes, "幼儿学堂", "养娃不易，百万妈咪与您一起学习。",
                    LessonsBabyActivity.createIntent(LessonsBabyActivity.child)),

            new ListItems(R.drawable.ic_baby_stroy, "育儿故事", "我愿意与您一起分享我的育儿故事。",
                    new Callback() {
                @Override
                public void action() {
                    Resource.openChannel(mContext, 201);
                }
            }),

            new ListItems(R.drawable.ic_baby_food, "育儿食谱", "不知道吃什么，总有一款适合你。",
                    FoodMenuActivity.createIntent("BABY"))
        };

        /**
         * Returns the row's icon resource; position must be within listItems.
         */
        private int getDefaultIconId(int position) {
            return listItems[position].icon;
        }
    }

    /**
     * Each row holds either an intent or a callback, depending on which constructor built it; the
     * other stays null.
     */
    static class ListItems {
        int icon;
        String title;
        String detail;
        Intent intent = null;
        Callback callback = null;

        ListItems(int icon, String title, String detail, Intent intent) {
            this.icon= icon;
            this.title = title;
            this.detail= detail;
            this.intent = intent;
        }

        ListItems(int icon, String title, String detail, Callback callback) {
            this.icon= icon;
            this.title = title;
            this.detail= detail;
            this.callback = callback;
        }
    }

    /**
     * Action run by a row that does not start a stored intent.
     */
    interface Callback {
        void action();
    }
}
