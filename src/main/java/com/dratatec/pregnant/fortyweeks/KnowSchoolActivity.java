/*
 * Shows one category of documents as swipeable pages of tiles. initSettings resolves the category
 * from the "source" extra. It then either builds pages from a DocCache younger than a day or calls
 * loadData, which fetches JSON on a worker thread, saves it, reloads it through DocCache and hands
 * the docs to the UI thread for buildPages. buildPages makes five-slot pages for theme 2 and
 * three-slot pages through buildSmallPages otherwise, filling the shared pages list that
 * PageAdapter serves to the ViewPager. Tapping a tile marks its document read and opens
 * DocWebActivity, while load failures reach uiHandler, which turns the loading hint into a retry
 * button.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatec.image.ImageLoader;

import data.Doc;
import data.DocCache;
import data.DocReadState;
import data.Navigator;

import java.util.ArrayList;

import pregnant.PregnantApp;

import ui.base.BaseSherlockActivity;

public class KnowSchoolActivity extends BaseSherlockActivity
{

  private static final String TAG = KnowSchoolActivity.class.getSimpleName();
  /**
   * Builds the intent that opens this screen; the category id travels as the "source" extra, which
   * initSettings reads back.
   */
  public static Intent createIntent(int docTypeItem)
  {
    Intent it = new Intent("com.dratatec.pregnant.fortyweek.KNOW.SCHOOL");
    it.putExtra("source", docTypeItem);
    return it;
  }
  private Display display;
  private ViewPager viewPager;
  private PageAdapter pageAdapter;
  private DocCache docCache;
  private ProgressBar loadingBar;
  private TextView loadingHint;
  LinearLayout loadingView;
  private TextView topTitle;
  private TextView pageHint;
  /**
   * Category title from Navigator, shown in the top bar.
   */
  private String title = "";
  private View topEdge;



  /**
   * Documents shown, in display order; tile numbers and the titles passed on click use a doc's
   * position in this list plus one. Replaced as a whole by cached or freshly loaded docs before
   * buildPages runs.
   */
  private ArrayList<Doc> docs = new ArrayList<Doc>();

  private boolean hasData = false;
  /**
   * Only page selection matters here: it refreshes the "n/total" hint through updatePageIndicator.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    public final void onPageScrollStateChanged(int state)
    {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public final void onPageSelected(int position)
    {
      KnowSchoolActivity.this.updatePageIndicator(position);
    }
  };
  /**
   * Page views built by buildPages or buildSmallPages, one entry per ViewPager page in order;
   * PageAdapter reads it by position and never inflates views itself.
   */
  private ArrayList<PageHolder> pages = new ArrayList<PageHolder>();

  /**
   * Serves the prebuilt views in pages; each page's root view is both the child added to the pager
   * and the key object returned for it.
   */
  private final class PageAdapter extends PagerAdapter
  {

    private PageAdapter()
    {
    }

    /**
     * Detaches the page's root but leaves it in pages, so instantiateItem can add the same view
     * again later.
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
      PageHolder holder = pages.get(position);
      ((ViewPager) container).removeView(holder.root);
    }

    /**
     * Attaches the stored root for this position and returns that same view as the key, which
     * isViewFromObject then matches by identity.
     */
    @Override
    public Object instantiateItem(View container, int position)
    {
      PageHolder ph = pages.get(position);

      ((ViewPager) container).addView(ph.root);
      return ph.root;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }

    @Override
    public int getCount()
    {
      return pages.size();
    }

    /**
     * Reporting POSITION_NONE for every page makes each notifyDataSetChanged remove and re-add all
     * pages, so pages built after the adapter was set still appear.
     */
    @Override
    public int getItemPosition(Object object)
    {
      return POSITION_NONE;
    }
  }

  /**
   * Slots of one page: item0 to item4 hold tiles and line0 to line3 are separators. Three-slot
   * pages only look up item0 to item2 and line0 to line1, leaving the rest null.
   */
  private final class PageHolder
  {
    LinearLayout item0;

    LinearLayout item1;

    LinearLayout item2;

    LinearLayout item3;
    LinearLayout item4;
    View line0;
    View line1;
    View line2;
    View line3;
    View root;

    private PageHolder()
    {
    }
  }

  /**
   * Inflates one document tile. isBigContent shows the doc's image only when its URL is non-empty.
   * A positive bgColor is used as a background resource with white and light-gray text and
   * readItemClickListener; 0 keeps the default look with read or unread title colors and
   * itemClickListener.
   */
  private View createItemView(Doc doc, boolean isBigContent,
      int bgColor)
  {
    LinearLayout root = (LinearLayout) LinearLayout.inflate(
        context, R.layout.knowschoolitem, null);
    root.setClickable(true);
    TextView title = (TextView) root.findViewById(R.id.title);
    TextView desc = (TextView) root.findViewById(R.id.desc);
    TextView txtFrom = (TextView) root.findViewById(R.id.from);
    TextView txtRead = (TextView) root.findViewById(R.id.read);
    ImageView image = (ImageView) root.findViewById(R.id.image);
    String img = doc.getSelfUrl();
    if (isBigContent && img != null && img.length() > 0)
    {
      image.setVisibility(View.VISIBLE);
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      ImageLoader.load(image, img);
    }
    else
      image.setVisibility(View.GONE);

    // The number is the doc's first matching position in docs plus one, e.g. docs.get(4) is shown
    // as 5.
    title.setText(context.getString(R.string.know_school_class_title_index,
        docs.indexOf(doc) + 1, doc.getTitle()));
    desc.setText(context.getString(R.string.know_school_class_desc,
        doc.getSummary()));
    // The tag is how both click listeners get the document back from the clicked view.
    root.setTag(doc);
    txtFrom.setText(doc.getSource());
    txtRead.setText(context.getString(R.string.read_count,
        doc.getReadCount()));

    // Read state is looked up by document URI, the same key the click listeners mark.
    boolean readed = DocReadState.isRead(doc.getDocUri());
    if (bgColor > 0)
    {
      root.setBackgroundResource(bgColor);
      title.setTextColor(Color.WHITE);
      txtFrom.setTextColor(Color.LTGRAY);
      txtRead.setTextColor(Color.LTGRAY);
      desc.setTextColor(Color.LTGRAY);
      if (readed)
        title.setTextColor(Color.LTGRAY);
      root.setOnClickListener(readItemClickListener);
    }
    else
    {
      root.setOnClickListener(itemClickListener);
      if (readed)
        title.setTextColor(context.getResources().getColor(
            R.color.doc_item_title_read));
      else
        title.setTextColor(context.getResources().getColor(
            R.color.doc_item_title_unread));
    }
    return root;
  }

  /**
   * Handles default tiles: recolors the title as read at once, records the read state, then opens
   * DocWebActivity with the remote id, the category type and the same numbered title the tile
   * shows.
   */
  private OnClickListener itemClickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      Doc doc = (Doc) v.getTag();
      TextView tv = (TextView) v.findViewById(R.id.title);
      tv.setTextColor(context.getResources().getColor(
          R.color.doc_item_title_read));
      DocReadState.markRead(doc.getDocUri());
      launchActivity(
          context,
          DocWebActivity.buildIntent(doc.getRemotedId(), source.getType(),
              context.getString(R.string.know_school_class_title_index,
                  KnowSchoolActivity.this.docs.indexOf(doc) + 1, doc.getTitle())));
    }
  };

  /**
   * Same as itemClickListener for colored tiles, except the read title turns light gray, matching
   * how createItemView draws read colored tiles.
   */
  private OnClickListener readItemClickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      Doc doc = (Doc) v.getTag();
      TextView tv = (TextView) v.findViewById(R.id.title);
      tv.setTextColor(Color.LTGRAY);
      DocReadState.markRead(doc.getDocUri());
      launchActivity(
          context,
          DocWebActivity.buildIntent(doc.getRemotedId(), source.getType(),
              context.getString(R.string.know_school_class_title_index,
                  KnowSchoolActivity.this.docs.indexOf(doc) + 1, doc.getTitle())));
    }
  };

  /**
   * Cycles through six color resources by index. Callers pass the doc's position plus one, so e.g.
   * position 6 gives 7 % 6 = 1 and title_edge_bg2. A negative index leaves a negative remainder
   * that matches no case and keeps title_edge_bg.
   */
  private static int getTitleEdgeColor(int index)
  {
    int resId = R.color.title_edge_bg;
    switch (index % 6)
    {
    case 0:
      resId =  R.color.title_edge_bg1;
      break;
    case 1:
      resId = R.color.title_edge_bg2;
      break;
    case 2:
      resId = R.color.title_edge_bg3;
      break;
    case 3:
      resId = R.color.title_edge_bg4;
      break;
    case 4:
      resId = R.color.title_edge_bg5;
      break;
    case 5:
      resId = R.color.title_edge_bg6;
      break;
    }
    return resId;
  }

  /**
   * Set by onDestroy and read by the loader thread, which then skips saving and building.
   */
  private boolean destroyed = false;

  /**
   * The running loader or null; loadData refuses to start a second one while this is set, and the
   * thread clears it itself on every exit path.
   */
  private Thread loadThread = null;

  protected void onDestroy()
  {
    this.destroyed = true;
    super.onDestroy();
  }

  /**
   * Only a click whose view id is the loading hint restarts loadData; other views sharing this
   * listener, such as the top title found by R.id.top_title, match no case and do nothing.
   */
  private OnClickListener retryClickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      int id = v.getId();
      switch (id)
      {
      case R.id.loadinghint:
        KnowSchoolActivity.this.loadData();
        break;
      }
    }
  };
  
 


  /**
   * Category entry resolved from the "source" extra; supplies the type, URL, description and edge
   * color used throughout.
   */
  Navigator.DocEntry source;
  /**
   * Built while the activity is constructed, so it runs on the main thread and can touch views for
   * messages sent by the loader thread. what 100 with arg1 -1 means the fetch or reload failed and
   * switches the loading area to its tap-to-retry state.
   */
  Handler uiHandler=new Handler(){
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch(msg.what)
      {
        case 100:
          if(msg.arg1==-1)
          {
        	  loadingView.setVisibility(View.VISIBLE);
        		loadingHint.setOnClickListener(retryClickListener);
        		loadingBar.setVisibility(View.INVISIBLE);
        		loadingHint.setText(context.getString(R.string.hint_retry_getting_data));
          }
          break;
      }
    }
  };
 
  @Override
  public final Handler getHandler()
  {
    return this.uiHandler;
  }
  
  @Override
  protected void onResume()
  {
    Log.d(TAG, "onResume()");
    super.onResume();
  }

  /**
   * Tells the pager to re-add every page each time the screen starts; pageAdapter must already
   * exist, which initSettings ensures.
   */
  protected void onStart()
  {
    super.onStart();
    pageAdapter.notifyDataSetChanged();
  }

  /**
   * Resolves the category, wires the views, starts in the loading state and then fills pages from
   * cache or network. Returning false ends setup early.
   */
  @Override
  public final boolean initSettings(Bundle savedInstanceState)
  {

    Log.d(TAG, "onCreate()");

    IntentFilter filter = new IntentFilter(
        "com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");

    // Base setup must succeed before any view is looked up.
    if (super.initSettings(savedInstanceState) == false)
      return false;

    Intent it = getIntent();
    // A missing extra falls back to category 13; an explicit -1 ends setup with false.
    int dType = it.getIntExtra("source", 13);
    if(dType==-1)
      return false;
    source = Navigator.getEntry(dType);
    docCache = DocCache.load(dType);
    title = Navigator.getTitle(dType);
    setContentView(R.layout.knowflow);
    display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Log.d(TAG, title);
    LayoutInflater layoutFactory = LayoutInflater.from(context);
    View view = layoutFactory.inflate(R.layout.knowheader, null);

    viewPager = (ViewPager) findViewById(R.id.viewpage);
    pageAdapter = new PageAdapter();
    viewPager.setOnPageChangeListener(pageChangeListener);
    viewPager.setAdapter(pageAdapter);
 
    pageHint = (TextView) findViewById(R.id.top_hint);
    topEdge = (View) findViewById(R.id.top_edge);
    
    topTitle = (TextView) findViewById(R.id.top_title);
    // Gives the title bar the retry listener as well, though that listener only acts on the
    // loading hint's id.
    topTitle.setOnClickListener(retryClickListener);
    
	  loadingView = (LinearLayout) findViewById(R.id.loadingview);
		loadingBar = (ProgressBar) findViewById(R.id.loadingbar);
		loadingHint = (TextView) findViewById(R.id.loadinghint);
		
    // Starts in the loading state: panel and spinner shown, page hint hidden until pages exist.
    loadingView.setVisibility(View.VISIBLE);
		loadingHint.setText(this.context.getString(R.string.hint_getting_data));
    // One edge resource for the category colors both the title bar and the strip beneath it.
    int edge = Navigator.getTitleEdge(source.getType());
    
      topTitle.setBackgroundResource(edge);
    
    topTitle.setText(title);
    
      topEdge.setBackgroundResource(edge);
    
    pageHint.setVisibility(View.INVISIBLE);
    loadingBar.setVisibility(View.VISIBLE);
    // No cache, a non-positive timestamp, a cache older than 86,400,000 ms (24 hours) or an empty
    // doc list all go to loadData. E.g. a cache saved at time T is reused until the clock passes T
    // + 86,400,000.
    if (docCache == null)
    {

      loadData();
    }
    else
    {
      long timestamp = docCache.getTimestamp();
      if ((timestamp <= 0L)
          || (86400000L + timestamp < System.currentTimeMillis()))//cache expired
        loadData();
      else
      {
        docs = docCache.getDocs();
        if(docs.size()<=0)
          loadData();
        else
          buildPages();
      }
    }
    return true;
  }
  /**
   * Hides the loading panel, appends pages to the existing pages list, then refreshes the adapter
   * and shows the first page's indicator. Theme 2 gets five-slot pages here; any other theme goes
   * to buildSmallPages.
   */
  private void buildPages()
  {
    int theme = app.getThemeType();
    
    loadingView.setVisibility(View.INVISIBLE);
    if(theme==2)
    {
      
      // i is the next doc to place. Full pages are built while at least five docs remain from i;
      // after that one last page takes the rest and the loop ends. E.g. 12 docs: page 1 shows the
      // description and docs 0 to 3, page 2 docs 4 to 8, the last page docs 9 to 11.
      int cnt = docs.size();
      RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
          RelativeLayout.LayoutParams.FILL_PARENT);

      Log.d(TAG, "pageChanged:" + cnt);
      int idx = 0;
      int i = 0;
      while (i < cnt)
      {
        // True when fewer than five docs remain, e.g. cnt 12 and i 9 leaves three. With fewer than
        // five docs in all this is true at once, so no description tile is shown.
        if(i+4>(cnt-1))
        {
          // No page is added if i has already reached the end.
          if(i<=cnt-1)
          {
          // last page
          PageHolder holder = new PageHolder();
          holder.root = LinearLayout.inflate(context,
              R.layout.knowschoolbigpagev, null);
          holder.item0 = (LinearLayout) holder.root.findViewById(R.id.item0);
          holder.item1 = (LinearLayout) holder.root.findViewById(R.id.item1);
          holder.item2 = (LinearLayout) holder.root.findViewById(R.id.item2);
          holder.item3 = (LinearLayout) holder.root.findViewById(R.id.item3);
          holder.item4 = (LinearLayout) holder.root.findViewById(R.id.item4);
          holder.line0 = holder.root.findViewById(R.id.line0);
          holder.line1 = holder.root.findViewById(R.id.line1);
          holder.line2 = holder.root.findViewById(R.id.line2);
          holder.line3 = holder.root.findViewById(R.id.line3);
          // The last page always leads with a large tile, image shown when its URL is non-empty.
          holder.item0.addView(createItemView(docs.get(i), true, 0), param);
          this.pages.add(holder);
          // Each break below leaves the while loop once the remaining docs are placed; unused
          // slots and their separators are hidden with INVISIBLE, which keeps their space in the
          // layout.
          if ((i+1) > cnt - 1)
          {
            holder.item1.setVisibility(View.INVISIBLE);
             
            holder.line1.setVisibility(View.INVISIBLE);
             
            holder.item2.setVisibility(View.INVISIBLE);
           
            holder.line2.setVisibility(View.INVISIBLE);
           
            holder.item3.setVisibility(View.INVISIBLE);
           
            holder.line3.setVisibility(View.INVISIBLE);
           
            holder.item4.setVisibility(View.INVISIBLE);
            break;
          }
          else
          {
            // The second doc of the last page is colored; its color index i + 2 is its position
            // plus one, as on full pages.
            holder.item1.addView(createItemView(docs.get(i+1), false,
                getTitleEdgeColor(i+2)), param);
            if ((i+2) > cnt - 1)
            {
              
              holder.item2.setVisibility(View.INVISIBLE);
            
              holder.line2.setVisibility(View.INVISIBLE);
            
              holder.item3.setVisibility(View.INVISIBLE);
             
              holder.line3.setVisibility(View.INVISIBLE);
              
              holder.item4.setVisibility(View.INVISIBLE);
              break;
            }else
              holder.item1.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
            if ((i+2) > cnt - 1)
            {
              
              holder.item3.setVisibility(View.INVISIBLE);
              
              holder.line3.setVisibility(View.INVISIBLE);
              
              holder.item4.setVisibility(View.INVISIBLE);
              break;
            }
            else
              holder.item2.addView(createItemView(docs.get(i+2), false, 0), param);
            holder.item1.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
            if ((i+3) > cnt - 1)
            {
              
              holder.item3.setVisibility(View.INVISIBLE);
              
              holder.line3.setVisibility(View.INVISIBLE);
             
              holder.item4.setVisibility(View.INVISIBLE);
              break;
            }
            else
              holder.item3.addView(createItemView(docs.get(i+3), false, 0), param);
            holder.item1.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
            if ((i+4) > cnt - 1)
            {
              holder.item4.setVisibility(View.INVISIBLE);
              break;
            }
            else
              holder.item4.addView(createItemView(docs.get(i+4), false, 0), param);
          }
          }
          break;
          
        }else{
          PageHolder holder = new PageHolder();
          holder.root = LinearLayout.inflate(context,
              R.layout.knowschoolbigpagev, null);
          holder.item0 = (LinearLayout) holder.root.findViewById(R.id.item0);
          holder.item1 = (LinearLayout) holder.root.findViewById(R.id.item1);
          holder.item2 = (LinearLayout) holder.root.findViewById(R.id.item2);
          holder.item3 = (LinearLayout) holder.root.findViewById(R.id.item3);
          holder.item4 = (LinearLayout) holder.root.findViewById(R.id.item4);
          holder.line0 = holder.root.findViewById(R.id.line0);
          holder.line1 = holder.root.findViewById(R.id.line1);
          holder.line2 = holder.root.findViewById(R.id.line2);
          holder.line3 = holder.root.findViewById(R.id.line3);
          // idx counts full pages and picks the colored slot: item1 for idx%5 of 0 and 1, then
          // item2, item3 and item4 for 2, 3 and 4. The color index is evaluated after i++, so it
          // is again the doc's position plus one.
          switch(idx%5)
          {
          case 0:
            // Only the very first page shows the category description in item0 instead of a doc;
            // it places four docs, so the next page starts at i 4.
            if(i==0)
            {
              // the first page opens with a category description tile
              View root = LinearLayout.inflate(context,
                  R.layout.knowschoolitem, null);
              holder.item0.addView(root, param);
              TextView title = (TextView) root.findViewById(R.id.title);
              TextView desc = (TextView) root.findViewById(R.id.desc);
              TextView txtFrom = (TextView) root.findViewById(R.id.from);
              TextView txtRead = (TextView) root.findViewById(R.id.read);
              ImageView image = (ImageView) root.findViewById(R.id.image);
              // The text gets the total doc count and the category description; title, source and
              // read count are hidden, and removing the ellipsize setting keeps the text from
              // being cut short with an ellipsis.
              desc.setText(context.getString(
                  R.string.know_school_desc_prefix, docs.size(),Navigator.getDesc(source.getType())));
              
              txtFrom.setVisibility(View.INVISIBLE);
              txtRead.setVisibility(View.INVISIBLE);
              title.setVisibility(View.GONE);
              root.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
              desc.setTextColor(Color.WHITE);
              desc.setEllipsize(null);
              holder.item1.addView(createItemView(docs.get(i++), false, 0), param);
              holder.item2.addView(createItemView(docs.get(i++), false, 0), param);
              holder.item3.addView(createItemView(docs.get(i++), false, 0), param);
              holder.item4.addView(createItemView(docs.get(i++), false, 0), param);
           
              
            }else{
              // A later page with idx%5 of 0 leads with a large tile and colors item1.
              holder.item0.addView(createItemView(docs.get(i++), true, 0),
                  param);
              
              holder.item1.addView(createItemView(docs.get(i++), false,
                  getTitleEdgeColor(i)), param);
              holder.item2.addView(createItemView(docs.get(i++), false, 0),
                  param);
              holder.item3.addView(createItemView(docs.get(i++), false, 0),
                  param);
              holder.item4.addView(createItemView(docs.get(i++), false, 0),
                  param);
              
            
            }
            pages.add(holder);
            break;
          case 1:
            holder.item0.addView(createItemView(docs.get(i++), false, 0),
                param);
           
            holder.item1
                .addView(
                    createItemView(docs.get(i++), false,
                        getTitleEdgeColor(i)), param);
            holder.item2.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item3.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item4.addView(createItemView(docs.get(i++), false, 0),
                param);
            
            pages.add(holder);
            break;
          case 2:
            holder.item0.addView(createItemView(docs.get(i++), false, 0),
                param);
            
            holder.item1.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item2
                .addView(
                    createItemView(docs.get(i++), false,
                        getTitleEdgeColor(i)), param);
            holder.item3.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item4.addView(createItemView(docs.get(i++), false, 0),
                param);
            
            pages.add(holder);
            break;
          case 3:
            holder.item0.addView(createItemView(docs.get(i++), false, 0),
                param);
            
            holder.item1.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item2.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item3.addView(createItemView(docs.get(i++), false,
                getTitleEdgeColor(i)), param);
            holder.item4.addView(createItemView(docs.get(i++), false, 0),
                param);
          
 
            pages.add(holder);
            break;
          case 4:
            holder.item0.addView(createItemView(docs.get(i++), false, 0),
                param);
            
            holder.item1.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item2.addView(createItemView(docs.get(i++), false, 0),
                param);
            holder.item3.addView(createItemView(docs.get(i++), false, 0),
                param);
            
            holder.item4
                .addView(
                    createItemView(docs.get(i++), false,
                        getTitleEdgeColor(i)), param);
            pages.add(holder);
            break;
          }
          
          // Counts full pages only; the last page ends the loop without reaching this.
          ++idx;
        }
      }
    }else
      buildSmallPages();
    
    // Pages are all in place before the adapter is notified, and the indicator starts at the first
    // page.
    pageAdapter.notifyDataSetChanged();
    updatePageIndicator(0);
  }
  /**
   * Three-slot form of the logic in buildPages: full pages are built while at least four docs
   * remain, the first page has the description tile plus two docs, and the rest go on one last
   * page. E.g. 7 docs: page 1 takes docs 0 and 1, page 2 (idx 1) takes 2 to 4 with 3 colored, the
   * last page takes 5 and 6 with item2 hidden.
   */
  private void buildSmallPages()
  {
    int cnt = docs.size();
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        RelativeLayout.LayoutParams.FILL_PARENT);

    Log.d(TAG, "pageChanged:" + cnt);
    int idx = 0;
    int i = 0;
    while (i < cnt)
    {
      // True when at most three docs remain, e.g. cnt 7 and i 5 leaves two.
      if(i+3>(cnt-1))
      {
        if(i<=cnt-1)
        {
        // last page
        PageHolder holder = new PageHolder();
        holder.root = LinearLayout.inflate(context,
            R.layout.knowschoolpagev, null);
        holder.item0 = (LinearLayout) holder.root.findViewById(R.id.item0);
        holder.item1 = (LinearLayout) holder.root.findViewById(R.id.item1);
        holder.item2 = (LinearLayout) holder.root.findViewById(R.id.item2);
        holder.line0 = holder.root.findViewById(R.id.line0);
        holder.line1 = holder.root.findViewById(R.id.line1);
        holder.item0.addView(createItemView(docs.get(i), true, 0), param);
        this.pages.add(holder);
        if ((i+1) > cnt - 1)
        {
          holder.item1.setVisibility(View.INVISIBLE);
           
          holder.line1.setVisibility(View.INVISIBLE);
           
          holder.item2.setVisibility(View.INVISIBLE);
        }
        else
        {
          holder.item1.addView(createItemView(docs.get(i+1), false,
              getTitleEdgeColor(i+2)), param);
          if ((i+2) > cnt - 1)
          {
            
            holder.item2.setVisibility(View.INVISIBLE);
          }else
          {
            holder.item1.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
            if ((i+2) <= cnt - 1)
              holder.item2.addView(createItemView(docs.get(i+2), false, 0), param);
          }
        }
        }
        break;
        
      }else{
        PageHolder holder = new PageHolder();
        holder.root = LinearLayout.inflate(context,
            R.layout.knowschoolpagev, null);
        holder.item0 = (LinearLayout) holder.root.findViewById(R.id.item0);
        holder.item1 = (LinearLayout) holder.root.findViewById(R.id.item1);
        holder.item2 = (LinearLayout) holder.root.findViewById(R.id.item2);
        holder.line0 = holder.root.findViewById(R.id.line0);
        holder.line1 = holder.root.findViewById(R.id.line1);
        // idx%3 puts the colored tile in item1 for 0 and 1 and in item2 for 2.
        switch(idx%3)
        {
        case 0:
          if(i==0)
          {
            // the first page opens with a category description tile
            View root = LinearLayout.inflate(context,
                R.layout.knowschoolitem, null);
            holder.item0.addView(root, param);
            TextView title = (TextView) root.findViewById(R.id.title);
            TextView desc = (TextView) root.findViewById(R.id.desc);
            TextView txtFrom = (TextView) root.findViewById(R.id.from);
            TextView txtRead = (TextView) root.findViewById(R.id.read);
            ImageView image = (ImageView) root.findViewById(R.id.image);
            desc.setText(context.getString(
                R.string.know_school_desc_prefix, docs.size(),Navigator.getDesc(source.getType())));
            
            txtFrom.setVisibility(View.INVISIBLE);
            txtRead.setVisibility(View.INVISIBLE);
            title.setVisibility(View.GONE);
            root.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
            desc.setTextColor(Color.WHITE);
            desc.setEllipsize(null);
            holder.item1.addView(createItemView(docs.get(i++), false, 0), param);
            
            holder.item2.addView(createItemView(docs.get(i++), false, 0), param);
          }else{
            holder.item0.addView(createItemView(docs.get(i++), true, 0),
                param);
            
            holder.item1.addView(createItemView(docs.get(i++), false,
                getTitleEdgeColor(i)), param);
            // A colored item1 also gets the category edge color as its container background, as on
            // the last page.
            holder.item1.setBackgroundResource(Navigator.getTitleEdge(source.getType()));
            holder.item2.addView(createItemView(docs.get(i++), false, 0),
                param);
          }
          pages.add(holder);
          break;
        case 1:
        
          holder.item0.addView(createItemView(docs.get(i++), false, 0),
              param);
          holder.item1
              .addView(
                  createItemView(docs.get(i++), false,
                      getTitleEdgeColor(i)), param);
          holder.item2.addView(createItemView(docs.get(i++), false, 0),
              param);
         
          pages.add(holder);
          break;
        case 2:
          holder.item0.addView(createItemView(docs.get(i++), false, 0),
              param);
         
          holder.item1.addView(createItemView(docs.get(i++), false, 0),
              param);
          holder.item2
              .addView(
                  createItemView(docs.get(i++), false,
                      getTitleEdgeColor(i)), param);
          
          pages.add(holder);
          break;
        }
        ++idx;
      }
    }
  }
  /**
   * Starts at most one background fetch. Offline, it shows the retry state at once without a
   * thread; online, it shows the spinner and removes the hint's listener so taps cannot request
   * another fetch while this one runs.
   */
  private void loadData()
  {
    if (this.loadThread != null)
    {
      return;
    }
    if(!app.isConnected(context,true)){
	      this.loadingView.setVisibility(View.VISIBLE);
	      this.loadingHint.setOnClickListener(this.retryClickListener);
	      this.loadingBar.setVisibility(View.INVISIBLE);
	      this.loadingHint.setText(this.context.getString(R.string.hint_retry_getting_data));
	      return;
	    }
	    else
	    {
	       this.loadingView.setVisibility(View.VISIBLE);
	       this.loadingBar.setVisibility(View.VISIBLE);
	       this.loadingHint.setText(this.context.getString(R.string.hint_getting_data));
	       this.loadingHint.setOnClickListener(null);
	    }
      loadThread = new Thread(new Runnable(){public void run()
      {
        // Runs on the worker thread; a null result is reported to uiHandler as a failure after
        // loadThread is cleared, so a retry can start.
        String json = PregnantApp.dataHelper.fetchJson(source.getUrl());
       
        if (json == null)
        {
          loadThread = null;
          Log.d(TAG, "load write error");
          Message msg=new Message();
          msg.what=100;
          msg.arg1=-1;
          uiHandler.sendMessage(msg);
          return;
        }
        // After onDestroy nothing is saved or built and no message is sent.
        if (destroyed)
        {
          loadThread = null;
          return;
        }
        // The JSON is stored first and then read back through DocCache.load, which yields the docs
        // used below.
        DocCache.save(source.getType(), json);
        docCache = DocCache.load(source.getType());
        // If the saved data cannot be loaded back or holds no docs, a log line is written and the
        // failure is reported to uiHandler.
        if (docCache != null && docCache.getDocs().size() > 0)
        {
          // Views may only be built on the UI thread, so the docs are handed over through
          // runOnUiThread; the cast needs context to be an Activity.
          final ArrayList<Doc> docList = docCache.getDocs();
          Activity act = (Activity) context;
          act.runOnUiThread(new Runnable()
          {
            public void run()
            {
              docs = docList;
              buildPages();
            }
          });
        }
        else
        {
          Log.d(TAG, "load error");
          Message msg=new Message();
          msg.what=100;
          msg.arg1=-1;
          uiHandler.sendMessage(msg);
        }
        // loadThread is cleared only after the UI work has been posted, so loadData can run again.
        destroyed = false;
        loadThread = null;
      }
      });
    loadThread.start();

  }

  /**
   * Shows the 1-based page over the page count, e.g. position 2 of 7 pages reads 3/7, and hides
   * the spinner. Without a cache object the hint is left blank.
   */
  private void updatePageIndicator(int pos)
  {
    loadingBar.setVisibility(View.INVISIBLE);
    pageHint.setVisibility(View.VISIBLE);
    if (docCache != null)
      pageHint.setText((pos + 1) + "/" + pages.size());
    else
      pageHint.setText("");
  }
  
}
