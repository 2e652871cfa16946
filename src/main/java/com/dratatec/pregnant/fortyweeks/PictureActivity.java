/*
 * Shows a swipeable set of 40 weekly pictures, one page per week, starting at the week given in
 * the intent. createIntent stores the week and picture type as extras; initSettings clamps the
 * week to 1..40, attaches PagerAdapter2 and moves the pager to page week - 1. Each page is a
 * PageFragment that, when its view is created, fetches the WeekSource for its position, picks
 * picture 0 or 1 by pictureType and shows it with a one-based week caption. The page listener
 * keeps the "n/40" indicator in step with the selected page.
 */
package com.dratatec.pregnant.fortyweeks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import data.WeekSource;

import ui.base.BaseSherlockFragmentActivity;

/**
 * 孕周图片浏览
 */

public class PictureActivity extends BaseSherlockFragmentActivity {
    private static final String TAG = PictureActivity.class.getSimpleName();

    // 图片类型
    private int pictureType = 0;
    // 開始的周数
    private int startWeek;
    // 当前周数
    private int week = 1;
    // 全局的PagerAdapter
    private PagerAdapter2 adapter;
    // 页面
    private ViewPager pager;

    // 指示页
    private TextView indexView;

    // 加载提示
    private TextView loadingHint;

    // 加载中
    private ProgressBar loadingBar;

    // intent创建
    public static Intent createIntent(int week, int type) {
        Intent intent = new Intent("com.dratatec.pregnant.fortyweek.PICTURE");
        intent.putExtra("type", type);
        intent.putExtra("week", week);
        return intent;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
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
    public final boolean initSettings(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        // 设置正确的页数（防错）
        week = getIntent().getIntExtra("week", 1);
        // Out-of-range weeks fall back to 1, e.g. 0 or 41 both open the first page; the default of
        // 1 also covers a missing extra.
        if (week <= 0 || week > 40) {
            week = 1;
        }
        startWeek = week;

        pictureType = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.picture);
        getSupportFragmentManager().popBackStack();

        pager = (ViewPager) findViewById(R.id.viewpage);
        indexView = (TextView) findViewById(R.id.top_hint);
        loadingHint = (TextView) findViewById(R.id.loading_hint);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        adapter = new PagerAdapter2(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageListener);

        indexView = (TextView) findViewById(R.id.index);

        indexView.setText(week + "/40");
        loadingHint.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);

        // 设置正确的页数
        pager.setCurrentItem(week - 1);
        return true;
    }

    // Page滚动监听
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // The indicator is one-based: page 0 shows "1/40" and page 39 shows "40/40".
            indexView.setText((arg0 + 1) + "/40");
            indexView.setVisibility(View.VISIBLE);

            loadingHint.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.VISIBLE);

            // 设置图片及周size
            int week = pager.getCurrentItem();
            PageFragment myFragment = (PageFragment) adapter.getItem(week);
            myFragment.refresh(week);
            // 用于跟踪页面滚动状态
            Log.i(TAG, "onPageSelected:" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) { // 判断消息来源
            default:
                break;
            }
        }
    };

    /**
     * Supplies a newly built PageFragment for each requested page; the page count depends only on
     * pictureType.
     */
    private final class PagerAdapter2 extends FragmentStatePagerAdapter {
        public PagerAdapter2(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            if (pictureType == 0 || pictureType == 1) {
                return 40;
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("position") == null) {
                getSupportFragmentManager().findFragmentByTag("");
            }
            Fragment prev = getSupportFragmentManager().findFragmentByTag("position");
            if (prev != null) {
                ft.remove(prev);
            }
            // Before each new page fragment is built, any fragment tagged "position" is removed in
            // a committed fade transaction.
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            Fragment myFragment = new PageFragment(position);
            return myFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so
            // notifyDataSetChanged rebuilds all pages instead of keeping existing fragments.
            return POSITION_NONE;
        }

    }

    /**
     * Shows one week's picture and caption; position is the zero-based page index, also stored in
     * the arguments bundle under "position".
     */
    private final class PageFragment extends SherlockFragment {
        private TextView descView;
        private ImageView imageView;
        private View rootView;
        private int position = 0;

        public PageFragment(int position) {
            Bundle args = new Bundle();
            args.putInt("position", position);
            setArguments(args);

            this.position = position;
            Log.i(TAG, "Frag:MyPagerFragement:" + position);
        }

        /**
         * Reloads the picture and caption for a zero-based index into an existing view, and does
         * nothing until onCreateView has set rootView, imageView and descView.
         */
        public void refresh(int index) {
            Log.i(TAG, "Frag:refresh:" + index);
            if (rootView == null) {
                return;
            }
            if (imageView == null) {
                return;
            }
            if (descView == null) {
                return;
            }
            rootView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

            WeekSource source = app.getWeekStore().getWeek(index);

            Bitmap map = null;
            if (pictureType == 0) {
                map = source.getPicture(context, 0);
            }
            else if (pictureType == 1) {
                map = source.getPicture(context, 1);
            }

            imageView.setImageBitmap(map);
            // index is zero-based, so index + 1 gives the week number shown in the caption.
            String desc = context.getString(R.string.picture_baby_index, index + 1);
            descView.setText(desc);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "Frag:onCreate:" + position);
            // Clearing rootView here makes the next onCreateView inflate a new layout.
            rootView = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated once per fragment; later onCreateView calls reuse rootView
            // and only reload the picture and caption.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.picturepage, container, false);
                descView = (TextView) rootView.findViewById(R.id.desc);
                imageView = (ImageView) rootView.findViewById(R.id.image);
            }
            rootView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

            // Same lookup as refresh but by the constructor position; a pictureType outside 0 and
            // 1 leaves the bitmap null, which clears the image.
            WeekSource source = app.getWeekStore().getWeek(position);

            Bitmap map = null;
            if (pictureType == 0) {
                map = source.getPicture(context, 0);
            }
            else if (pictureType == 1) {
                map = source.getPicture(context, 1);
            }

            imageView.setImageBitmap(map);

            // The caption is one-based: position 0 is described as week 1.
            int dispIndex = position + 1;
            String desc = context.getString(R.string.picture_baby_index, dispIndex);
            descView.setText(desc);
            return rootView;
        }

    }
}
