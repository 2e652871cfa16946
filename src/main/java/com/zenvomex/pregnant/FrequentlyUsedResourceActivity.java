/*
 * Builds a screen with one expandable section of frequently used pregnancy resources shown as a
 * grid. onCreate sets up the title bar, fills pregnantMenuList and wraps it in a single groupItem.
 * It attaches MyAdapter, which renders the group as one child row holding a GridView, and expands
 * the group. The list holds, in order, the channels of resource category 5, two picture-chart
 * entries, and six web-document entries. Each web-document entry opens NormalWebViewerActivity
 * with a document URL that carries the current user's id. Tapping a cell calls handleItem on the
 * item.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.NormalMenuItem;
import com.zenvomex.pregnant.data.WebPageData;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.resource.ResourceChannel;

import java.util.ArrayList;

public class FrequentlyUsedResourceActivity extends MyActivity {
    /**
     * Implicit intent action used by createIntent; the intent carries no extras, so the screen
     * needs no input.
     */
    private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.FrequentlyUsedResourceActivity";
 
    private static final String TAG = FrequentlyUsedResourceActivity.class.getSimpleName();

    private Context mContext;
    private ArrayList<NormalMenuItem> pregnantMenuList = null;
    private ArrayList<NormalMenuItem> babyMenuList = null;

    private ExpandableListView mExpListView;
    private ArrayList<groupItem> menuGroup;

    public static Intent createIntent() {
        Intent intent = new Intent(LAUNCH_ACTION);

        return intent;
    }

    @Override
    protected void onResume() {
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
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.LogD(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mContext = this;
        EventTrackAgent.onEvent(this, "food_menu");

        // Has to precede setContentView, otherwise Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.foodmenumain);
        
        initTitle();
        
        mExpListView = (ExpandableListView)findViewById(R.id.explistview);
        // Must run before the adapter is created, since every adapter callback reads menuGroup.
        initList();
        MyAdapter adapter = new MyAdapter();
        mExpListView.setAdapter(adapter);
        // Expands each group up front; here there is one group, so only expandGroup(0) runs.
        int i = 0;
        while (i < menuGroup.size()) {
            mExpListView.expandGroup(i);
            i++;
        }
    }
    
    /**
     * Title bar click handler; only the back image (top_left) is handled, and it finishes the
     * activity.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            }
        }
        
    };

    private void initTitle() {
        TextView textView = (TextView)findViewById(R.id.top_title);
        textView.setText(getString(R.string.frequently_used_resource));
        ImageView imageView = (ImageView)findViewById(R.id.top_left);
        imageView.setImageResource(R.drawable.icon_back);
        imageView.setOnClickListener(mOnClickListener);
    }

    /**
     * Only the pregnancy list is filled and grouped, so menuGroup ends up with exactly one entry.
     */
    private void initList() {
        pregnantMenuList = new ArrayList<NormalMenuItem>();
        babyMenuList = new ArrayList<NormalMenuItem>();

        initPregnantMenuList();

        menuGroup = new ArrayList<groupItem>();
        menuGroup.add(new groupItem(getString(R.string.frequently_used_pregnant_resource), pregnantMenuList));
    }

    /**
     * Clears and refills the list so the order is stable. If category 5 has N channels, the list
     * ends with N + 8 items: the channels, then the two charts, then the six documents.
     */
    private void initPregnantMenuList() {
        pregnantMenuList.clear();

        for (ResourceChannel channel : Resource.getCategory(5).getChannels()) {
            NormalMenuItem item = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
            pregnantMenuList.add(item);
        }

        // The two chart items differ only in the second argument to createBabyIntent and in their
        // title string.
        NormalMenuItem pictureIntentItem1 = new NormalMenuItem(PictureActivity.createBabyIntent(1, 0), getString(R.string.top_title_taierfayu_chart_one), mContext, 0);
        pregnantMenuList.add(pictureIntentItem1);

        NormalMenuItem pictureIntentItem2 = new NormalMenuItem(PictureActivity.createBabyIntent(1, 1), getString(R.string.top_title_taierfayu_chart_two), mContext, 0);
        pregnantMenuList.add(pictureIntentItem2);

        // Each document URL is scheme + DOC_VIEW_URL + a query naming the document id and the
        // current user. For example, with user id 42 the first query part is
        // "?did=1910&user_id=42".
        String url = Configuration.getScheme() + Constant.DOC_VIEW_URL;
        WebPageData pageData = new WebPageData();
        // Every document page uses the group heading as both its page title and its share title,
        // and the same URL for opening and sharing; only the summary differs between entries.
        pageData.setUseTitle(true);
        pageData.setCanBeShared(true);
        String title = mContext.getString(R.string.frequently_used_pregnant_resource);;
        pageData.setTitle(title);
        pageData.setShareTitle(title);
        url = url + "?did=1910&user_id=" + PregnantApp.getUser_2().getId();
        pageData.setOpenUrl(url);
        pageData.setShareUrl(url);
        String summury = mContext.getString(R.string.doc_pregnant_bchao_resource);
        pageData.setSummury(summury);
        Intent intent = NormalWebViewerActivity.createIntent(pageData);
        // The summary string doubles as the grid label for this entry, because it is passed as the
        // item title.
        NormalMenuItem item = new NormalMenuItem(intent, summury, mContext, 0);
        pregnantMenuList.add(item);

        // A new WebPageData is made for each entry because each intent is built from its own page
        // object.
        pageData = new WebPageData();
        pageData.setUseTitle(true);
        pageData.setCanBeShared(true);
        title = mContext.getString(R.string.frequently_used_pregnant_resource);
        pageData.setTitle(title);
        pageData.setShareTitle(title);
        // url is reset to the base before adding the query; without the reset the new "?did=" part
        // would be appended after the previous entry's query.
        url = Configuration.getScheme() + Constant.DOC_VIEW_URL;
        url = url + "?did=3218&user_id=" + PregnantApp.getUser_2().getId();
        pageData.setOpenUrl(url);
        pageData.setShareUrl(url);
        summury = mContext.getString(R.string.doc_pregnant_yunjian_resource);
        pageData.setSummury(summury);
        intent = NormalWebViewerActivity.createIntent(pageData);
        item = new NormalMenuItem(intent, summury, mContext, 0);
        pregnantMenuList.add(item);

        pageData = new WebPageData();
        pageData.setUseTitle(true);
        pageData.setCanBeShared(true);
        title = mContext.getString(R.string.frequently_used_pregnant_resource);
        pageData.setTitle(title);
        pageData.setShareTitle(title);
        url = Configuration.getScheme() + Constant.DOC_VIEW_URL;
        url = url + "?did=3219&user_id=" + PregnantApp.getUser_2().getId();
        pageData.setOpenUrl(url);
        pageData.setShareUrl(url);
        summury = mContext.getString(R.string.doc_pregnant_yunjiantime_resource);
        pageData.setSummury(summury);
        intent = NormalWebViewerActivity.createIntent(pageData);
        item = new NormalMenuItem(intent, summury, mContext, 0);
        pregnantMenuList.add(item);

        pageData = new WebPageData();
        pageData.setUseTitle(true);
        pageData.setCanBeShared(true);
        title = mContext.getString(R.string.frequently_used_pregnant_resource);
        pageData.setTitle(title);
        pageData.setShareTitle(title);
        url = Configuration.getScheme() + Constant.DOC_VIEW_URL;
        url = url + "?did=3220&user_id=" + PregnantApp.getUser_2().getId();
        pageData.setOpenUrl(url);
        pageData.setShareUrl(url);
        summury = mContext.getString(R.string.doc_pregnant_bodychange_resource);
        pageData.setSummury(summury);
        intent = NormalWebViewerActivity.createIntent(pageData);
        item = new NormalMenuItem(intent, summury, mContext, 0);
        pregnantMenuList.add(item);

        pageData = new WebPageData();
        pageData.setUseTitle(true);
        pageData.setCanBeShared(true);
        title = mContext.getString(R.string.frequently_used_pregnant_resource);
        pageData.setTitle(title);
        pageData.setShareTitle(title);
        url = Configuration.getScheme() + Constant.DOC_VIEW_URL;
        url = url + "?did=3222&user_id=" + PregnantApp.getUser_2().getId();
        pageData.setOpenUrl(url);
        pageData.setShareUrl(url);
        summury = mContext.getString(R.string.doc_pregnant_chinotfat_resource);
        pageData.setSummury(summury);
        intent = NormalWebViewerActivity.createIntent(pageData);
        item = new NormalMenuItem(intent, summury, mContext, 0);
        pregnantMenuList.add(item);

        pageData = new WebPageData();
        pageData.setUseTitle(true);
        pageData.setCanBeShared(true);
        title = mContext.getString(R.string.frequently_used_pregnant_resource);
        pageData.setTitle(title);
        pageData.setShareTitle(title);
        url = Configuration.getScheme() + Constant.DOC_VIEW_URL;
        url = url + "?did=3223&user_id=" + PregnantApp.getUser_2().getId();
        pageData.setOpenUrl(url);
        pageData.setShareUrl(url);
        summury = mContext.getString(R.string.doc_pregnant_yingshijinji_resource);
        pageData.setSummury(summury);
        intent = NormalWebViewerActivity.createIntent(pageData);
        item = new NormalMenuItem(intent, summury, mContext, 0);
        pregnantMenuList.add(item);
    }

    private void initBabyMenuList() {
        babyMenuList.clear();

        for (ResourceChannel channel : Resource.getCategory(3).getChannels()) {
            NormalMenuItem item = new NormalMenuItem(channel, channel.getTitle(), mContext, 0);
            babyMenuList.add(item);
        }
    }

    private class MyAdapter extends BaseExpandableListAdapter {

        public MyAdapter() {
        }
        
        /**
         * Each bind inflates the child layout once per recycled row, then attaches a new grid
         * adapter for the group at groupPosition.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                convertView = factory.inflate(R.layout.foodmenuselectchild, null);
            }
            GridView gridView = (GridView)convertView.findViewById(R.id.gridview);
            groupItem group = menuGroup.get(groupPosition);
            gridView.setAdapter(new MyGridAdapter(group.getList()));
            
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The grid's getItem returns the NormalMenuItem at that position, which is why
                    // this cast holds.
                    NormalMenuItem menu = (NormalMenuItem)parent.getItemAtPosition(position);
                    menu.handleItem();
                }

            });
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return menuGroup.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return menuGroup.size();
        }

        /**
         * Sets the header text from the group's title and picks the expanded or collapsed arrow
         * from isExpanded.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater factory = LayoutInflater.from(mContext);
                convertView = factory.inflate(R.layout.keyselectgroup, null);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.group_title);
            groupItem group = menuGroup.get(groupPosition);
            textView.setText(group.getTitle());
            ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
            if (isExpanded) {
                imageView.setImageResource(R.drawable.night_expanded);
            } else {
                imageView.setImageResource(R.drawable.night_collapse);
            }

            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Plain positional ids, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // each group has a single child holding the whole grid
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        
        /**
         * Feeds one group's items to the grid; it holds the list passed in, not a copy.
         */
        private class MyGridAdapter extends BaseAdapter {

            ArrayList<NormalMenuItem> itemList;
            
            public MyGridAdapter(ArrayList<NormalMenuItem> itemList) {
                this.itemList = itemList;
            }
            
            @Override
            public int getCount() {
                return itemList.size();
            }

            @Override
            public Object getItem(int position) {
                return itemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater factory = LayoutInflater.from(mContext);
                    convertView = factory.inflate(R.layout.keyselectchilditem, null);
                }

                TextView textView = (TextView)convertView.findViewById(R.id.key);
                textView.setText(itemList.get(position).getTitle());
                // Gravity is set on every bind, so recycled cells are left-aligned as well as
                // newly inflated ones.
                textView.setGravity(Gravity.LEFT);
                
                return convertView;
            }
            
        }
    }

    /**
     * Holds the header title and the item list for one group.
     */
    private class groupItem {
        private String title;
        private ArrayList<NormalMenuItem> menuList;

        public groupItem(String title, ArrayList<NormalMenuItem> menuList) {
            this.title = title;
            this.menuList = menuList;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList<NormalMenuItem> getList() {
            return menuList;
        }
    }
}
