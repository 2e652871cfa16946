/*
 * Shows search results for one keyword in two pages, docs and asks, that a ViewPager swipes
 * between. onCreate reads the keyword and source from the launch intent that createIntent builds.
 * It sets up the header and tab labels before the pager adapter, because the adapter reads
 * naviHelper as soon as it is built. Tab taps and page swipes both restyle the labels through
 * setNaviTitle, and a tab tap also moves the pager. NavigationHelper builds each page fragment on
 * demand from its title, passes it the keyword and source, and stores the page position in the
 * fragment's arguments.
 */
package com.zenvomex.pregnant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.fragment.SearchNativeAskFragment;
import com.zenvomex.pregnant.fragment.SearchNativeDocFragment;

import java.util.ArrayList;

public class KeySearchResultActivity extends MyActivity {
    private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.SEARCH.RESULT";
    private static final String SEARCH_KEYWORD = "keyword";
    private static final String SEARCH_SOURCE = "source";
    private String keyword;
    private String source;
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;
    private NavigationHelper naviHelper;
    protected PagerTitleStrip mPagerTitle;
    protected ArrayList<TextView> textViews = new ArrayList<TextView>();
    protected LinearLayout pagerTitleLayout;
    protected String[] titles;
    private MyReceiver mListener = null;
    private Context mContext;

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        keyword = intent.getStringExtra(SEARCH_KEYWORD);
        source = intent.getStringExtra(SEARCH_SOURCE);
        // This must be set before initNavi, because NavigationHelper's field initializers call
        // mContext.getString when it is constructed.
        mContext = this;

        setContentView(R.layout.key_search_result);
        EventTrackAgent.onEvent(mContext, "hy_search_result");
        initHeader();
        initNavi();

        TextView tx = (TextView) findViewById(R.id.key_hint);
        String hint = getString(R.string.search_key_hint, keyword);
        tx.setText(hint);
        // Highlights the docs label to match page 0, which setCurrentItem selects below.
        setNaviTitle(0);
        // Built after initNavi, because the adapter constructor calls naviHelper.getTitles() and
        // would fail on a null naviHelper.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Only onPageSelected does any work here; it keeps the label styling in step when the user
        // swipes.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            unregisterReceiver(mListener);
        }
    }

    private void initHeader() {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(getString(R.string.searched_results_title));

        ImageView backImg = (ImageView) findViewById(R.id.top_left);
        backImg.setImageResource(R.drawable.icon_back);
        backImg.setOnClickListener(mOnClickListener);
    }

    protected void onPageChanged(int position) {
        setNaviTitle(position);
    }

    private void initNavi() {
        naviHelper = new NavigationHelper();

        pagerTitleLayout = (LinearLayout) findViewById(R.id.pager_title);
        titles = naviHelper.getTitles();
        // The labels are added docs first, then asks, the same order as the titles array, so index
        // i in textViews is also page i. Clearing first stops a repeated call from doubling the
        // list.
        textViews.clear();
        TextView tv = ((TextView) pagerTitleLayout.findViewById(R.id.navi_docs));
        textViews.add(tv);
        tv = ((TextView) pagerTitleLayout.findViewById(R.id.navi_asks));
        textViews.add(tv);
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(mOnClickListener);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The adapter's getItem calls this to build a fragment, e.g. position 1 gives the title at
     * index 1 (asks), so it returns a SearchNativeAskFragment. Any existing arguments are kept,
     * and the position is added to them under ARG_SECTION_POSITION.
     */
    public Fragment onGetFragmentItem(int position) {
        String title = naviHelper.getTitle(position);
        Fragment fragment = naviHelper.getFragment(title);
        // Added to the arguments the fragment holds, which a rebuilt fragment gets back.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt(ARG_SECTION_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String ARG_SECTION_POSITION = "section_number";

    private class NavigationHelper {

        /**
         * These initializers run when the helper is constructed, so mContext must already be set.
         */
        public final String NAVI_ASKS = mContext.getString(R.string.searched_asks);
        public final String NAVI_DOCS = mContext.getString(R.string.searched_docs);
        /**
         * The array order sets the page order: 0 is docs, 1 is asks. getItemCount, getTitle and
         * the pager all rely on it.
         */
        private final String[] titles = {NAVI_DOCS, NAVI_ASKS};

        public String[] getTitles() {
            return titles;
        }

        public int getItemCount() {
            return titles.length;
        }

        public String getTitle(int position) {
            // There is no bounds check. Positions stay valid because the adapter's count is the
            // array length.
            return titles[position];
        }

        public Fragment getFragment(String title) {
            Fragment fragment = null;
            // Titles come from the same array that getTitle reads, so each one matches one of
            // these two branches.
            if (title.equals(naviHelper.NAVI_ASKS)) {
                fragment = SearchNativeAskFragment.getInstance(source, keyword);
            } else if (title.equals(naviHelper.NAVI_DOCS)) {
                fragment = SearchNativeDocFragment.getInstance(source, keyword);
            }

            if (fragment == null) {
                LogHelper.LogD("TestData", "fragment is null");
            }
            return fragment;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Assigns the same array to the outer titles field that initNavi already set, so
            // getPageTitle can index it.
            titles = naviHelper.getTitles();
        }

        @Override
        public Fragment getItem(int position) {
            return onGetFragmentItem(position);
        }

        @Override
        public int getCount() {
            // show items
            return naviHelper.getItemCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // show title
            return titles[position];
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped view is matched against the labels by position, and that index doubles as
            // the page index. The back icon is not in the list, so for it the loop does nothing
            // and the id check below runs instead.
            for (int i = 0; i < textViews.size(); i++) {
                if (v.equals(textViews.get(i))) {
                    setNaviTitle(i);
                    mViewPager.setCurrentItem(i);
                }
            }
            int id = v.getId();
            if (id == R.id.top_left) {
                finish();
            }
        }
    };

    public void smoothTo(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * The parameter is a tab index, not a view id. For example, setNaviTitle(1) makes the asks
     * label bold in the star colour and the docs label plain dimgray. The background colour is the
     * same in both cases.
     */
    public void setNaviTitle(int id) {
        for (int i = 0; i < textViews.size(); i++) {
            if (i == id) {
                textViews.get(i).setBackgroundColor(getResources().getColor(R.color.mainGray));
                textViews.get(i).setTextColor(getResources().getColor(R.color.grade_star_color));
                textViews.get(i).getPaint().setFakeBoldText(true);
            } else {
                textViews.get(i).setBackgroundColor(getResources().getColor(R.color.mainGray));
                textViews.get(i).setTextColor(getResources().getColor(R.color.dimgray));
                textViews.get(i).getPaint().setFakeBoldText(false);
            }
        }
    }

    public static Intent createIntent(String source, String keyword) {
        Intent intent = new Intent(LAUNCH_ACTION);
        // NEW_TASK lets this intent be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SEARCH_KEYWORD, keyword);
        intent.putExtra(SEARCH_SOURCE, source);
        return intent;
    }
}
