/*
 * Shows daily reading for one chosen day. A sliding menu lists the days, and a two-page pager
 * holds the day's doc and its story. loadData reads cached titles, then fetches both docs for
 * currentDay on a background thread. That thread posts message 105 to handler, which runs
 * updatePages on the main thread to refresh the menu and header and bind the doc into the visible
 * page. Each page's web view posts the same message when its template finishes loading, so binding
 * happens only after that. The static currentDay and initialDay are shared by the activity, the
 * menu and the page fragments, and a second thread fills docs for the story page's related block.
 */
package com.dratatec.pregnant.fortyweeks;

import util.CacheFiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.a.a.b.a_2;
import com.umeng.analytics.MobclickAgent;

import data.Doc;
import data.DocCache;
import data.Navigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

import ui.DocWebPage;
import ui.base.BaseSlidingFragmentActivity;

public class DailyActivity extends BaseSlidingFragmentActivity {
    
    private static final String TAG = DailyActivity.class.getSimpleName();
    /**
     * Day passed in the launching intent. The today button returns to it, and updateHeader
     * compares it with currentDay to choose the header text.
     */
    private static int initialDay;
    /**
     * Days are 1-based. The field is static so the nested static fragments and the worker threads
     * all read the same day.
     */
    private static int currentDay = 1;
    /**
     * Read from the "page" extra and applied only when the activity is created without saved
     * state.
     */
    private int startPage = 0;
    /**
     * Holds the label used when the analytics event began, so onPause ends that same event.
     */
    private String focusLabel;
    
    /**
     * Caches a row's text views as the row's tag, so recycled rows skip the view lookups.
     */
    private static final class MenuItemHolder {
        TextView indexView;
        TextView titleView;
        TextView subtitleView;
    };

    /**
     * Side menu of day rows. Tapping a row or the today view sets currentDay and asks the activity
     * to reload.
     */
    public static class MenuFragment extends SherlockFragment {
        private ListView listView;
        private TextView todayView;
        private View rootView;
        private MenuAdapter adapter;

        /**
         * Creates the fragment with an "index" argument of 0.
         */
        public static MenuFragment newInstance() {
            MenuFragment f = new MenuFragment();

            Bundle bdl = new Bundle();
            bdl.putInt("index", 0);
            f.setArguments(bdl);

            return f;
        }
        
        /**
         * Does nothing until onCreateView has built the adapter. Otherwise it redraws the rows so
         * the highlight follows currentDay and scrolls to that row, for example day 45 to row 44.
         */
        public final void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                listView.setSelection(currentDay - 1);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // A null container means there is no parent to attach to, so no view is created.
            if (container == null) {
                return null;
            }
            
            // The root view and adapter are built once and kept, so a recreated view reuses them
            // and only the selection and listeners are applied again.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.dailymenu, container, false);
                listView = (ListView) rootView.findViewById(R.id.listview);
                todayView = (TextView) rootView.findViewById(R.id.today);
                adapter = new MenuAdapter(getActivity());
                listView.setAdapter(adapter);
            }
            
            // Rows are zero-based while days start at 1.
            listView.setSelection(currentDay - 1);
            listView.setOnItemClickListener(itemClickListener);
            todayView.setOnClickListener(todayClickListener);
            
