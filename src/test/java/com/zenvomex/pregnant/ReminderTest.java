/*
 * Sets the user's pregnancy day or baby age, starts the app from the launcher and waits until the
 * splash has filled one of Notification's static lists, then checks the reminders and notices that
 * the main screen and its list screens show. startApp clears the list first and waits for an exact
 * count, so a list left from an earlier test can't satisfy the wait. The color helper reads a
 * colour resource, so past and upcoming rows can be told apart by their text colour.
 */
package com.zenvomex.pregnant;

import static com.zenvomex.pregnant.HomeSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.data.Notification;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checkup and vaccine reminders and notices; the splash screen fetches them from
 * /data/exam, /data/vaccines and /sys/notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Starts the app as the launcher does, until the splash has fetched `count` into `fetched`. */
    static void startApp(final List<Notification> fetched, final int count) throws Exception {
        // Cleared first, so the wait below passes only once this start has refilled the list.
        fetched.clear();
        Screens.start(Screens.launcherIntent());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The size must match exactly, so a list that is still filling keeps the wait
                // going.
                return fetched.size() == count;
            }
        });
    }

    static int color(int id) {
        return Screens.app().getResources().getColor(id);
    }

    @Test
    public void inWeek20TheNextCheckupIsTheAnomalyScanAndEarlierOnesArePast() throws Exception {
        // 20 × 7 = 140 days puts the user at the start of week 20.
        HomeSteps.pregnant(20 * 7);
        startApp(Notification.getExamNotifications(), 11);
        assertEquals("第三次产检", Notification.getExamNotification().getTitle());
        // The first two checkups fall before week 20 and show gray; the next two do not.
        boolean[] past = { true, true, false, false };
        for (int i = 0; i < 4; i++) {
            assertEquals(past[i], Notification.isShownAsGray(Notification.getExamNotifications().get(i)));
        }
    }

    @Test
    public void homeReminderBarOpensTheCheckupList() throws Exception {
        HomeSteps.pregnant(20 * 7);
        startApp(Notification.getExamNotifications(), 11);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        assertEquals("第三次产检\n大排畸B超", ((TextView) main.findViewById(R.id.tv_msg)).getText().toString());
        HomeSteps.tap(main.findViewById(R.id.reminder));
        View list = Screens.next().get().getWindow().getDecorView();
        shown(list, "产检提醒");
        // A past checkup is drawn in gray0 and the next one in the highlight colour.
        assertEquals(color(R.color.gray0), shown(list, "第二次产检").getCurrentTextColor());
        assertEquals(color(R.color.grade_star_color), shown(list, "第三次产检").getCurrentTextColor());
        shown(list, "大排畸B超");
    }

    @Test
    public void babyModeShowsVaccines() throws Exception {
        // At 70 days old, the 1-month vaccine is past and the 3-month one is next.
        HomeSteps.baby(70);
        startApp(Notification.getVaccineNotifications(), 14);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        assertEquals("3月龄\n百白破疫苗第一剂", ((TextView) main.findViewById(R.id.tv_msg)).getText().toString());
        HomeSteps.tap(main.findViewById(R.id.reminder));
        View list = Screens.next().get().getWindow().getDecorView();
        shown(list, "疫苗提醒");
        assertEquals(color(R.color.gray0), shown(list, "1月龄").getCurrentTextColor());
        assertEquals(color(R.color.grade_star_color), shown(list, "3月龄").getCurrentTextColor());

        // The tools tab leads to the full vaccine schedule screen.
        HomeSteps.tap(main.findViewById(R.id.button_tools));
        HomeSteps.tap(main.getWindow().getDecorView(), "疫苗接种");
        View vaccines = Screens.next().get().getWindow().getDecorView();
        shown(vaccines, "疫苗接种");
        shown(vaccines, "乙肝疫苗(第1针)、卡介苗");
    }

    @Test
    public void noticesFromTheServerAreListedNewestFirst() throws Exception {
        HomeSteps.pregnant(8 * 7);
        startApp(Notification.getNotifications(), 2);
        View home = Screens.start(MainActivity.createIntent()).get().getWindow().getDecorView();
        HomeSteps.tap(home, "消息");
        View screen = Screens.next().get().getWindow().getDecorView();
        shown(screen, "消息通知");
        // The first row is the checkup reminder, so notices are listed newest first.
        assertEquals("产检提醒", ((Notification) ((ListView) screen.findViewById(R.id.list)).getItemAtPosition(0)).getTitle());
        shown(screen, "查看产检时间表，按时产检。");
        shown(screen, "记得每天记录胎动哦。");
    }

    @Test
    public void checkupNoticesKeepTheirTextOnTheNextStart() throws Exception {
        HomeSteps.pregnant(20 * 7);
        startApp(Notification.getNotifications(), 6);
        // A second launcher start must leave the six notices as they were, each still with a
        // title.
        Screens.start(Screens.launcherIntent());
        assertEquals(6, Notification.getNotifications().size());
        for (Notification notice : Notification.getNotifications()) {
            assertNotNull(notice.getTitle());
        }
    }
}
