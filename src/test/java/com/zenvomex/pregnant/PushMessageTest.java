package com.zenvomex.pregnant;

import static com.zenvomex.pregnant.HomeSteps.shown;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.data.Notification;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: the notices the splash screen fetches from /sys/notification, listed newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void noticesFromTheServerAreListed() throws Exception {
        HomeSteps.pregnant(8 * 7);
        Notification.getNotifications().clear();
        Screens.start(Screens.launcherIntent());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Notification.getNotifications().size() == 2;
            }
        });
        View screen = Screens.start(PushMessageActivity.createIntent()).get().getWindow().getDecorView();
        shown(screen, "消息通知");
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals("产检提醒", ((Notification) list.getItemAtPosition(0)).getTitle());
        shown(screen, "查看产检时间表，按时产检。");
        shown(screen, "记得每天记录胎动哦。");
    }
}
