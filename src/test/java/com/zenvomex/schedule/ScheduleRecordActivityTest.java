/*
 * Tests creating, reminding and editing schedules in Robolectric. ScheduleRecordActivity starts
 * ScheduleDateTimeSetActivity for a result. The tests build that screen from the captured intent,
 * turn its wheels, save, and hand its result back with receiveResult. After a reminder is picked
 * from the dialog grid and the schedule is saved, they check the stored row, the time of the next
 * alarm, and the notification CallAlarm posts from that alarm's intent. Each test that reads the
 * table empties it first, so the size checks count only its own rows.
 */
package com.zenvomex.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.dao.DaoHelper;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * A schedule from the Tools tile SCHEDULE.RECORD: its time picked on the wheels, a reminder ahead
 * of it, the alarm set for the reminder, and the notification the alarm posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRecordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void aSavedScheduleRemindsAnHourAheadWithANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Dao<Schedule, Integer> dao = OpenHelperManager.getHelper(app, DaoHelper.class).getScheduleDao();
        // Clears the stored schedules so the single-row check counts only this test's schedule.
        dao.delete(dao.queryForAll());
        ScheduleRecordActivity screen = Robolectric.buildActivity(ScheduleRecordActivity.class,
                new Intent(ScheduleRecordActivity.getAction())).setup().get();
        ((EditText) screen.findViewById(R.id.content_edit)).setText("第二次产检");

        // Tomorrow 09:30, a year ahead (the year wheel starts at the current year), then one more.
        Calendar at = Calendar.getInstance();
        // at keeps the current seconds and milliseconds, which is why the start time is later
        // compared in whole minutes.
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.add(Calendar.YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        screen.findViewById(R.id.datetime_set).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Builds the picker from a copy of the intent the record screen started it with.
        ScheduleDateTimeSetActivity wheels = Robolectric.buildActivity(ScheduleDateTimeSetActivity.class, new Intent(pick)).setup().get();
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(at.get(Calendar.DAY_OF_MONTH) - 1);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(at.get(Calendar.MONTH));
        ((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(at.get(Calendar.HOUR_OF_DAY));
        ((WheelView) wheels.findViewById(R.id.mins)).setCurrentItem(at.get(Calendar.MINUTE));
        wheels.findViewById(R.id.save_btn).performClick();
        // Delivers the picker's result to the record screen as the answer to its request.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(wheels).getResultIntent());
        // Opened again, the year wheel starts at the year picked: one more on it is the year after.
        screen.findViewById(R.id.datetime_set).performClick();
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        wheels = Robolectric.buildActivity(ScheduleDateTimeSetActivity.class, new Intent(pick)).setup().get();
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1);
        wheels.findViewById(R.id.save_btn).performClick();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(wheels).getResultIntent());
        // Moves at to the year the second pick chose.
        at.add(Calendar.YEAR, 1);
        // Only hour and minute are shown here, so the year change cannot be seen in this field.
        assertEquals(screen.getString(R.string.HH_MM, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)),
                ((TextView) screen.findViewById(R.id.start_time_edit)).getText().toString());

        screen.findViewById(R.id.remind_edit).performClick();
        // The reminder choices are in a grid inside the latest dialog.
        GridView reminds = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        String oneHour = Schedule.getRemind(screen, Schedule.REMIND_ONE_HOUR);
        for (int i = 0; i < reminds.getAdapter().getCount(); i++) {
            // Each item is built fresh by the adapter, and the click goes to its text view rather
            // than through the grid's item click.
            TextView item = (TextView) reminds.getAdapter().getView(i, null, reminds).findViewById(R.id.text);
            if (oneHour.equals(item.getText().toString())) {
                item.performClick();
            }
        }
        screen.findViewById(R.id.save_btn).performClick();

        List<Schedule> saved = dao.queryForAll();
        assertEquals(1, saved.size());
        long start = saved.get(0).getStartTime();
        // Compared in whole minutes: 09:30:42.123 and 09:30:00 both divide to the same minute
        // count.
        assertEquals(at.getTimeInMillis() / 60000, start / 60000);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The one-hour reminder sets the alarm 3,600,000 ms before the start.
        assertEquals(start - 3600 * 1000L, alarm.triggerAtTime);

        // The alarm goes off.
        new CallAlarm().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("第二次产检", posted.get(0).tickerText.toString());
        // Inflates the notification's RemoteViews so the content text can be read.
        View shown = posted.get(0).contentView.apply(app, null);
        assertEquals("第二次产检", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        assertEquals(ScheduleRecordActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // Runs any work the receiver posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOpenedScheduleEditedThroughARotationIsUpdatedAndItsAlarmCarriesTheNewText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Dao<Schedule, Integer> dao = OpenHelperManager.getHelper(app, DaoHelper.class).getScheduleDao();
        dao.delete(dao.queryForAll());
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 2);
        Schedule schedule = new Schedule(at);
        // The stop time is one hour after the start.
        schedule.setStartTime(at.getTimeInMillis());
        schedule.setStopTime(at.getTimeInMillis() + 3600 * 1000L);
        schedule.setContent("第二次产检");
        Robolectric.buildActivity(ScheduleRecordActivity.class, ScheduleRecordActivity.createIntent(schedule))
                .setup().get().findViewById(R.id.save_btn).performClick();

        // Opened again from the calendar, turned while edited, then saved.
        ActivityController<ScheduleRecordActivity> editing = Robolectric.buildActivity(ScheduleRecordActivity.class,
                ScheduleRecordActivity.createIntent(dao.queryForAll().get(0))).setup().recreate();
        ((EditText) editing.get().findViewById(R.id.content_edit)).setText("第三次产检");
        // Saves after the activity has been recreated and the text changed.
        editing.get().findViewById(R.id.save_btn).performClick();

        List<Schedule> saved = dao.queryForAll();
        // Still one row, so the save updated the opened schedule instead of adding a second one.
        assertEquals(1, saved.size());
        assertEquals("第三次产检", saved.get(0).getContent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A single alarm remains scheduled after the edit, and the assertion below checks that it
        // carries the new text.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("第三次产检", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent()
                .getStringExtra("schedule_content"));
    }

    @Test
    public void aMonthWithFewerDaysKeepsTheDayWithinIt() {
        ScheduleRecordActivity screen = Robolectric.buildActivity(ScheduleRecordActivity.class,
                new Intent(ScheduleRecordActivity.getAction())).setup().get();
        screen.findViewById(R.id.datetime_set).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Built fresh each time from the intent captured from the record screen.
        ScheduleDateTimeSetActivity wheels = Robolectric.buildActivity(ScheduleDateTimeSetActivity.class, new Intent(pick)).setup().get();
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(Calendar.JANUARY);
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(30);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(Calendar.APRIL);
        // Day item 30 is the 31st, picked in January, and then the month turns to April.
        wheels.findViewById(R.id.save_btn).performClick();

        Calendar start = Calendar.getInstance();
        // Reads the picked start time in milliseconds from the picker's result intent.
        start.setTimeInMillis(ScheduleDateTimeSetActivity.getStartTimes(shadowOf(wheels).getResultIntent()));
        assertEquals(Calendar.APRIL, start.get(Calendar.MONTH));
        // April has 30 days, so the 31st is held to the 30th.
        assertEquals(30, start.get(Calendar.DAY_OF_MONTH));
    }
}
