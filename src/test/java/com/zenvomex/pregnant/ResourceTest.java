package com.zenvomex.pregnant;

import static com.zenvomex.pregnant.HomeSteps.shown;
import static com.zenvomex.pregnant.HomeSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dratatec.pregnant.fortyweeks.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.RequestConst;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lessons, food menus and common resources from the bundled resource data; a channel lists
 * the server's docs and opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    static View open(View home, String row) throws Exception {
        tap(home, row);
        return Screens.next().get().getWindow().getDecorView();
    }

    @Test
    public void pregnantHomeRowsShowTheirChannels() throws Exception {
        HomeSteps.pregnant(100);
        View home = Screens.start(MainActivity.createIntent()).get().getWindow().getDecorView();
        shown(open(home, "孕期公开课"), "母乳喂养课");
        shown(open(home, "孕期大学堂"), "孕中期");
        View food = open(home, "孕期食谱");
        shown(food, "补铁补血");
        shown(food, "孕晚期食谱");
        View lessons = open(home, "孕期公开课");
        shown(open(lessons, "分娩课"), "了解分娩过程，学习减痛的呼吸方法。");

        View common = open(home, "常用资源");
        shown(common, "孕妈故事");
        tap(common, "看懂B超单");
        Activity doc = Screens.next().get();
        String url = Configuration.getScheme() + Constant.DOC_VIEW_URL + "?did=1910&user_id=-1";
        assertEquals(url, HomeSteps.page(doc));
        assertTrue(IOUtils.readString(new URL(url).openStream()).contains("看懂B超单"));
    }

    @Test
    public void babyHomeRowsShowTheirChannels() throws Exception {
        HomeSteps.baby(100);
        View home = Screens.start(MainActivity.createIntent()).get().getWindow().getDecorView();
        shown(open(home, "新生儿学堂"), "新生儿喂养");
        shown(open(home, "幼儿学堂"), "早期教育");
        View food = open(home, "育儿食谱");
        shown(food, "辅食添加");
        shown(food, "9到12个月辅食");
        shown(open(home, "育儿故事"), "宝宝故事");
    }

    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void channelListsTheServersDocsAndOpensThem() throws Exception {
        HomeSteps.pregnant(100);
        View home = Screens.start(MainActivity.createIntent()).get().getWindow().getDecorView();
        View channel = open(home, "孕妈故事");
        shown(channel, "孕妈故事");
        final ListView list = ((PullToRefreshListView) channel.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 3;
            }
        });
        // the community notice and the channel's two docs
        assertEquals(3, rows(list));
        // pulled down, the list is fetched again: the same rows, and the pull ends when they come
        final PullToRefreshListView pulled = AskSteps.list(channel);
        AskSteps.pull(channel);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pulled.isRefreshing();
            }
        });
        assertFalse(pulled.isRefreshing());
        assertEquals(3, rows(list));
        shown(channel, "职场孕妈");

        tap(channel, "我的孕期日记");
        assertEquals(Configuration.getScheme() + RequestConst.API_DOC_VIEW + "?did=121&user_id=-1",
                HomeSteps.page(Screens.next().get()));

        View notice = shown(channel, "社区公约");
        while (notice.getId() != R.id.noticeitem) {
            notice = (View) notice.getParent();
        }
        HomeSteps.tap(notice);
        assertTrue(HomeSteps.page(Screens.next().get()).endsWith("/pub/material/v1/terms"));
    }
}