            return rootView;
        }
        
        private View.OnClickListener todayClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Resets the viewed day to the day the screen was opened with before reloading.
                currentDay = initialDay;
                listView.setSelection(currentDay - 1);
                
                // Relies on the view's context being the DailyActivity itself.
                DailyActivity activity = (DailyActivity) v.getContext();
                if (activity != null) {
                    activity.loadData();
                    activity.c_().g();
                }
            }
        };
        
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView,
                    int position, long id) {
                // Row position p maps to day p + 1, so tapping row 9 selects day 10.
                currentDay = position + 1;
                listView.setSelection(position);

                DailyActivity activity = (DailyActivity) convertView.getContext();
                if (activity != null) {
                    activity.loadData();
                    activity.c_().g();
                }
            }
            
        };

        /**
         * Fixed list of 280 rows whose item and id are simply the row position.
         */
        private final class MenuAdapter extends BaseAdapter {

            Context context;

            private MenuAdapter(Context context) {
                this.context = context;
            }

            @Override
            public int getCount() {
                // Matches the size check on titles, so subtitles appear only when there is a title
                // for every row.
                return 280;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                MenuItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.dailymenuitem, null);
                    holder = new MenuItemHolder();
                    holder.indexView = (TextView) convertView
                            .findViewById(R.id.index);
                    holder.titleView = (TextView) convertView
                            .findViewById(R.id.title);
                    holder.subtitleView = (TextView) convertView
                            .findViewById(R.id.subtitle);
                    convertView.setTag(holder);
                } else {
                    holder = (MenuItemHolder) convertView.getTag();
                }
                
                // The current day's row is highlighted. Every other row is set back to the
                // selector, because a recycled row may still carry the highlight.
                if (position == currentDay - 1) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.LightSkyBlue));
                } else {
                    convertView.setBackgroundResource(R.drawable.mainbar_btn_selector);
                }

                // The row title is the 1-based day number.
                holder.titleView.setText(context.getString(
                        R.string.pregnant_day_index, position + 1));
                
                DailyActivity activity = (DailyActivity) context;
                // Subtitles are set only when the title list is complete. A null or empty title
                // hides the subtitle line.
                if (activity.titles.size() == 280) {
                    String subTitle = activity.titles.get(position);
                    if (subTitle != null) {
                        if (subTitle.length() > 0) {
                            holder.subtitleView.setText(subTitle);
                            holder.subtitleView.setVisibility(View.VISIBLE);
                        } else {
                            holder.subtitleView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.subtitleView.setVisibility(View.GONE);
                    }
                }

                return convertView;
            }

        };
    }
    
    private MenuFragment menuFragment;
    
    /**
     * Builds the launch intent with the action string, page 1 (the story page) and the start day.
     * initSettings reads these extras with defaults of day 1 and page 0.
     */
    public static Intent createIntent(int startDay) {
        Intent intent = new Intent("com.dratatec.pregnant.fortyweek.DAILY.MAIN");
        intent.putExtra("page", 1);
        intent.putExtra("day", startDay);
        return intent;
    }
    
    
    private DailyPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TextView indexView;
    private TextView loadingHint;
    private ProgressBar loadingBar;
    
    /**
     * Full doc list filled once by docsThread. The story page keeps only the entries whose main
     * index equals currentDay.
     */
    ArrayList<Doc> docs = new ArrayList<Doc>();
    /**
     * One title per day at index day - 1. titlesThread replaces the whole list rather than filling
     * it in place.
     */
    private ArrayList<String> titles = new ArrayList<String>();

    /**
     * Clears the target list and reads the titles cache file whole, decoding it as UTF-8. The a_2
     * reader walks its keys: "titles" values are appended in order, "ret" is kept, and "reason" is
     * read and dropped. A "ret" of FAIL in any case, or any IOException, leaves the list empty.
     */
    private static void loadTitles(ArrayList<String> titles) {
        
        FileInputStream fin = null;
        String ret = "";
        titles.clear();
        try {
            File cacheDir = CacheFiles.getCacheDir("dailyfoetustitles.cache");
            // 根据路径目录和文件名构造一个输入流
            fin = new FileInputStream(new File(cacheDir,
                    "dailyfoetustitles.cache"));
            byte[] buffer = new byte[fin.available()];

            fin.read(buffer);
            String jsonstr = EncodingUtils.getString(buffer, "UTF-8");

            fin.close();
            
            a_2 jr = new a_2(new StringReader(jsonstr));
            jr.c();

            while (jr.e())
            {
                String name = jr.f();
                if (name.equals("ret"))
                {
                    ret = jr.g();
                    Log.d(TAG, "" + ret);
                }
                else if (name.equals("titles"))
                {
                    for (jr.a(); jr.e();)
                    {
                        String title = jr.g();
                        titles.add(title);
                    }
                    jr.b();
                }
                
                else if (name.equals("reason"))
                {
                    jr.g();
                }
            }
            jr.d();
            jr.close();

            // ret starts empty, so a file with no "ret" key keeps its titles.
            if (ret.equalsIgnoreCase("FAIL"))
            {
                titles.clear();
            }

        } catch (IOException e) {
            e.printStackTrace();

            titles.clear();
            return;
        }
    }

    /**
     * Starts the "hy_dailyfocus" key-value event with the current day as both the "day" value and
     * the label.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        
        // The begin label is kept, so each pause ends the event its resume began, whatever day
        // is current then.
        HashMap e = new HashMap();
        e.put("day", "" + currentDay);
        focusLabel = "" + currentDay;
        MobclickAgent.onKVEventBegin(this.context, "hy_dailyfocus", e, focusLabel);
    }

    @Override
    protected void onPause() {
        super.onPause();

        HashMap e = new HashMap();
        e.put("day", "" + currentDay);
        MobclickAgent.onKVEventEnd(this.context, "hy_dailyfocus", focusLabel);
        
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false, with nothing set up, when the base class declines. The order matters: the
     * extras are read before the pager is built, and menuFragment must exist before loadData,
     * because handler later calls menuFragment.refresh.
     */
    @Override
    public final boolean initSettings(Bundle savedInstanceState) {
        setTheme(ThemeSettings.getTheme());
        if (!super.initSettings(savedInstanceState)) {
            return false;
        }
        
        // Both days start at the "day" extra, defaulting to 1.
        initialDay = currentDay = getIntent().getIntExtra("day", 1);
        startPage = getIntent().getIntExtra("page", 0);

        setContentView(R.layout.dailymain);
        
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.pr_ab_solid_light_holo));
        
        pager = (ViewPager) findViewById(R.id.viewpage);
        indexView = (TextView) findViewById(R.id.top_hint);        
        loadingHint = (TextView) findViewById(R.id.loading_hint);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        
        pagerAdapter = new DailyPagerAdapter(getSupportFragmentManager());        
        pager.setAdapter(pagerAdapter);
        
        pager.setOnPageChangeListener(pageChangeListener);
        
        getSupportActionBar().setCustomView(R.layout.header_daily);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true); // 设置ActionBar的图标是否可以点击
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        getSupportActionBar().setIcon(R.drawable.top_home_selector2);

        CharSequence bt = getSupportActionBar().getTitle();
        indexView = (TextView) findViewById(R.id.index);
        indexView.setText("1/2");

        // On a fresh start the menu fragment is added and the pager jumps to startPage. On restore
        // the fragment manager has already re-added the menu, so it is only looked up by its
        // container id.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            menuFragment = MenuFragment.newInstance();
            t.replace(R.id.menu_frame, menuFragment);
            t.commit();
            pager.setCurrentItem(startPage);
            
        } else {
            menuFragment = (MenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        
        loadData();
        
        // A doc fetch starts only when none is running and docs is still empty.
        if (docsThread == null && docs.size() <= 0) {
            docsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Doc> xdocs = new ArrayList<Doc>();

                    if (docs.size() <= 0) {
                        // Tries the cache for entry 103 first. If the cache is empty, it fetches
                        // the entry's source, saves it and reads the cache again. A null fetch
                        // result leaves xdocs empty.
                        DocCache cache = DocCache.get(103);
                        
                        if (cache == null) {
                            Navigator.DocEntry de = Navigator.getEntry(103);
                            String url = appState.fetchContent(de.getSource());
                            if (url != null) {
                                DocCache.save(de.getId(), url);
                                cache = DocCache.get(de.getId());
                            }
                        }
                        if (cache != null) {
                            xdocs = cache.getDocs();
                        }
                    }
                    // Publishes only a non-empty result while loaded is false. It posts 105 only
                    // when titlesThread is null, because a running titles thread will post 105
                    // itself when it finishes.
                    if (!loaded && xdocs.size() > 0) {
                        docs = xdocs;
                        if (titlesThread == null) {
                            handler.sendEmptyMessage(105);
                        }
                    }
                    // Clearing the reference lets a later initSettings start another fetch if docs
                    // is still empty.
                    docsThread = null;
                }
            });
            docsThread.start();
        }

        return true;
    }

    /**
     * Created on the main thread during activity construction, so every message 105 from the
     * worker threads or the page listener runs updatePages on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 105:
                    updatePages();
                    break;
                default:
                    break;
            }
        }
    };
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // arg0 is zero-based, so the second page shows "2/2". Each page change also rebinds
            // the shown page through updatePages.
            indexView.setText((arg0 + 1) + "/" + 2);
            
            updatePages();
            
            switch (arg0) {
                case 0:
                    c_().a(1);
                    break;
                default:
                    c_().a(0);
                    break;
            }
        }
        
    };
    
    /**
     * Changes the header only when all titles are loaded. Page 0 shows daily_focus for the opening
     * day, or daily_focus_index formatted with the day for any other day. Page 1 shows the story
     * label, "--" and that day's title, for example the title at index 29 for day 30.
     */
    private void updateHeader() {
        int p = pager.getCurrentItem();

        if (titles.size() == 280) {
            TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(
                    R.id.top_title);
            
            if (initialDay == currentDay) {
                if (p == 0) {
                    tv.setText(getString(R.string.daily_focus));
                }
                if (p == 1) {
                    tv.setText(getString(R.string.daily_focus_story) + "--"
                            + titles.get(currentDay - 1));
                }
            } else {
                if (p == 0) {
                    tv.setText(getString(R.string.daily_focus_index,
                            currentDay));
                }
                if (p == 1) {
                    tv.setText(getString(R.string.daily_focus_story) + "--"
                            + titles.get(currentDay - 1));
                }
            }
        }
    }
    
    
    /**
     * Written by titlesThread and read by updatePages. Page 0 shows firstDoc and page 1 shows
     * secondDoc, and a null means that fetch returned nothing.
     */
    private Doc firstDoc;
    private Doc secondDoc;
    
    /**
     * Puts the loading state back, removes itself as the hint's click listener and calls loadData
     * again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            loadingHint.setText(DailyActivity.this.context.getString(R.string.hint_getting_data));
            loadingHint.setOnClickListener(null);
            loadingHint.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            loadData();
        }
    };
    
    /**
     * Runs on the UI thread through handler. It refreshes the menu, clears the loading indicators
     * and updates the header, then either offers a retry or binds the visible page.
     */
    private void updatePages() {
        menuFragment.refresh();
        
        indexView.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        
        updateHeader();
        
        // If either doc is missing, the hint becomes a clickable retry prompt and the progress bar
        // stays hidden.
        if (firstDoc==null || secondDoc==null) {
            indexView.setVisibility(View.INVISIBLE);
            loadingHint.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            loadingHint.setText(this.context.getString(R.string.hint_retry_getting_data));
            loadingHint.setOnClickListener(retryListener);
        } else {
            pager.setVisibility(View.VISIBLE);
            loadingHint.setOnClickListener(null);
            
            int p = pager.getCurrentItem();
            // Returns the fragment the adapter already holds for p, so binding reaches the page
            // already shown rather than a new one.
            MyPagerFragement f = (MyPagerFragement)pagerAdapter.instantiateItem(pager, p);
            // Binds only after this fragment's web template has finished loading. If it has not,
            // loadingListener later sets loaded and posts 105, which runs this method again and
            // binds then.
            if (f.loaded) {
                if (initialDay == currentDay) {
                    if (p == 0) {
                        f.bindDoc(firstDoc);
                    }
                    if (p == 1) {
                        f.bindDoc(secondDoc);
                    }
                }
                else {
                    if (p == 0) {
                        f.bindDoc(firstDoc);
                    }
                    if (p == 1) {
                        f.bindDoc(secondDoc);
                    }
                }
            }
        }
    }
    
    /**
     * Loads titles synchronously from the cache if they are incomplete. If no titles thread is
     * running, it shows the loading state and starts one. A call made while that thread runs
     * changes nothing on screen.
     */
    private void loadData() {
        if (titles.size() != 280) {
            loadTitles(titles);
        }
        
        if (titlesThread == null) {
            pager.setVisibility(View.INVISIBLE);
            loadingHint.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            indexView.setVisibility(View.INVISIBLE);
            loadingHint.setText(this.context.getString(R.string.hint_getting_data));
            loadingHint.setOnClickListener(null);
            
            updateHeader();
            
            titlesThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Titles are read into a new list and then swapped in. The list the adapter
                    // sees is therefore either the old one or the new one, never half filled.
                    if (titles.size() != 280) {
                        // The cache is read again only when appState reports that the titles were
                        // refreshed.
                        if (appState.refreshTitles()) {
                            ArrayList<String> titleCopy = new ArrayList<String>();
                            loadTitles(titleCopy);
                            titles = titleCopy;
                        }                        
                    }

                    // currentDay is read here, when the thread runs, not when loadData was called.
                    firstDoc = appState.getDailyDoc(currentDay);
                    secondDoc = appState.getDailyStory(currentDay);
                    handler.sendEmptyMessage(105);
                    // Clearing the reference lets the next loadData start a new thread.
                    titlesThread = null;
                }});

            titlesThread.start();
        }
    }
    
    Thread docsThread = null;
    Thread titlesThread = null;
    boolean loaded = false;
    
    /**
     * One static listener serves every page fragment. Its context argument is the fragment
     * registered in onCreateView, which it marks loaded before posting 105 to that page's
     * activity.
     */
    private static DocWebPage.LoadingListener loadingListener = new DocWebPage.LoadingListener(){

        @Override
        public void onLoadingFinished(DocWebPage docPage, String url, Object context) {
            Message msg = new Message();
            msg.what = 105;
            msg.obj = context;
            ((MyPagerFragement)context).loaded = true;
            ((DailyActivity)docPage.getContext()).handler.sendMessage(msg);
        }
        
    };
    
    /**
     * Two pages, with fragments kept in pages and created on first request. For example,
     * getItem(1) with one stored page finds 1 > 0, so it creates a fragment and appends it.
     * POSITION_NONE makes the pager treat every item as changed when the adapter is notified.
     */
    private final class DailyPagerAdapter extends FragmentStatePagerAdapter {

        public DailyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            MyPagerFragement f;
            if (i > pages.size() - 1) {
                f = (MyPagerFragement) MyPagerFragement.newInstance(i);
                pages.add(f);
            } else {
                f = pages.get(i);
            }
            
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }
        
        @Override
        public int getItemPosition(Object object) {
          return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Page fragments in the order the adapter first requested them.
     */
    ArrayList<MyPagerFragement> pages = new ArrayList<MyPagerFragement>();
    /**
     * One page of the pager holding a DocWebPage that renders a fixed HTML template. Position 0
     * shows the daily doc with entries chosen by stage. Position 1 shows the story with fixed
     * entries and same-day related docs.
     */
    public static class MyPagerFragement extends SherlockFragment {
        private View rootView;
        private DocWebPage docPage;
        private boolean loaded = false;
        private int position = 0;
        
        ArrayList<Navigator.DocEntry> entries = new ArrayList<Navigator.DocEntry>();
        
        public static MyPagerFragement newInstance(int i) {
            MyPagerFragement fragment = new MyPagerFragement();

            Bundle args = new Bundle();
            args.putInt("position", i);
            fragment.setArguments(args);
            
            // Position is set on the field as well as in the arguments, and bindDoc reads the
            // field.
            fragment.position = i;
            
            // The story page's entries are fixed here, while page 0 rebuilds its entries on each
            // bind.
            if (i==1) {
                fragment.entries.add(Navigator.getEntry(12));
                fragment.entries.add(Navigator.getEntry(103));
            }

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            
            // The view is built once per instance, so the template loads once and the loading
            // listener is registered with this fragment as its context.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.dailypage, container,
                        false);
                
                docPage = (DocWebPage) rootView.findViewById(R.id.docpage);
                docPage.load("file:///android_asset/tpl/doc/html/3/template.html");
                docPage.setOnLoadingFinished(loadingListener, this);
            }
            return rootView;
        }
        
        /**
         * For page 0, entries are rebuilt from currentDay: up to 91, 92 to 196, 197 to 252, or
         * above 252. For example, day 200 gives entries 252, 40, 257 and 41. It then renders doc
         * from the top and refreshes the related block.
         */
        public void bindDoc(Doc doc) {
            
            if (position == 0) {
                entries.clear();
                if (currentDay <= 91) {
                    entries.add(Navigator.getEntry(250));
                    entries.add(Navigator.getEntry(13));
                    entries.add(Navigator.getEntry(14));
                } else if (currentDay > 91 && currentDay <= 196) {
                    entries.add(Navigator.getEntry(251));
                    entries.add(Navigator.getEntry(14));
                    entries.add(Navigator.getEntry(15));
                    
                } else if (currentDay > 196 && currentDay <= 252) {
                    entries.add(Navigator.getEntry(252));
                    entries.add(Navigator.getEntry(40));
                    entries.add(Navigator.getEntry(257));
                    entries.add(Navigator.getEntry(41));
                } else if (currentDay > 252) {
                    entries.add(Navigator.getEntry(42));
                    entries.add(Navigator.getEntry(253));
                    entries.add(Navigator.getEntry(257));
                    entries.add(Navigator.getEntry(254));
                }
            }
            
            docPage.goTop();
            docPage.refresh(doc);
            
            DailyActivity activity = (DailyActivity)this.getActivity();
            if (position==1) {
                ArrayList<Doc> relatedDocs = new ArrayList<Doc>();
                // Keeps the docs whose main index equals the viewed day. The list is empty if
                // docsThread has not filled docs yet.
                for (Doc d : activity.docs) {
                    if (d.getMainIndex() == currentDay) {
                        relatedDocs.add(d);
                    }
                }
                docPage.refreshRelatedBlock(entries, relatedDocs);
                
            } else {
            
                // Page 0's related block shows only its entries, with no related docs.
                docPage.refreshRelatedBlock(entries, null);  
            }
            
        }

        
    }
    
}
