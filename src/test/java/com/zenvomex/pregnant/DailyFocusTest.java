package com.zenvomex.pregnant;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.RequestConst;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: the home tab's daily focus opens the server's page for today's day of the pregnancy.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyFocusTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void dailyFocusLoadsTodaysPage() throws Exception {
        HomeSteps.pregnant(135);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        HomeSteps.tap(main.findViewById(R.id.daily_focus));
        Activity focus = Screens.next().get();
        HomeSteps.shown(focus.getWindow().getDecorView(), "每日关注");
        String url = HomeSteps.page(focus);
        assertTrue(url, url.startsWith(Configuration.getScheme() + RequestConst.API_DOC_DAYFOCUS
                + "?source=PREGNANT&id=1&name=day_focus&day=136&"));
        assertTrue(IOUtils.readString(new URL(url).openStream()).contains("第136天"));
    }
}
