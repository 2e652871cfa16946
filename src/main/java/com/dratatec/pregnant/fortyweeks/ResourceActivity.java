/*
 * Builds a two-page swipeable screen of resource links. The first page, made by buildResourcePage
 * and addSection, lists fetus documents, development charts, the chart tool and every
 * ResourceEntry; the second is a hand-built grid of recipe topics. Each link is a TextView tagged
 * with a ResourceItem, and the shared itemClickListener reads that tag to choose what to launch.
 * initSettings fills pages before creating PagePagerAdapter, then selects the page whose type
 * matches the "page" extra, and pageChangeListener keeps the "n/total" text and title in step with
 * the selected page.
 */
package com.dratatec.pregnant.fortyweeks;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import data.Navigator;
import data.ResourceEntry;

import java.util.ArrayList;
import java.util.Iterator;

import ui.base.BaseSherlockFragmentActivity;

public class ResourceActivity extends BaseSherlockFragmentActivity {

    private static final String TAG = ResourceActivity.class.getSimpleName();

    /**
     * Click target carried as a view tag. itemClickListener checks entry first, then a non-empty
     * action, then intent, and only then id, so each constructor fills just the field that should
     * decide the click. action starts as "" so items built without an action fall through the
     * listener's length() test.
     */
    private final class ResourceItem {
        String action = "";
        int id;
        Intent intent;
        ResourceEntry entry;
        String title;

        /**
         * Document link: action stays "" and entry and intent stay null, so a click goes to
         * Navigator.openDoc with this id.
         */
        ResourceItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Action link: a click starts new Intent(action); the id of -1 is not read on that path.
         */
        ResourceItem(String action, String title) {
            this.action = action;
            this.id = -1;
            this.title = title;
        }

        /**
         * Stored-intent link: action stays "" and id stays 0, so a click launches this intent as
         * it is.
         */
        ResourceItem(Intent intent, String title) {
            this.title = title;
            this.intent = intent;
        }

        /**
         * Untitled link used by the recipe grid, which sets the cell text itself; with the ""
         * action the callers pass, a click reaches Navigator.openDoc(id).
         */
        ResourceItem(String action, int id) {
            this.id = id;
            this.action = action;
            title = "";
        }

        /**
         * Entry link: entry is tested first on click, so it decides the click over every other
         * field; the title is copied from the entry once, here.
         */
        ResourceItem(ResourceEntry entry) {
            this.id = -1;
            this.entry = entry;
            this.title = entry.getTitle();
        }
    }

    /**
     * One pager page: its pre-built view, the title shown when it is selected, and a type that
     * findPage matches against the "page" extra (1 for the common page, 2 for recipes).
     */
    final class ResourcePage {
        String title = "";
        View view;
        int type;
    }

    /**
     * Serves the pre-built views in pages by position; views are added to and removed from the
     * ViewPager but never rebuilt, so pages must be filled before setAdapter is called.
     */
    private final class PagePagerAdapter extends PagerAdapter {
        public PagePagerAdapter() {}

        @Override
        public final void destroyItem(View container, int position, Object object) {
            object = (ResourcePage) pages.get(position);
            ((ViewPager) container).removeView(((ResourcePage) object).view);
        }
        
        @Override
        public final Object instantiateItem(View container, int position) {
            ResourcePage page = (ResourcePage) pages.get(position);
            ((ViewPager) container).addView(((ResourcePage) page).view);
            // The view itself is returned as the page key, which is what isViewFromObject compares
            // against.
            return ((ResourcePage) page).view;
        }
        
        @Override
        public final int getCount() {
            return pages.size();
        }
        
        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private PagePagerAdapter adapter;
    private TextView pageIndexText;
    private ViewPager pager;

    ArrayList<ResourcePage> pages = new ArrayList<ResourcePage>();

