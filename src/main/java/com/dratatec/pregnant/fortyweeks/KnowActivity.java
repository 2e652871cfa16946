/*
 * Builds a two-page swipeable screen: the first page is a list of three-column rows of topic links
 * under two headings, and the second is a two-column list of lesson links built from schoolItems.
 * initSettings inflates both pages up front into Section objects held in the sections list, then
 * hands that list to SectionPagerAdapter, which adds and removes each prebuilt view as the
 * ViewPager asks. Every link carries an ItemTag, and the shared click listener either launches an
 * intent built from the tag's action or, when the action is empty, passes the tag's id to
 * Navigator.openItem. The page counter and title are refreshed on each page change, and once at
 * start for the page chosen by the "page" extra.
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

import java.util.ArrayList;

import ui.base.BaseSherlockFragmentActivity;

public class KnowActivity extends BaseSherlockFragmentActivity {
	private static final String logTag2 = KnowActivity.class.getSimpleName();

    /**
     * Section type codes that findSection matches against the "page" intent extra: 1 selects the
     * first page and 3 selects the lesson page, while any other value leaves the pager on its
     * default first item.
     */
    private static final byte TAB_HOME = 1;
    private static final byte TAB_LESSON = 3;

    private ViewPager pager;
    private TextView indexView;

    private SectionPagerAdapter pagerAdapter;

    /**
     * Pages in display order; the adapter, the page listener and findSection all index into this
     * list, and it is fully filled before the adapter is attached.
     */
    ArrayList<Section> sections = new ArrayList<Section>();

	/**
	 * Section type to open first, read from the "page" extra, with 1 (TAB_HOME) as the default.
	 */
	private int startPage = 1;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public final void onPageScrolled(
				int position,
				float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageSelected(int position) {
			// position is the list index, so it maps straight to sections; the counter shows it
			// one-based, so position 1 of 2 sections displays "2/2".
			Section section = sections.get(position);
			indexView.setText((position+1) + "/" + sections.size());
			updateTitle(section.title);
		}
	};

	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			default: break;
			}
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			// Each TextView that gets this listener has an ItemTag set just before it, so the cast
			// holds; blank cells get neither a tag nor this listener.
			ItemTag tag = (ItemTag) v.getTag();
			// A non-empty action wins over the id, but every tag built in this class has an empty
			// action: the first page passes "" and the school constructor sets "" itself. So
			// clicks here reach Navigator.openItem.
			if(tag.action.length() > 0) {
				Intent intent = new Intent(tag.action);
				launchActivity(context, intent);
			} else {
				Navigator.openItem(context, tag.id);
			}
		}};

		@Override
		protected void onResume() {
			Log.d(logTag2, "onResume()");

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
			Log.d(logTag2, "onCreate()");
			// The theme is set before super.initSettings and before any layout is inflated here,
			// so every view built below is created under it.
			setTheme(AppGlobals.getThemeId());

			new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");

			// If the base setup fails, no pages are built and false is passed back to the caller.
			if(!super.initSettings(savedInstanceState))
				return false;

			startPage = getIntent().getIntExtra("page", 1);

			Section section = null;

			new Section();

			// 百科
			section = new Section();
			
			// First page: the wikipage LinearLayout receives rows in order, namely a heading,
			// three rows of three links, a second heading, then one full row and one row with a
			// single link.
			View content = LinearLayout.inflate(context, R.layout.knowwikipage, null);
			LinearLayout page = (LinearLayout) content.findViewById(R.id.wikipage);
			
			{
				{
					// 标题
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemtitle, null);
					TextView title = (TextView) item.findViewById(R.id.title);
					title.setText(context.getString(R.string.knowledge_pregnancy));
					page.addView(item);
				}

				{
					// 内容1
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
					TextView text1 = (TextView) item.findViewById(R.id.item_text_0);
					TextView text2 = (TextView) item.findViewById(R.id.item_text_1);
					TextView text3 = (TextView) item.findViewById(R.id.item_text_2);
					
					ItemTag tag = null;
					
					// Each cell gets its own ItemTag holding the id that is passed to
					// Navigator.openItem on click. The ids here are not in display order (13, 12,
					// 14), so the id, not the cell position, decides what opens.
					tag = new ItemTag("", 13);
					text1.setTag(tag);
					text1.setText(context.getString(R.string.ds_pregnancy_taierfayu));
					text1.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 12);
					text2.setTag(tag);
					text2.setText(context.getString(R.string.ds_pregnancy_taijiao));
					text2.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 14);
					text3.setTag(tag);
					text3.setText(context.getString(R.string.ds_pregnancy_yingyang));
					text3.setOnClickListener(itemClickListener);
					
					page.addView(item);
				}
				
				{
					// 内容2
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
					TextView text1 = (TextView) item.findViewById(R.id.item_text_0);
					TextView text2 = (TextView) item.findViewById(R.id.item_text_1);
					TextView text3 = (TextView) item.findViewById(R.id.item_text_2);
					
					ItemTag tag = null;
					
					tag = new ItemTag("", 15);
					text1.setTag(tag);
					text1.setText(context.getString(R.string.ds_pregnancy_baojian));
					text1.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 16);
					text2.setTag(tag);
					text2.setText(context.getString(R.string.ds_pregnancy_jiancha));
					text2.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 17);
					text3.setTag(tag);
					text3.setText(context.getString(R.string.ds_pregnancy_xinli));
					text3.setOnClickListener(itemClickListener);
					
					page.addView(item);
				}
				
				{
					// 内容3
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
					TextView text1 = (TextView) item.findViewById(R.id.item_text_0);
					TextView text2 = (TextView) item.findViewById(R.id.item_text_1);
					TextView text3 = (TextView) item.findViewById(R.id.item_text_2);
					
					ItemTag tag = null;
					
					tag = new ItemTag("", 18);
					text1.setTag(tag);
					text1.setText(context.getString(R.string.ds_pregnancy_fashion));
					text1.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 19);
					text2.setTag(tag);
					text2.setText(context.getString(R.string.ds_pregnancy_jibing));
					text2.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 20);
					text3.setTag(tag);
					text3.setText(context.getString(R.string.ds_pregnancy_anquan));
					text3.setOnClickListener(itemClickListener);
					
					page.addView(item);
				}
				
				// 分娩知识
				{
					// 标题
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemtitle, null);
					TextView title = (TextView) item.findViewById(R.id.title);
					title.setText(context.getString(R.string.knowledge_fenmian));
					page.addView(item);
				}

				{
					// 内容1
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
					TextView text1 = (TextView) item.findViewById(R.id.item_text_0);
					TextView text2 = (TextView) item.findViewById(R.id.item_text_1);
					TextView text3 = (TextView) item.findViewById(R.id.item_text_2);
					
					ItemTag tag = null;
					
					// The ids again differ from the visual order: the middle cell carries 42 and
					// the right cell 41.
					tag = new ItemTag("", 40);
					text1.setTag(tag);
					text1.setText(context.getString(R.string.ds_fenmian_fangshi));
					text1.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 42);
					text2.setTag(tag);
					text2.setText(context.getString(R.string.ds_fenmian_daichang));
					text2.setOnClickListener(itemClickListener);
					
					tag = new ItemTag("", 41);
					text3.setTag(tag);
					text3.setText(context.getString(R.string.ds_fenmian_guocheng));
					text3.setOnClickListener(itemClickListener);
					
					page.addView(item);
				}
				
				{
					// 内容2
					View item = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow, null);
					TextView text1 = (TextView) item.findViewById(R.id.item_text_0);
					TextView text2 = (TextView) item.findViewById(R.id.item_text_1);
					TextView text3 = (TextView) item.findViewById(R.id.item_text_2);
					
					ItemTag tag = null;
					
					tag = new ItemTag("", 43);
					text1.setTag(tag);
					text1.setText(context.getString(R.string.ds_fenmian_muruweiyang));
					text1.setOnClickListener(itemClickListener);
					
					// This row has only one link; the other two cells are blanked and get no tag
					// or listener here.
					text2.setText("");
					text3.setText("");
					
					page.addView(item);
				}
			}

			// The finished first page is recorded with TAB_HOME, so the default startPage of 1
			// resolves to it.
			section.view = content;
			section.title = context.getString(R.string.top_title_yunqi_baike);
			section.type = TAB_HOME;
			sections.add(section);

			// 课堂
			section = new Section();

			{
				// createSchoolView also appends to schoolItems, so each call adds the seven lesson
				// items again; it runs once here.
				section.view = createSchoolView();
				section.title = context.getString(R.string.top_title_yunqi_lesson);
				section.type = TAB_LESSON;
				sections.add(section);
			}

			// The layout and adapter are set only after both sections exist, so the adapter's
			// first getCount already returns 2.
			setContentView(R.layout.knowmain);
			pager = (ViewPager) findViewById(R.id.viewpage);
			indexView = (TextView) findViewById(R.id.index);
			pagerAdapter = new SectionPagerAdapter();
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(pageChangeListener);
			setHeaderTitle(context.getString(R.string.omenu_feedback));

			indexView = (TextView) findViewById(R.id.index);
			// With startPage 1 this finds the first page at index 0, shows "1/2" and keeps the
			// pager on it. With page 3 it finds the lesson section at index 1, shows "2/2" and
			// moves the pager there.
			section = findSection(startPage);
			if(section != null) {
				int index = sections.indexOf(section);
				indexView.setText((index + 1) + "/" + sections.size());
				updateTitle(section.title);
				pager.setCurrentItem(index);
			}

			return true;
		}

		/**
		 * Linear scan that returns the first section whose type equals tab, or null when none
		 * matches; the caller skips the initial page setup on null.
		 */
		private Section findSection(int tab) {
			for(Section s : sections) {
				if(s.type == tab) {
					return s;
				}
			}
			return null;
		}
		/**
		 * 创建课堂
		 */
		private View createSchoolView() {
			// The lesson page reuses the same container layout as the first page, but fills it
			// with two-cell rows.
			View content = LinearLayout.inflate(context, R.layout.knowwikipage, null);
			LinearLayout page = (LinearLayout) content.findViewById(R.id.wikipage);

			// The order of this list is the display order, filled two per row, left cell first.
			schoolItems.add(new ItemTag(250, context.getString(R.string.ds_school_zaoqi)));
			schoolItems.add(new ItemTag(251, context.getString(R.string.ds_school_zhongqi)));
			schoolItems.add(new ItemTag(252, context.getString(R.string.ds_school_wanqi)));
			schoolItems.add(new ItemTag(253, context.getString(R.string.ds_school_eutocia)));
			schoolItems.add(new ItemTag(254, context.getString(R.string.ds_school_cesarean)));
			schoolItems.add(new ItemTag(255, context.getString(R.string.ds_school_yuezi)));
			schoolItems.add(new ItemTag(257, context.getString(R.string.ds_school_muru_weiyang)));

			{
				View row = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
			}

			int count = schoolItems.size();

			// two items per row; the last row may hold a single item
			for(int index = 0; index < schoolItems.size(); ) {
				// Trace with count 7: index 0, 2 and 4 are all below 5, so this branch adds rows
				// for items 0–1, 2–3 and 4–5. Index 6 then falls through to the last branch,
				// giving four rows in all.
				if(index < count - 2) {
					ItemTag tag0 = schoolItems.get(index);
					View row = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
					TextView text0 = (TextView) row.findViewById(R.id.item_text_0);
					TextView text1 = (TextView) row.findViewById(R.id.item_text_1);
					text0.setTag(tag0);
					text0.setText(tag0.title);
					text0.setOnClickListener(itemClickListener);

					ItemTag tag1 = schoolItems.get(index + 1);
					text1.setTag(tag1);
					text1.setText(tag1.title);
					text1.setOnClickListener(itemClickListener);

					page.addView(row);
					index += 2;
				} else if(index == count - 2) {
					ItemTag tag0 = schoolItems.get(index);
					View row = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
					TextView text0 = (TextView) row.findViewById(R.id.item_text_0);
					TextView text1 = (TextView) row.findViewById(R.id.item_text_1);
					text0.setTag(tag0);
					text0.setText(tag0.title);
					text0.setOnClickListener(itemClickListener);

					if(index + 1 >= count - 1) {
						if(index + 1 == count - 1) {
							ItemTag tag1 = schoolItems.get(index + 1);
							text1.setTag(tag1);
							text1.setText(tag1.title);
							text1.setOnClickListener(itemClickListener);
						} else {
							text1.setText("");
						}
						page.addView(row);
					} else {
						ItemTag tag1 = schoolItems.get(index + 1);
						text1.setTag(tag1);
						text1.setText(tag1.title);
						text1.setOnClickListener(itemClickListener);

						page.addView(row);
					}
					break;
				} else if(index >= count - 2) {
					index = count - 1;
					ItemTag tag0 = schoolItems.get(index);
					View row = LinearLayout.inflate(context, R.layout.knowwikipage_itemrow2, null);
					TextView text0 = (TextView) row.findViewById(R.id.item_text_0);
					TextView text1 = (TextView) row.findViewById(R.id.item_text_1);
					text0.setTag(tag0);
					text0.setText(tag0.title);
					text0.setOnClickListener(itemClickListener);

					if(index + 1 >= index) {
						text1.setText("");
						page.addView(row);
					} else {
						ItemTag tag1 = schoolItems.get(index + 1);
						text1.setTag(tag1);
						text1.setText(tag1.title);
						text1.setOnClickListener(itemClickListener);

						page.addView(row);
					}
					break;
				}
			}

			// The container becomes the lesson section's view; the cells keep references to the
			// ItemTags that are also held in schoolItems.
			return content;
		}

		/**
		 * 课堂数据
		 */
		private ArrayList<ItemTag> schoolItems = new ArrayList<ItemTag>();

		private ArrayList<ItemTag> spareItems = new ArrayList<ItemTag>();
		
		/**
		 * Payload stored as a view's tag. A non-empty action becomes an Intent action; otherwise
		 * id goes to Navigator.openItem. Only createSchoolView reads title, for cell text; the
		 * first page takes its text from string resources.
		 */
		private final class ItemTag {
			String action;
			int id;
			String title;
			
			/**
			 * Form used by the first page; title stays empty because the cell text is set
			 * separately.
			 */
			ItemTag (String action, int id) {
				this.action = action;
				this.id = id;
				this.title = "";
			}
			
			/**
			 * Form used for lesson items; action is forced to "" so their clicks always go by id.
			 */
			ItemTag (int id, String title) {
				this.action = "";
				this.id = id;
				this.title = title;
			}
		}

		/**
		 * 分类板块
		 */
		final class Section {
			/**
			 * Inflated once in initSettings and reused; the adapter adds and removes this same
			 * instance, so a page keeps its views when scrolled away and back.
			 */
			View view;
			String title = "";
			/**
			 * Holds one of the TAB_ codes and is compared by findSection.
			 */
			int type;
		}
		/**
		 * 页面适配器
		 */
		private final class SectionPagerAdapter extends PagerAdapter {

			public SectionPagerAdapter() {
			}

			@Override
			public final void destroyItem(
					View collection, int position, Object view) {
				// Removes the view held for this position rather than the passed object; the two
				// are the same because instantiateItem returns section.view.
				Section section = sections.get(position);
				((ViewPager) collection).removeView(section.view);
			}

			@Override
			public final Object instantiateItem(View collection, int position) {
				// Nothing is created here; the prebuilt view of the section at this position is
				// attached to the pager and doubles as the page key.
				Section section = sections.get(position);
				((ViewPager) collection).addView(section.view);
				return section.view;
			}

			@Override
			public final int getCount() {
				// Fixed at the two sections added in initSettings, since the list is never changed
				// afterwards.
				return sections.size();
			}

			@Override
			public final boolean isViewFromObject(View arg0, Object arg1) {
				// The identity check works because instantiateItem returns the page view itself as
				// the key object.
				return arg0 == arg1;
			}
		}
}
