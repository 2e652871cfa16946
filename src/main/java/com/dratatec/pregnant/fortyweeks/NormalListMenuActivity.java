/*
 * Shows one of three fixed menus as a plain list whose header title and rows depend on the static
 * menuType value read during initSettings. newIntent sets menuType to the common-resource menu
 * before the screen starts, so the value must already be in place when initSettings runs.
 * loadItems fills the shared items list, MenuAdapter renders each FoodItem's title from that same
 * list, and a row tap maps the list position back to an item and calls its launch method. The
 * pull-to-refresh list is used only as a plain list: pulling is turned off and its listeners do
 * nothing.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import data.FoodItem;
import data.ResourceEntry;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseSherlockActivity;

public class NormalListMenuActivity extends BaseSherlockActivity {
    private static final String TAG = NormalListMenuActivity.class.getSimpleName();

    // 菜單id
    public static int menuType = -1;

    // 孕期百科
    private static final int MENU_FB_BAIKE_ID = 1;
    // 優孕課程
    private static final int MENU_FB_LESSON_ID = 2;
    // 常用資源
    private static final int MENU_COMMON_RESOURCE_ID = 3;

    // 上下文
    private Context context9;

    private PullToRefreshListView listView;

    private ArrayList<FoodItem> items = null;

    private ArrayAdapter<FoodItem> adapter;

    /**
     * Builds the intent by action string only, and as a side effect sets the static menuType to
     * the common-resource menu, so the launched screen shows that menu.
     */
    public static Intent newIntent() {
        Intent intent = new Intent("com.dratatec.pregnant.fortyweek.NORMAL.MENULIST");
        menuType = MENU_COMMON_RESOURCE_ID;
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
    public final boolean initSettings(Bundle savedInstanceState) {
        // The theme is applied before the base setup and setContentView so that the inflated views
        // pick it up.
        setTheme(ThemeManager.getThemeResId());
        // If the base setup reports failure, nothing else here runs and false is passed back to
        // the caller.
        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        context9 = this;
        //统计
        MobclickAgent.onEvent(context9, "hy_food");

        setContentView(R.layout.normallistmenumain);

        // Menu types other than the three known ids fall through to default and leave the header
        // title unchanged.
        switch (menuType) {
        case MENU_FB_BAIKE_ID:
            setHeaderTitle(context9.getString(R.string.top_title_yunqi_baike));
            break;
        case MENU_FB_LESSON_ID:
            setHeaderTitle(context9.getString(R.string.top_title_yunqi_lesson));
            break;
        case MENU_COMMON_RESOURCE_ID:
            setHeaderTitle(context9.getString(R.string.top_title_common_resource));
            break;
        default:
            break;
        }

        // 列表
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // 没有下拉条目
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 禁止刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // The adapter and click listener go on the inner ListView returned by getRefreshableView,
        // not on the pull-to-refresh wrapper.
        ListView actualListView = listView.getRefreshableView();

        // The list is created and filled before the adapter is built, and the adapter is given
        // this same list object, so items and the adapter stay in step.
        items = new ArrayList<FoodItem>();
        loadItems();
        adapter = new MenuAdapter(this, items);
        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position 0 is ignored; for example tapping the first menu row gives position 1,
                // which reads items[0] and launches it.
                if (position > 0) {
                    // 头部增加了一个条目，所以position减1
                    FoodItem item = items.get(position - 1);
                    item.launch();
                }
            }
        });

        return true;
    }

    private void loadItems() {
        // Clearing first means a repeated call rebuilds the list instead of appending duplicates;
        // the order of the add calls is both the on-screen order and the order that clicks map
        // back to.
        items.clear();

        switch (menuType) {
        case MENU_FB_BAIKE_ID:
            items.add(new FoodItem(13, getString(R.string.ds_pregnancy_taierfayu), context9));
            items.add(new FoodItem(12, getString(R.string.ds_pregnancy_taijiao), context9));
            items.add(new FoodItem(14, getString(R.string.ds_pregnancy_yingyang), context9));
            items.add(new FoodItem(15, getString(R.string.ds_pregnancy_baojian), context9));
            items.add(new FoodItem(16, getString(R.string.ds_pregnancy_jiancha), context9));
            items.add(new FoodItem(18, getString(R.string.ds_pregnancy_fashion), context9));
            items.add(new FoodItem(19, getString(R.string.ds_pregnancy_jibing), context9));
            items.add(new FoodItem(20, getString(R.string.ds_pregnancy_anquan), context9));
            items.add(new FoodItem(41, getString(R.string.ds_fenmian_guocheng), context9));

            items.add(new FoodItem(43, getString(R.string.ds_fenmian_muruweiyang), context9));
            break;
        case MENU_FB_LESSON_ID:
            items.add(new FoodItem(250, getString(R.string.ds_school_zaoqi), context9));
            items.add(new FoodItem(251, getString(R.string.ds_school_zhongqi), context9));
            items.add(new FoodItem(252, getString(R.string.ds_school_wanqi), context9));
            items.add(new FoodItem(253, getString(R.string.ds_school_eutocia), context9));
            items.add(new FoodItem(254, getString(R.string.ds_school_cesarean), context9));
            items.add(new FoodItem(255, getString(R.string.ds_school_yuezi), context9));
            items.add(new FoodItem(257, getString(R.string.ds_school_muru_weiyang), context9));
            break;
        // The common-resource menu has five fixed rows followed by one row per entry returned by
        // ResourceEntry.loadAll, so its length depends on that loaded data.
        case MENU_COMMON_RESOURCE_ID:
            items.add(new FoodItem(102, getString(R.string.ds_huaiyun_fetal_story_280), context9));

            items.add(new FoodItem(103, getString(R.string.ds_huaiyun_fetal_class_daily_10), context9));
            items.add(new FoodItem(PictureActivity.createIntent(1, 0), getString(R.string.top_title_taierfayu_chart_one), context9, 0));
            items.add(new FoodItem(PictureActivity.createIntent(1, 1), getString(R.string.top_title_taierfayu_chart_two), context9, 0));
            
            items.add(new FoodItem("com.dratatec.pregnant.fortyweek.TOOL.BCHAO.CHART", getString(R.string.tool_bchao_chart), context9, 0));
            for (ResourceEntry entry : ResourceEntry.loadAll(context9)) {
                items.add(new FoodItem(entry, context9));
            }
            
            break;
        default:
            break;
        }

    }

    /**
     * Renders each FoodItem as a single title row, inflating normal_list_menu_item only when there
     * is no recycled view to reuse; the 0 resource id given to the superclass is not used by this
     * getView.
     */
    private final class MenuAdapter extends ArrayAdapter<FoodItem> {
        public MenuAdapter(Activity activity, List<FoodItem> items) {
            super(activity, 0, items);
        }

        @Override
        public int getCount() {
            // Counts the outer items field, which is the same list handed to the superclass
            // constructor.
            return items.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FoodItem item = items.get(position);
            View result = view;
            if (result == null) {
                Activity activity = (Activity) getContext();
                LayoutInflater formInflater = activity.getLayoutInflater();
                // Inflated without a parent, so the layout parameters on the item layout's root
                // are not applied.
                result = formInflater.inflate(R.layout.normal_list_menu_item, null);
            }
            TextView text = (TextView) result.findViewById(R.id.title);
            String title = item.getTitle();
            text.setText(title);

            return result;
        }
    }

}
