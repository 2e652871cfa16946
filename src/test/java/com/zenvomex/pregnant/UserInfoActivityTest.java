package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile screen, reached from the main screen's title bar, and what the home tab then
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private SharedPreferences pref;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        pref = PreferenceManager.getDefaultSharedPreferences(Screens.app());
        HomeSteps.ownPhone();
        AccountsTest.startService();
    }

    /** Taps a date row and picks the date in its date picker. */
    static void pickDate(Activity info, int row, LocalDate date) {
        info.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the profile from the main screen's title bar. */
    static ActivityController<? extends Activity> openProfile(ActivityController<? extends Activity> main) throws Exception {
        main.get().findViewById(R.id.top_left).performClick();
        main.pause();
        ActivityController<? extends Activity> info = Screens.next();
        assertTrue(info.get() instanceof UserInfoActivity);
        return info;
    }

    /** Saves the profile and goes back to the main screen. */
    static Activity save(ActivityController<? extends Activity> main, ActivityController<? extends Activity> info) throws Exception {
        info.get().findViewById(R.id.save_userinfo_btn).performClick();
        info.pause().stop().destroy();
        main.resume();
        Screens.run(200);
        return main.get();
    }

    @After
    public void tearDown() {
        Screens.cancelRequests();
    }

    @Test
    public void lastPeriodTenWeeksBackShowsWeek11AndTheCountdown() throws Exception {
        LocalDate lmp = LocalDate.now().minusWeeks(10);
        ActivityController<? extends Activity> home = Screens.start(MainActivity.createIntent());
        ActivityController<? extends Activity> info = openProfile(home);
        pickDate(info.get(), R.id.mmenia_btn, lmp);
        Activity main = save(home, info);
        assertEquals("10周", ((TextView) main.findViewById(R.id.day_weeks)).getText().toString());
        assertEquals("0天", ((TextView) main.findViewById(R.id.day_days)).getText().toString());
        assertEquals("怀孕第71天", ((TextView) main.findViewById(R.id.countdown)).getText().toString());
        LocalDate due = lmp.plusDays(280);
        assertEquals("预产期：" + due.getYear() + "年" + due.getMonthValue() + "月" + due.getDayOfMonth() + "日",
                ((TextView) main.findViewById(R.id.expected_date)).getText().toString());
        assertTrue(Screens.text(main.findViewById(R.id.weekpager)).contains("孕11周（本周）"));
    }

    @Test
    public void babyModeShowsTheBabysAgeInMonthsAndDays() throws Exception {
        LocalDate birthday = LocalDate.now().minusMonths(3).minusDays(5);
        ActivityController<? extends Activity> home = Screens.start(MainActivity.createIntent());
        ActivityController<? extends Activity> info = openProfile(home);
        info.get().findViewById(R.id.ll_baby).performClick();
        pickDate(info.get(), R.id.birthday_btn, birthday);
        Activity main = save(home, info);
        assertEquals(2, pref.getInt("status", 1));
        Period age = Period.between(birthday, LocalDate.now());
        assertEquals("宝宝" + age.getMonths() + "个月" + (age.getDays() > 0 ? age.getDays() + "天" : ""),
                ((TextView) main.findViewById(R.id.baby_age)).getText().toString());
    }

    @Test
    public void aProfileSetLoggedOutIsKeptWhenLoggingInByCode() throws Exception {
        LocalDate lmp = LocalDate.now().minusDays(30);
        ActivityController<? extends Activity> home = Screens.start(MainActivity.createIntent());
        ActivityController<? extends Activity> info = openProfile(home);
        pickDate(info.get(), R.id.mmenia_btn, lmp);
        Activity main = save(home, info);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pref.getBoolean("user_info_need_sync", true);
            }
        });
        assertFalse(PregnantApp.isLogined());
        assertFalse(pref.getBoolean("user_info_need_sync", true));

        AccountsTest.moreTab(main);
        home.pause();
        AccountsTest.logInByCode(main, AccountsTest.newMobile());
        home.resume();
        Screens.run(100);
        main.findViewById(R.id.button_main).performClick();
        Screens.run(200);
        assertTrue(PregnantApp.isLogined());
        assertEquals("4周", ((TextView) main.findViewById(R.id.day_weeks)).getText().toString());
        assertEquals("2天", ((TextView) main.findViewById(R.id.day_days)).getText().toString());
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(lmp.getYear(), lmp.getMonthValue() - 1, lmp.getDayOfMonth(), 12, 0, 0);
        assertEquals(c.getTimeInMillis(), pref.getLong("emmenia_date", 0));
    }
}