    /**
     * Type of the page to show first, read from the "page" extra; 1 selects the common-resources
     * page.
     */
    private int initialPage = 1;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            ResourcePage page = pages.get(position);
            // Shows a 1-based position over the page count, e.g. position 1 of two pages gives
            // "2/2".
            pageIndexText.setText(new StringBuilder().append(position + 1).append("/").append(pages.size()).toString());
            updateTitle(page.title);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean initSettings(Bundle bundle) {
        Log.d(TAG, "onCreate()");
        setTheme(AppGlobals.getThemeId());

        IntentFilter filter = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
        if (super.initSettings(bundle)) {
            final Intent it = getIntent();
            // Defaults to 1 when the extra is absent, so the common page opens first.
            initialPage = it.getIntExtra("page", 1);

            ResourcePage commonPage = null;
            commonPage = new ResourcePage();
            ResourcePage recipePage = null;
            commonPage = new ResourcePage();
            commonPage.view = buildResourcePage(); //获取全部内容
            commonPage.title = context.getString(R.string.top_title_common_resource);
            commonPage.type = 1;
            this.pages.add(commonPage);
            
            recipePage = new ResourcePage();
            // The recipe page is laid out inline: a title row with three rows of three topic
            // cells, then a second title row with four rows, each cell tagged with a document id.
            View recipeView = LinearLayout.inflate(context, R.layout.knowwikipage, null);
            LinearLayout wikiLayout = (LinearLayout) recipeView.findViewById(R.id.wikipage);

            //孕妇功能
            View vv = LinearLayout
                    .inflate(context, R.layout.knowwikipage_itemtitle, null);
            ((TextView) vv.findViewById(R.id.title))
                    .setText(context.getString(R.string.ds_shipu_function));
            wikiLayout.addView(vv);

            //row 1
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            TextView tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            TextView tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            TextView tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            // Recipe cells use the (action, id) constructor with an empty action, so a click opens
            // the document through Navigator.openDoc with the given id.
            tv1.setTag(new ResourceItem("", 60));
            tv1.setText(context.getString(R.string.ds_shipu_huanjiezaoyunfangying));
            tv1.setOnClickListener(itemClickListener);
            tv2.setTag(new ResourceItem("", 61));
            tv2.setText(context.getString(R.string.ds_shipu_kongzhixuetang));
            tv2.setOnClickListener(itemClickListener);
            tv3.setTag(new ResourceItem("", 63));
            tv3.setText(context.getString(R.string.ds_shipu_kongzhitizhong));
            tv3.setOnClickListener(itemClickListener);
            wikiLayout.addView(vv);

            //row2
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            tv1.setTag(new ResourceItem("", 64));
            tv1.setText(context.getString(R.string.ds_shipu_shimian));
            tv1.setOnClickListener(itemClickListener);
            tv2.setTag(new ResourceItem("", 65));
            tv2.setText(context.getString(R.string.ds_shipu_pingxue));
            tv2.setOnClickListener(itemClickListener);
            tv3.setTag(new ResourceItem("", 66));
            tv3.setText(context.getString(R.string.ds_shipu_buguai));
            tv3.setOnClickListener(itemClickListener);
            wikiLayout.addView(vv);

            //row3
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            tv1.setTag(new ResourceItem("", 67));
            tv1.setText(context.getString(R.string.ds_shipu_bianmi));
            tv1.setOnClickListener(itemClickListener);
            tv2.setTag(new ResourceItem("", 68));
            tv2.setText(context.getString(R.string.ds_shipu_zaocan));
            tv2.setOnClickListener(itemClickListener);
            tv3.setTag(new ResourceItem("", 69));
            tv3.setText(context.getString(R.string.ds_shipu_cuiru));
            tv3.setOnClickListener(itemClickListener);
            wikiLayout.addView(vv);

            //孕期食谱
            vv = LinearLayout.inflate(context,
                    R.layout.knowwikipage_itemtitle, null);
            ((TextView) vv.findViewById(R.id.title))
                    .setText(context.getString(R.string.ds_shipu_yunqi));
            wikiLayout.addView(vv);

            //row1
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            tv1.setTag(new ResourceItem("", 80));
            tv1.setText(context.getString(R.string.ds_shipu_yiyue));
            tv1.setOnClickListener(itemClickListener);
            tv2.setTag(new ResourceItem("", 81));
            tv2.setText(context.getString(R.string.ds_shipu_eryue));
            tv2.setOnClickListener(itemClickListener);
            tv3.setTag(new ResourceItem("", 82));
            tv3.setText(context.getString(R.string.ds_shipu_sanyue));
            tv3.setOnClickListener(itemClickListener);
            wikiLayout.addView(vv);

            //row2
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            tv1.setTag(new ResourceItem("", 83));
            tv1.setText(context.getString(R.string.ds_shipu_siyue));
            tv1.setOnClickListener(itemClickListener);
            tv2.setTag(new ResourceItem("", 84));
            tv2.setText(context.getString(R.string.ds_shipu_wuyue));
            tv2.setOnClickListener(itemClickListener);
            tv3.setTag(new ResourceItem("", 85));
            tv3.setText(context.getString(R.string.ds_shipu_liuyue));
            tv3.setOnClickListener(itemClickListener);
            wikiLayout.addView(vv);

            //row3
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            tv1.setTag(new ResourceItem("", 86));
            tv1.setText(context.getString(R.string.ds_shipu_qiyue));
            tv1.setOnClickListener(itemClickListener);
            tv2.setTag(new ResourceItem("", 87));
            tv2.setText(context.getString(R.string.ds_shipu_bayue));
            tv2.setOnClickListener(itemClickListener);
            tv3.setTag(new ResourceItem("", 88));
            tv3.setText(context.getString(R.string.ds_shipu_jiuyue));
            tv3.setOnClickListener(itemClickListener);
            wikiLayout.addView(vv);

            //row4
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
            tv1 = (TextView) vv.findViewById(R.id.item_text_0);
            tv2 = (TextView) vv.findViewById(R.id.item_text_1);
            tv3 = (TextView) vv.findViewById(R.id.item_text_2);
            tv1.setTag(new ResourceItem("", 89));
            tv1.setText(context.getString(R.string.ds_shipu_shiyue));
            tv1.setOnClickListener(itemClickListener);
            // The last row holds one topic; the other two cells are blanked and tagged but get no
            // click listener, so tapping them does nothing.
            tv2.setTag(new ResourceItem("", 84));
            tv2.setText("");
            tv3.setTag(new ResourceItem("", 85));
            tv3.setText("");
            wikiLayout.addView(vv);

            recipePage.view = recipeView;
            recipePage.title = (context.getString(R.string.top_title_yunqi_shipu));
            recipePage.type = 2;
            pages.add(recipePage);
            
            // Views are attached only after both pages exist, since the adapter serves pages by
            // position as soon as it is set.
            setContentView(R.layout.knowmain);
            pager = (ViewPager) findViewById(R.id.viewpage);
            pageIndexText = (TextView) findViewById(R.id.index);
            adapter = new PagePagerAdapter();
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(pageChangeListener);
            setHeaderTitle(context.getString(R.string.omenu_feedback));

            pageIndexText = (TextView) findViewById(R.id.index);

            // If no page has the requested type, findPage returns null and the pager stays on its
            // first page without the index text being set here; otherwise, e.g. for type 2, the
            // index becomes 1, the text "2/2", and the pager moves there.
            ResourcePage selectedPage = findPage(initialPage);
            if (selectedPage != null) {
                int index = this.pages.indexOf(selectedPage);
                pageIndexText.setText(new StringBuilder().append(index + 1).append("/").append(pages.size()).toString());
                updateTitle(((ResourcePage) selectedPage).title);
                pager.setCurrentItem(index);
            }
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first page whose type matches, or null when none does, which
     * includes an empty pages list.
     */
    private ResourcePage findPage(int type) {
        Iterator<ResourcePage> it = this.pages.iterator();
        ResourcePage page;
        do {
            if (!it.hasNext()) {
                page = null;
                break;
            }
            page = (ResourcePage) it.next();
        } while (((ResourcePage) page).type != type);
        return page;
    }

    // Adds an optional section title, then lays the items out two per row.
    private void addSection(String title, LinearLayout layout, ArrayList<ResourceItem> item) {
        View vv;
        TextView tv1;
        TextView tv2;
        // A null title adds no header row.
        if (title != null) {
            vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemtitle, null);
            ((TextView) vv.findViewById(R.id.title)).setText(title);
            layout.addView(vv);
        }

        View view = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
        int size = item.size();
        // Each pass takes two items, except a lone final one. For size 3: i=0 is below size-2=1,
        // so items 0 and 1 share a row and i moves to 2, which falls to the last branch and shows
        // item 2 alone. Size 2 goes straight to the i == size-2 branch, size 1 to the last branch,
        // and size 0 adds no rows.
        for (int i = 0; i < item.size(); ++i) {
            // Pairs item i with i+1; the extra ++i below, together with the loop's ++i, moves on
            // to the next pair.
            if (i < size - 2) {
                ResourceItem resourceItem = item.get(i);

                vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
                tv1 = (TextView) vv.findViewById(R.id.item_text_0);
                tv2 = (TextView) vv.findViewById(R.id.item_text_1);
                tv1.setTag(resourceItem);
                tv1.setText(((ResourceItem) resourceItem).title);
                tv1.setOnClickListener(itemClickListener);
                resourceItem = item.get(i + 1);
                tv2.setTag(resourceItem);
                tv2.setText(((ResourceItem) resourceItem).title);
                tv2.setOnClickListener(itemClickListener);
                layout.addView(vv);

                ++i;
            } else if (i == size - 2) {
                ResourceItem resourceItem = item.get(i);
                vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
                tv1 = (TextView) vv.findViewById(R.id.item_text_0);
                tv2 = (TextView) vv.findViewById(R.id.item_text_1);
                tv1.setTag(resourceItem);
                tv1.setText(((ResourceItem) resourceItem).title);
                tv1.setOnClickListener(itemClickListener);
                if (i + 1 >= size - 1) {
                	if (i +1 == size -1 ){
	                    resourceItem = item.get(i + 1);
	                    tv2.setTag(resourceItem);
	                    tv2.setText(((ResourceItem) resourceItem).title);
	                    tv2.setOnClickListener(itemClickListener);
                	}else {
	                    tv2.setText("");
                	}
                    layout.addView(vv);
                } else {
                    resourceItem = item.get(i + 1);
                    tv2.setTag(resourceItem);
                    tv2.setText(((ResourceItem) resourceItem).title);
                    tv2.setOnClickListener(itemClickListener);
                    layout.addView(vv);
               }
                ++i;
            } else if (i >= size - 2) {
                ResourceItem resourceItem = item.get(size - 1);

                vv = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
                tv1 = (TextView) vv.findViewById(R.id.item_text_0);
                tv2 = (TextView) vv.findViewById(R.id.item_text_1);
                tv1.setTag(resourceItem);
                tv1.setText(((ResourceItem) resourceItem).title);
                tv1.setOnClickListener(itemClickListener);
                if (i + 1 >= size - 1) {
                    tv2.setText("");
                    layout.addView(vv);
                } else {
                    resourceItem = item.get(i + 1);
                    tv2.setTag(resourceItem);
                    tv2.setText(((ResourceItem) resourceItem).title);
                    tv2.setOnClickListener(itemClickListener);
                    layout.addView(vv);
                }
                ++i;
            }
        }
    }

	/**
	 * Returns the knowwikipage layout filled with three sections, each passed to addSection as a
	 * fresh list: two documents opened by ids 102 and 103, two chart screens opened through
	 * PictureActivity intents, and the chart-tool action followed by one item per ResourceEntry.
	 */
	private View buildResourcePage() {
    	
        View layout = LinearLayout.inflate(context,
                R.layout.knowwikipage, null);
        final LinearLayout wikiRoot = (LinearLayout) layout
                .findViewById(R.id.wikipage);

        ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
        list.add(new ResourceItem(102, context.getString(R.string.ds_huaiyun_fetal_story_280)));
        list.add(new ResourceItem(103,
                context.getString(R.string.ds_huaiyun_fetal_class_daily_10)));
        addSection(context.getString(R.string.ds_common_res_fetus), wikiRoot, list);
        
        list = new ArrayList<ResourceItem>();
        list.add(new ResourceItem(PictureActivity.createIntent(1, 0), context.getString(R.string.top_title_taierfayu_chart_one)));
        list.add(new ResourceItem(PictureActivity.createIntent(1, 1), context.getString(R.string.top_title_taierfayu_chart_two)));
        addSection(context.getString(R.string.ds_common_res_taierfayu), wikiRoot, list);

    	list = new ArrayList<ResourceItem>();
    	list.add(new ResourceItem("com.dratatec.pregnant.fortyweek.TOOL.BCHAO.CHART", context.getString(R.string.tool_bchao_chart)));
        // Entries follow the chart action, so with n entries this section has n+1 items; when n is
        // even the last row holds a single item.
        for (ResourceEntry e : ResourceEntry.getAll(context)) {
        	list.add(new ResourceItem(e));
        }
    	addSection(context.getString(R.string.ds_common_res_pregnancy), wikiRoot, list);
    	
        return layout;
    }

    /**
     * Dispatches on the tapped view's ResourceItem in a fixed order. An entry opens
     * ResourceViewActivity at the index from ResourceEntry.indexOf, a non-empty action starts an
     * implicit Intent, a stored intent is launched as it is, and anything else goes to
     * Navigator.openDoc with id. Any view given this listener must carry a ResourceItem tag, as
     * the cast assumes.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ResourceItem item = (ResourceItem) view.getTag();

            if (item.entry != null) {
                launchActivity(context,
                		ResourceViewActivity.intentFor(ResourceEntry.indexOf(item.entry)));
            } else if (item.action.length() > 0) {
                launchActivity(context, new Intent(item.action));
            } else if (item.intent != null) {
                launchActivity(context, item.intent);
            } else {
                Navigator.openDoc(context,item.id);
            }
        }
    };
    
    private ArrayList<ResourceItem> rowItems = new ArrayList<ResourceItem>();
    
    /**
     * Has no cases, so every message reaches the default branch after the base handleMessage call.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);             
            int what = msg.what;
            switch (what) {
            default:
            	break;
            }
        }
    };
}
