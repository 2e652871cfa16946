/*
 * Pages horizontally through web content, one fragment per page, for a source type passed in the
 * launching Intent. Source types 100 and 101 give 280 daily pages. Each of their fragments loads a
 * day-focus URL built from the page index, a channel for that type, and user and app details. Any
 * other type gives a single page with an empty URL and an empty header title. The adapter gets the
 * page count and the fragments from NavigationHelper, and onGetFragmentItem tags each fragment
 * with its position. Subclasses react to page changes by overriding onPageChanged.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.fragment.WebViewPagerFragment;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.resource.ResourceChannel;

import java.util.ArrayList;

/**
 * 使用FragmentStatePagerAdapter写的fragment pager view 通用页
 *
 *
 */
public class WebViewPagerActivity extends MyActivity {
    public static final String ARG_SECTION_POSITION = "section_number";
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.WebViewPagerActivity";
    public static String OPEN_FRAGMENT = "openfragment";
    public static String SOURCE_TYPE = "sourcetype";

    /**
     * Builds the launch Intent by action; openFragment is the 1-based day to show first and is
     * read only for source types 100 and 101.
     */
    public static Intent createIntent(int sourceType, int openFragment) {
        Intent i = new Intent(LAUNCH_ACTION);
        i.putExtra(OPEN_FRAGMENT, openFragment);
        i.putExtra(SOURCE_TYPE, sourceType);
        return i;
    }

    private Context mContext;

    protected SectionsPagerAdapter mSectionsPagerAdapter;

    protected ViewPager mViewPager;

    protected PagerTitleStrip mPagerTitle;

    protected LinearLayout pagerTitleLayout;

    protected String[] titles;

    protected ArrayList<TextView> textViews = new ArrayList<TextView>();

    private int defaultIndex = 0;

    private int sourceType = -1;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.webviewpagernormal);
        EventTrackAgent.onEvent(mContext , "hy_webviewpager");

        // sourceType must be read first, since the default index, the title and the page count all
        // branch on it. A missing extra gives -1, which means a single page.
        sourceType = getIntent().getIntExtra(SOURCE_TYPE, -1);

        makeDefaultIndex();
        initHeader();
        // naviHelper must exist before the adapter is set, because both getCount and getItem go
        // through it.
        initNavi();
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float arg1,
                            int arg2) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        onPageChanged(position);
                    }
                });

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Set after the adapter so that the pager has pages to jump to; a defaultIndex of 0 is the
        // first page.
        mViewPager.setCurrentItem(defaultIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initHeader() {
        TextView titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getTitleStr());

        ImageView iv1 = (ImageView) findViewById(R.id.top_left);
        iv1.setImageResource(R.drawable.icon_back);
        iv1.setOnClickListener(mOnClickListener);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.top_left) {
                finish();
            }
        }
    };

    /* loading state default page */
    private void makeDefaultIndex() {
        // Converts the 1-based day in OPEN_FRAGMENT to a page index: day 5 opens page 4, while 0
        // or a missing extra stays on page 0. Negative values pass through unchanged.
        if ((sourceType == 100)
                || (sourceType == 101)) {
            int weeks = getIntent().getIntExtra(OPEN_FRAGMENT, 0);
            defaultIndex = weeks;
            if (weeks > 0) {
                --defaultIndex;
            }
        }
    }

    private String getTitleStr() {
        if (sourceType == 100)
            return getString(R.string.daily_focus);
        else if (sourceType == 101)
            return getString(R.string.daily_focus_story);
        else
            return "";
    }

    private String makeUrl(int pageNum){
        if ((sourceType == 100)
                || (sourceType == 101)) {
            // Pages are 0-based and days 1-based, so page 4 requests day 5, the same day that
            // makeDefaultIndex mapped to that page.
            int day = pageNum + 1;
            ResourceChannel channel  = Resource.getChannel(sourceType);
            String urlPath = Configuration.getScheme() +  RequestConst.API_DOC_DAYFOCUS;
            urlPath += "?source=PREGNANT&id=" + channel.id + "&name="
                    + channel.name + "&day=" + day + "&user_id="
                    + PregnantApp.getUser_2().user_id + "&app_id=pregnant&app_channel="
                    + PregnantApp.getChannel() + "&app_version="
                    + PregnantApp.getAppInstance().getVersionCode();

            return urlPath;
        }
        else {
            return "";
        }
    }

    private int getPagerCount(){
        if ((sourceType == 100)
                || (sourceType == 101)) {
            // one page per day of pregnancy
            return 280;
        }
        else {
            return 1;
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return onGetFragmentItem(position);
        }

        @Override
        public int getCount() {
            // The count comes from getPagerCount through the helper, so sourceType fixes it.
            return naviHelper.getItemCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /* navi goes here */
    public class NavigationHelper {
        public int getItemCount() {
            return getPagerCount();
        }

        /**
         * Creates a new fragment on each call. FragmentStatePagerAdapter keeps only pages near the
         * current one, so revisiting a page rebuilds its fragment and its URL.
         */
        public Fragment getFragment(int position) {
            String makedUrl = makeUrl(position);

            return  new WebViewPagerFragment(makedUrl);
        }
    }

    private void initNavi() {
        naviHelper = new NavigationHelper();
    }

    private NavigationHelper naviHelper ;

    @Override
    protected void onResume() {
        super.onResume();

    }

    public Fragment onGetFragmentItem(int position) {
        Fragment fragment = naviHelper.getFragment(position);
        // Added to the arguments the fragment holds, which a rebuilt fragment gets back.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();

        args.putInt(ARG_SECTION_POSITION, position);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Animated move to a page index; mViewPager exists only once onCreate has run.
     */
    public void smoothTo(int index){
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * No-op hook that the page listener calls with the newly selected index.
     */
    protected void onPageChanged (int pos) {
        return ;
    }

}
