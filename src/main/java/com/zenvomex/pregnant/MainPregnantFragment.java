/*
 * Builds the pregnancy home screen, which has a banner for the next exam, a day panel with a
 * progress arc and a countdown, a swipeable pager with one page per pregnancy week, and a fixed
 * list of shortcut rows. onCreateView inflates a large or normal layout, then initViews calls
 * onRefresh, which fills the reminder, day and week sections in that order. The week section
 * assigns mWeekPager, so it must run before relayoutWeekPage posts to it. Static fields keep the
 * last live fragment, its activity context and the last pager page with its timestamp and week, so
 * a new instance can reopen that page. Each page is a WeekPagerFragment that takes its index from
 * its arguments and loads text, an asset thumbnail and a date range from app-wide data. Click
 * listeners send taps to activities or content openers, and each list row runs either a stored
 * intent or a callback.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.MyWeek;
import com.zenvomex.pregnant.data.Notification;
import com.zenvomex.pregnant.data.PregnantWeekHolder;
import com.zenvomex.pregnant.data.WeekKnowledge;
import com.zenvomex.pregnant.data.WeekSummary;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.ui.MyFragment;
import com.zenvomex.pregnant.ui.MyPrgArc;
import com.zenvomex.pregnant.view.ContentViewPager;

public class MainPregnantFragment extends MyFragment {
    private static final String TAG = MainPregnantFragment.class.getSimpleName();

    /**
     * These three are static, so the last pager page, the time it was recorded and its week
     * outlive this fragment and are read by the next instance in initWeekInfoLayout; -1 means
     * nothing has been recorded yet.
     */
    private static int curPosition = -1;
    private static long timeStap = -1;
    private static int curWeek = -1;
    /**
     * Set in onCreateView and cleared in onDestroy only while it still points to this fragment, so
     * an older fragment's teardown cannot wipe a newer instance; onRefresh uses it as a guard.
     */
    public static MyFragment instance = null;
    private View mMainView = null;
    /**
     * Activity context used from static code: the week pages' click listener casts it to
     * MyActivity and the list's story callback passes it on. It becomes null once the owning
     * fragment is destroyed.
     */
    public static Context mContext;

    /**
     * This returns the last instance that built a view, until it is destroyed. Otherwise, each
     * call makes a new fragment that is not stored.
     */
    public static MyFragment getFragmentInstance() {
        if (instance != null) {
            return instance;
        }
        return new MainPregnantFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both statics are set before initViews, so onRefresh's instance guard passes on the first
        // build.
        mContext = getActivity();
        instance = this;
        // The app-wide flag chooses between the two layouts; the same flag later skips the manual
        // pager-height fix for the large layout.
        if (PregnantApp.getAppInstance().needLargePregnantScreen()) {
            mMainView = inflater.inflate(R.layout.main_pregnant_fragment_large, container, false);
        } else {
            mMainView = inflater.inflate(R.layout.main_pregnant_fragment, container, false);
        }

        // initViews assigns mWeekPager through onRefresh, so it must come before relayoutWeekPage,
        // which would otherwise dereference null.
        initViews();
        relayoutWeekPage();
        return mMainView;
    }

    void relayoutWeekPage() {
        // View.post queues the request on the UI thread to run after the current work, or after
        // attachment if the pager is not attached yet, so the pager measures again once its pages
        // exist.
        mWeekPager.post(new Runnable() {
            @Override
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
        // The identity check keeps a fragment that was replaced as the static instance from
        // clearing the newer one's references.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initReminderLayout() {
        LinearLayout reminder = (LinearLayout) mMainView.findViewById(R.id.reminder);
        // A null exam notification hides the banner; otherwise title and content are joined with a
        // newline. The click listener is attached in both cases.
        Notification exam = Notification.getExamNotification();
        if (exam != null) {
            reminder.setVisibility(View.VISIBLE);
            TextView msg = (TextView)reminder.findViewById(R.id.tv_msg);
            msg.setText(exam.getTitle() + "\n" + exam.getContent());
        } else {
            reminder.setVisibility(View.GONE);
        }

        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(ReminderActivity.createIntent());
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each refresh rebuilds all three sections from current app data, and it creates a new
        // week pager adapter every time.
        if (instance != null) {
            initReminderLayout();
            initDayInfoLayout();
            initWeekInfoLayout();
        }
    }

    private void initViews() {
        onRefresh();
        // This runs after onRefresh, so it overwrites the curWeek that initWeekInfoLayout stored
        // with the raw week count, which is not clamped to zero.
        curWeek = PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks();

        RecyclerView rv = (RecyclerView) mMainView.findViewById(R.id.recycler_view);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // requireContext throws if the fragment is not attached, so this must run during view
        // creation, as it does here.
        RecyclerView.Adapter adapter = new RecyclerViewAdapter(requireContext());
        rv.setAdapter(adapter);
    }

    /**
     * One listener serves the arc, the two daily links, the expected date and the countdown, and
     * branches on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.daily_focus:
                    // The day index passed is the elapsed-day count plus one, so the first day is
                    // passed as 1. The two daily cases differ only in the first number (100 or
                    // 101).
                    Resource.openDayfocusDoc(mContext, 100,
                                      (int)PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedDays() + 1);
                    break;
                case R.id.daily_story:
                    Resource.openDayfocusDoc(mContext, 101,
                                      (int)PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedDays() + 1);
                    break;
                case R.id.prgArc:
                case R.id.expected_date:
                case R.id.countdown:
                    // The arc, expected date and countdown all open the same user-info screen.
                    launchActivity(UserInfoActivity.createIntent());
                    break;
            }
        }
    };

    private void initDayInfoLayout() {
        MyPrgArc prgArc = (MyPrgArc) mMainView.findViewById(R.id.prgArc);
        // progress of the 280-day pregnancy as an arc angle
        int edgeDegree = (int) (PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedDays() + 1)*360/280;
        // Worked example for edgeDegree: with 139 elapsed days the index is 140, and 140*360/280 =
        // 180 degrees, half the circle. Integer division drops fractions, and an index above 280
        // gives more than 360.
        prgArc.setAttr(getResources().getColor(R.color.gray_circle_out), getResources().getColor(R.color.white),
                        getResources().getColor(R.color.red_arc_out), edgeDegree);
        prgArc.setOnClickListener(mOnClickListener);

        TextView dailyFocus = (TextView) mMainView.findViewById(R.id.daily_focus);
        dailyFocus.setOnClickListener(mOnClickListener);
        TextView dailyStory = (TextView) mMainView.findViewById(R.id.daily_story);
        dailyStory.setOnClickListener(mOnClickListener);

        TextView expected_date = (TextView) mMainView.findViewById(R.id.expected_date);
        TextView today_date = (TextView) mMainView.findViewById(R.id.today_date);
        // The helper's month is shifted up by one before formatting, alongside year and day.
        DateTimeHelper h = new DateTimeHelper(PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getExpectedDate());
        expected_date.setText(getString(R.string.expected_date_title) + getString(R.string.YY_MM_DD, h.getYear(), h.getMonth() + 1, h.getDay()));
        expected_date.setOnClickListener(mOnClickListener);

        TextView countdown = (TextView) mMainView.findViewById(R.id.countdown);
        countdown.setOnClickListener(mOnClickListener);
        // Four cases: up to 180 elapsed days it shows the day index (days+1); past that it shows
        // remaining days while the countdown is positive, a due-today message at zero, and the
        // overdue count as an absolute value when negative.
        if (PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedDays() <= 180L) {
            countdown.setText(getString(R.string.pregnanted_date_hint) + getString(R.string.day_index_2, PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedDays() + 1));
        } else if (PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getmPregnantedCountDownDays() > 0) {
            countdown.setText(getString(R.string.pregnant_date_title) + getString(R.string.day_index, PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getmPregnantedCountDownDays()));
        } else if (PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getmPregnantedCountDownDays() == 0) {
            countdown.setText(getString(R.string.today_is_expected));
        } else {
            countdown.setText(getString(R.string.expected_expired_hint) + getString(R.string.day_index, Math.abs(PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getmPregnantedCountDownDays())));
        }

        TextView week = (TextView) mMainView.findViewById(R.id.day_weeks);
        TextView day = (TextView) mMainView.findViewById(R.id.day_days);
        // The week label shows the raw elapsed-week count, and the day label shows the weekday
        // value minus one.
        week.setText(getString(R.string.week_simple_index2, PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks()));
        day.setText(getString(R.string.weekday_simple_index, PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeekDay() - 1));
    }

    private WeekPagerAdapter mWeekPagerAdapter;
    private ContentViewPager mWeekPager;

    private void refreshWeekInfoLayout() {
        if (mWeekPagerAdapter != null) {
            // getItemPosition returns POSITION_NONE, so this rebuilds every page before the pager
            // jumps to the current week.
            mWeekPagerAdapter.notifyDataSetChanged();
            mWeekPager.setCurrentItem(PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks());
        }
    }

    private void initWeekInfoLayout() {
        // A fresh adapter on the child fragment manager is built on every refresh, so pages belong
        // to this fragment rather than to the activity.
        mWeekPagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
        mWeekPager = (ContentViewPager) mMainView.findViewById(R.id.weekpager);
        mWeekPager.setAdapter(mWeekPagerAdapter);
        mWeekPager.setOnPageChangeListener(mWeekPagerOnPageChangeListener);

        // restore the last shown page if it was viewed within ten minutes in the same week
        if (curPosition > -1 && System.currentTimeMillis() - timeStap < 1000*60*10  && curWeek == PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks()) {
            // The ten-minute window is 1000*60*10 = 600000 ms, measured from the last time
            // initPagerIndication ran.
            mWeekPager.setCurrentItem(curPosition);
        } else {
            // A negative week count, such as a start date in the future, is clamped to page 0. The
            // clamped value becomes curWeek.
            int currentItem = (int) PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks();
            currentItem = currentItem < 0 ? 0 : currentItem;
            mWeekPager.setCurrentItem(currentItem);
            curWeek = (int)currentItem;
        }
        // Records the page just chosen and the current time, which starts a new restore window.
        initPagerIndication();

        if (!PregnantApp.getAppInstance().needLargePregnantScreen()) {
            // The normal layout sizes the pager from its first page, because the pager does not
            // wrap its content height by itself.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mWeekPager.measure(widthMeasureSpec, heightMeasureSpec);

            mWeekPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the height fix runs only on the first
                    // global layout after this refresh.
                    mWeekPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Only the first child is measured, so every page gets the height of whichever
                    // page was laid out first.
                    View view = mWeekPager.getChildAt(0);
                    view.measure(widthMeasureSpec, heightMeasureSpec);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The pager's layout params are replaced with full-width LinearLayout params
                    // whose height is the measured child height.
                    params.height = view.getMeasuredHeight();
                    mWeekPager.setLayoutParams(params);
                }
            });
        }
    }

    private void initPagerIndication() {
        // Called at init and on every scroll-state change, so curPosition and timeStap always hold
        // the latest page and the time it was last touched.
        curPosition = mWeekPager.getCurrentItem();
        timeStap = System.currentTimeMillis();
    }

    private void pagerIsScholling() {
    }

    private ViewPager.OnPageChangeListener mWeekPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll-state changes stand in for page selection here: each start, settle or idle
            // transition refreshes the restore record.
            initPagerIndication();
        }
    };

    private class WeekPagerAdapter extends FragmentStatePagerAdapter {
        public WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from WeekKnowledge for category 0, so one page exists per week
            // that has knowledge data.
            return WeekKnowledge.getCount(0);
        }

        @Override
        public Fragment getItem(int position) {
            // Before each new page is returned, a transaction on the child manager removes any
            // fragment tagged "position", with a fade transition, and commits allowing state loss
            // so it does not throw after state is saved.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (getChildFragmentManager().findFragmentByTag("position") == null) {
                getChildFragmentManager().findFragmentByTag("");
            }
            if (getChildFragmentManager().findFragmentByTag("position") != null) {
                transaction.remove(getChildFragmentManager().findFragmentByTag("position"));
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                       .commitAllowingStateLoss();

            // The page receives the pager directly, so its arrow buttons can move it without
            // looking up the parent.
            return WeekPagerFragment.newInstance(mWeekPager, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page count as stale, so notifyDataSetChanged
            // destroys and recreates all of them.
            return POSITION_NONE;
        }
    }

    /**
     * One page of the week pager. The week index is zero-based in position and week, and data
     * lookups use week+1.
     */
    public static class WeekPagerFragment extends Fragment {

        // the view of the fragment
        View view;

        // the current week number of the fragment
        int week;
        //the position of the fragment
        int position;

        // the know of the week
        WeekKnowledge know;

        // the top panel
        LinearLayout main_panel;

        // the baby's icon
        ImageView baby_icon;
        // the baby's week
        TextView baby_week;
        // the baby's time
        TextView baby_time;
        // the week title
        TextView baby_week_title;
        // the week description
        TextView baby_desc;

        // the button of week focus
        LinearLayout btn_week_focus;
        // the button of body change
        LinearLayout btn_body_change;
        // the button of nurtrition
        LinearLayout btn_nurtrition;
        // the button of antenatal tip
        LinearLayout btn_antenatal_tip;

        // the button of leftArrow
        ImageView leftArrow;
        // the button of rightArrow
        ImageView rightArrow;

        LinearLayout sub_top_panel;

        // view pager
        ContentViewPager viewPager;

        /**
         * Puts the index into the arguments so it survives recreation. week and know are also set
         * here, and onCreate sets them again from the arguments.
         */
        public static WeekPagerFragment newInstance(ContentViewPager pager, int position) {
            WeekPagerFragment fragment = new WeekPagerFragment(pager);
            Bundle args = new Bundle();
            fragment.week = position;
            args.putInt("position", position);

            fragment.setArguments(args);
            fragment.know = WeekKnowledge.getKnow(0, position + 1);

            return fragment;
        }

        /**
         * Used when the system recreates the fragment. viewPager then stays null until
         * onCreateView recovers it from the parent.
         */
        public WeekPagerFragment() {
        }

        public WeekPagerFragment(ContentViewPager candyPager) {
            viewPager = candyPager;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to index 1, which is week 2 in the data
            // lookups.
            position = getArguments() != null ? getArguments().getInt("position") : 1;
            week = position;
            know = WeekKnowledge.getKnow(0, position + 1);
            // Clearing the cached view means a newly created fragment always inflates; only later
            // onCreateView calls on the same instance reuse it.
            view = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            PregnantWeekHolder holder = PregnantApp.getAppInstance().getPregnantWeekHolder();
            // Fallback for recreated pages built without the pager constructor, so the arrow
            // clicks still have a pager to move.
            if (viewPager == null && getParentFragment() instanceof MainPregnantFragment) {
                viewPager = ((MainPregnantFragment) getParentFragment()).mWeekPager;
            }
            // Views and listeners are wired only on first inflation, while the text and image
            // below are refreshed on every call.
            if (view == null) {
                view = inflater.inflate(R.layout.weekflow_pregnant, container, false);
                main_panel = (LinearLayout) view.findViewById(R.id.main_panel);
                baby_icon = (ImageView) view.findViewById(R.id.baby_icon);
                baby_week_title = (TextView) view.findViewById(R.id.baby_week_title);
                baby_desc = (TextView) view.findViewById(R.id.baby_desc);
                baby_week = (TextView) view.findViewById(R.id.baby_week);
                baby_time = (TextView) view.findViewById(R.id.baby_time);
                btn_week_focus = (LinearLayout) view.findViewById(R.id.btn_week_focus);
                btn_body_change = (LinearLayout) view.findViewById(R.id.btn_body_change);
                btn_nurtrition = (LinearLayout) view.findViewById(R.id.btn_nurtrition);
                btn_antenatal_tip = (LinearLayout) view.findViewById(R.id.btn_antenatal_tip);
                leftArrow = (ImageView) view.findViewById(R.id.right_arrow);
                rightArrow = (ImageView) view.findViewById(R.id.left_arrow);
                btn_week_focus.setOnClickListener(mOnWeekflowClickListener);
                btn_body_change.setOnClickListener(mOnWeekflowClickListener);
                btn_nurtrition.setOnClickListener(mOnWeekflowClickListener);
                btn_antenatal_tip.setOnClickListener(mOnWeekflowClickListener);
                leftArrow.setOnClickListener(mOnWeekflowClickListener);
                rightArrow.setOnClickListener(mOnWeekflowClickListener);

                sub_top_panel = (LinearLayout) view.findViewById(R.id.sub_top_panel);
                initChanelLayout(view);
            }

            // Summary lookups are one-based, so page 0 reads week 1. A null summary leaves the
            // title and description unchanged.
            WeekSummary summary = WeekSummary.getWeekSummary(week + 1);
            MyWeek cur = holder.getPregnantWeek(position);
            if (summary != null) {
                baby_week_title.setText(summary.getTitle());
                baby_desc.setText(summary.getBabySimpleDesc(context));
            }
            // The description colour is set even when no summary was found.
            baby_desc.setTextColor(context.getResources().getColor(R.color.gray_normal_text));

            // While loading or on failure the placeholder picture is shown; images are cached in
            // memory and on disk and decoded as RGB_565 to halve per-pixel memory compared with
            // ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_pic_none)
                    .showImageOnFail(R.drawable.default_pic_none).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            baby_icon.setOnClickListener(mOnWeekflowClickListener);
            // Example: page 0 loads assets thumbnil/1.png through the image loader's assets
            // scheme.
            String uri = ImageDownloader.Scheme.ASSETS.wrap("thumbnil/" + ((week + 1) + ".png"));
            ImageLoader.getInstance().displayImage(uri, baby_icon, options);

            // The page matching the current elapsed-week count gets the current-week suffix after
            // its one-based week label.
            if (PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedWeeks() == week) {
                baby_week.setText(context.getString(R.string.week_simple_index, week + 1) + getString(R.string.cur_week));
            } else {
                baby_week.setText(context.getString(R.string.week_simple_index, week + 1));
            }
            // The date range comes from the holder's week at the same zero-based position and
            // shows its start and end date strings.
            baby_time.setText(context.getString(R.string.week_time_stay, cur.getStart().getDateStr(), cur.getEnd().getDateStr()));
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Shared by the arrows, the four topic buttons, the baby image and the nine channel
         * buttons, and branches on view id.
         */
        private View.OnClickListener mOnWeekflowClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Relies on the outer static mContext holding a MyActivity, so it is valid only
                // while the main fragment is alive.
                MyActivity activity = (MyActivity)mContext;
                switch (v.getId()) {
                    case R.id.left_arrow:
                        // The arrows move the shared pager one page back or forward; ViewPager
                        // clamps values past either end.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        break;
                    case R.id.right_arrow:
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        break;
                    case R.id.btn_week_focus:
                        // The four topic buttons pass types 0 to 3 to this week's knowledge entry.
                        openWeekInfo(0);
                        break;
                    case R.id.btn_body_change:
                        WeekPagerFragment.this.openWeekInfo(1);
                        break;
                    case R.id.btn_nurtrition:
                        WeekPagerFragment.this.openWeekInfo(2);
                        break;
                    case R.id.btn_antenatal_tip:
                        WeekPagerFragment.this.openWeekInfo(3);
                        break;
                    case R.id.baby_icon:
                        // The picture screen gets the one-based week number.
                        activity.launchActivity(mContext, PictureActivity.createBabyIntent(position + 1, 0));
                        break;
                    case R.id.mainbtn_1_1:
                        activity.launchActivity(LessonsActivity.createIntent(LessonsActivity.open));
                        break;
                    case R.id.mainbtn_1_2: {
                        // The new-reply badge is hidden before the ask screen opens, but no app
                        // flag is cleared for it.
                        TextView newMessage = (TextView) view.findViewById(R.id.notify_new_reply);
                        newMessage.setVisibility(View.GONE);

                        activity.launchActivity(AskMainActivity.createIntent(0));
                        break;
                    }
                    case R.id.mainbtn_1_3:
                        Resource.openChannel(mContext, 102);
                        break;
                    case R.id.mainbtn_2_1:
                        activity.launchActivity(ToolsActivity.createIntent());
                        break;
                    case R.id.mainbtn_2_2:
                        activity.launchActivity(KeySelectActivity.createIntent(KeySelectActivity.srcPregnant));
                        break;
                    case R.id.mainbtn_2_3:
                        activity.launchActivity(FoodMenuActivity.createIntent("PREGNANT"));
                        break;
                    case R.id.mainbtn_3_1:
                        activity.launchActivity(FrequentlyUsedResourceActivity.createIntent());
                        break;
                    case R.id.mainbtn_3_2:{
                        // The app flag is cleared here as well as hiding the badge, so later pages
                        // built by initChanelLayout also keep it hidden.
                        PregnantApp.getAppInstance().setNeedNotifyNewNotification(false);
                        TextView newNotification = (TextView) view.findViewById(R.id.notify_new_notification);
                        newNotification.setVisibility(View.GONE);
                        activity.launchActivity(PushMessageActivity.createIntent());
                        break;
                    }
                    case R.id.mainbtn_3_3:
                        activity.launchActivity(new Intent(TaobaoWebViewerActivity.createIntent("http://ai.m.taobao.com?pid=YOUR_ALIMAMA_PID")));
                        break;
                }
            }

        };

        /**
         * Wires the nine channel buttons to the shared listener and sets both badges from app-wide
         * flags. It runs once, when the page view is first inflated.
         */
        private void initChanelLayout(View view) {
            LinearLayout headmasterLayout = (LinearLayout) view.findViewById(R.id.mainbtn_1_1);
            headmasterLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout askLayout = (LinearLayout) view.findViewById(R.id.mainbtn_1_2);
            askLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout storeLayout = (LinearLayout) view.findViewById(R.id.mainbtn_1_3);
            storeLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout toolsLayout = (LinearLayout) view.findViewById(R.id.mainbtn_2_1);
            toolsLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout keyselectLayout = (LinearLayout) view.findViewById(R.id.mainbtn_2_2);
            keyselectLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout foodmenuLayout = (LinearLayout) view.findViewById(R.id.mainbtn_2_3);
            foodmenuLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout usefulresLayout = (LinearLayout) view.findViewById(R.id.mainbtn_3_1);
            usefulresLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout messageLayout = (LinearLayout) view.findViewById(R.id.mainbtn_3_2);
            messageLayout.setOnClickListener(mOnWeekflowClickListener);

            LinearLayout tbLayout = (LinearLayout) view.findViewById(R.id.mainbtn_3_3);
            tbLayout.setOnClickListener(mOnWeekflowClickListener);

            TextView notifyNewMessage = (TextView) view.findViewById(R.id.notify_new_reply);
            // Badges are read only here, so a flag that changes later shows up only after the page
            // is inflated again.
            boolean needAskNewReply = PregnantApp.getAppInstance().needNotifyNewAskReply();
            if (needAskNewReply) {
                notifyNewMessage.setVisibility(View.VISIBLE);
            } else {
                notifyNewMessage.setVisibility(View.GONE);
            }
            TextView newNotification = (TextView) view.findViewById(R.id.notify_new_notification);
            boolean needNewNotification = PregnantApp.getAppInstance().needNotifyNewNotification();
            if (needNewNotification) {
                newNotification.setVisibility(View.VISIBLE);
            } else {
                newNotification.setVisibility(View.GONE);
            }
        }

        private void openWeekInfo(int type) {
            // know is looked up from the week index and must be non-null here.
            know.open(type);
        }
    }

    /**
     * Caches the row's icon, title, detail and divider so binding does no view lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView title;
        TextView detail;
        View divider;
        public MyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            icon = (ImageView) root.findViewById(R.id.icon);
            title = (TextView) root.findViewById(R.id.title);
            detail = (TextView) root.findViewById(R.id.detail);
            divider = (View) root.findViewById(R.id.divider);
        }
    }

    /**
     * A row holds either an intent or a callback: the intent constructor leaves callback null, and
     * the callback constructor leaves intent null.
     */
    static class ListItems {
        int icon;
        String title;
        String detail;
        Intent intent;
        Callback callback = null;
        ListItems(int icon, String title, String detail, Intent intent) {
            this.icon = icon; this.title = title; this.detail = detail;
            this.intent = intent;
        }

        ListItems(int icon, String title, String detail, Callback callback) {
            this.icon = icon; this.title = title; this.detail = detail;
            this.callback = callback;
        }
    }

    /**
     * A row action run instead of starting an activity.
     */
    interface Callback {
        void action();
    }

    /**
     * Shows a fixed set of shortcut rows. Its length, not any outside data, sets the item count.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * Built as a field initializer, so each intent, including the story intent's day index
         * (elapsed days + 1), is computed once when the adapter is created and keeps that value.
         */
        ListItems listItems[] =  {
                new ListItems(R.drawable.ic_public_classes, "孕期公开课", "怀孕了是不是很慌乱？孕妈公开必修课，快来这里学习吧。", LessonsActivity.createIntent(LessonsActivity.open)),
                new ListItems(R.drawable.ic_story, "孕妈故事", "我是孕妈，我来讲讲我的故事。", new Callback() {
                    @Override
                    public void action() {
                        // Reads the static mContext at click time, not at construction.
                        Resource.openChannel(mContext, 102);
                    }
                }),
                new ListItems(R.drawable.ic_classes, "孕期大学堂", "疑惑多多，百万孕都这里学习，您也来吧。", LessonsActivity.createIntent(LessonsActivity.lesson)),
                new ListItems(R.drawable.ic_foetal_story, "胎教故事", "每天一个故事，让宝宝更聪明。",
                             WebViewPagerActivity.createIntent(101,
                                                    (int)PregnantApp.getAppInstance().getPregnantWeekHolder().getPregnantDateHelper().getPregnantedDays() + 1)),
                new ListItems(R.drawable.ic_food, "孕期食谱", "如何吃才能只长胎不长肉肉，快来这里找找！",  FoodMenuActivity.createIntent("PREGNANT")),
                new ListItems(R.drawable.ic_resources, "常用资源", "B超看不懂了，怎么办？我来帮您。", FrequentlyUsedResourceActivity.createIntent())
        };
        private final LayoutInflater mInflater;
        private Context ctx;

        public RecyclerViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            ctx = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching, since the RecyclerView attaches them itself.
            View root = mInflater.inflate(R.layout.list_item_main, parent, false);
            return new MyViewHolder(root);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.icon.setImageResource(getDefaultIconId(position));
            holder.title.setText(listItems[position].title);
            holder.detail.setText(listItems[position].detail);

            // The first row hides its divider and every other row shows it. Both branches are set
            // because holders are recycled.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The intent and callback are copied into finals so the click listener created for
            // this binding keeps this row's action.
            final Intent action = listItems[position].intent;
            final Callback callback = listItems[position].callback;
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A callback takes precedence over the intent. Intents start from the
                    // adapter's context, which came from requireContext.
                    if (callback != null) {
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
         * Returns the drawable stored for the row; position must be within the array bounds.
         */
        private int getDefaultIconId(int position) {
            return listItems[position].icon;
        }
    }
}
