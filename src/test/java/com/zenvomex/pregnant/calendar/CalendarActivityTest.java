/*
 * Drives the calendar screen under Robolectric against the stub test server, with schedules
 * written straight into the ORMLite schedule table. Before each test the table is cleared, and
 * save stores the schedules that test needs. open or loaded then idle the main looper and poll
 * until today's cell has day data. find walks the first page's view tree to reach the cell for a
 * date. The checks cover the schedule count on each cell, the day list and the schedule editor it
 * opens, both sides of a month end, and an activity recreate.
 */
package com.zenvomex.pregnant.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.schedule.Schedule;
import com.zenvomex.schedule.ScheduleRecordActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The calendar from its Tools tile: this month's page marks the days that have schedules, and a
 * marked day lists its schedules, which open in the schedule screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    /**
     * Schedule DAO taken from the helper before each test; save commits through it.
     */
    private Dao<Schedule, Integer> dao;

    @BeforeClass
    public static void startServer() throws Exception {
        // One stub server serves the whole class and is up before any screen is opened.
        TestServer.start();
    }

    @Before
    public void emptySchedules() throws Exception {
        dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DaoHelper.class).getScheduleDao();
        // Deletes every stored schedule so that only the schedules a test saves are counted on the
        // cells.
        dao.delete(dao.queryForAll());
    }

    @Test
    public void aDayWithAScheduleIsMarkedAndListsIt() throws Exception {
        Calendar day = Calendar.getInstance();
        // Picks the 15th of this month, or the 16th when today is the 15th. The marked day is then
        // never today, so today's cell can be checked for a count of 0.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        save(day, 10, 0, "B超检查");

        CalendarActivity screen = open();
        assertEquals(0, cell(screen, Calendar.getInstance()).getDayData().getScheduleCount());
        DateWidgetDayCell marked = cell(screen, day);
        assertEquals(1, marked.getDayData().getScheduleCount());

        // Clicking the cell fills the hint text and the list with that day's schedules.
        marked.doItemClick();
        assertEquals(screen.getString(R.string.schedule_count, 1),
                ((TextView) screen.findViewById(R.id.datahint)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("B超检查", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The row click starts the schedule screen. Its intent is read from the shadow and used to
        // build that activity, so the saved content must appear in the editor.
        list.performItemClick(row, 0, 0);
        ActivityController<ScheduleRecordActivity> opened = Robolectric.buildActivity(ScheduleRecordActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        assertEquals("B超检查", content(opened.get()));
        // Back, then the Tools tile: a new schedule.
        opened.pause().stop().destroy();
        // An intent that carries only the action opens an empty editor, so nothing carries over
        // from the destroyed screen.
        assertEquals("", content(Robolectric.buildActivity(ScheduleRecordActivity.class,
                new Intent(ScheduleRecordActivity.getAction())).setup().get()));
    }

    private static String content(ScheduleRecordActivity schedule) {
        return ((EditText) schedule.findViewById(R.id.content_edit)).getText().toString();
    }

    @Test
    public void schedulesLateOnTheLastDayAndEarlyOnTheFirstStayOnTheirDays() throws Exception {
        Calendar last = Calendar.getInstance();
        // Last day of the current month. Adding one day rolls into the next month, for example
        // from 31 January to 1 February.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar first = (Calendar) last.clone();
        first.add(Calendar.DAY_OF_MONTH, 1);
        // The two times sit half an hour on either side of midnight. Because save adds an hour,
        // the 23:30 schedule ends at 00:30 the next day, yet it must count only on the last day.
        save(last, 23, 30, "晚上散步");
        save(first, 0, 30, "夜里胎动");

        CalendarActivity screen = open();
        assertEquals(1, cell(screen, last).getDayData().getScheduleCount());
        // The next month's first day is looked up on this month's page, so that page must show it
        // among its trailing cells.
        assertEquals(1, cell(screen, first).getDayData().getScheduleCount());
        Calendar before = (Calendar) last.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        // The day before the last has no schedule even though it is next to a marked day.
        assertEquals(0, cell(screen, before).getDayData().getScheduleCount());
    }

    @Test
    public void theMonthIsShownAgainAfterARestart() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        save(day, 10, 0, "B超检查");
        // recreate rebuilds the activity as it would after a configuration change. The rebuilt
        // screen must load the month again and mark the day.
        CalendarActivity screen = loaded(Robolectric.buildActivity(CalendarActivity.class, CalendarActivity.createIntent()).setup().recreate().get());
        assertEquals(1, cell(screen, day).getDayData().getScheduleCount());
    }

    private void save(Calendar day, int hour, int minute, String content) {
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        // The schedule is built from the chosen time. Its start is set to that millisecond and its
        // stop one hour later (3600 * 1000 ms), and commit writes it through the DAO.
        Schedule schedule = new Schedule(at);
        schedule.setStartTime(at.getTimeInMillis());
        schedule.setStopTime(at.getTimeInMillis() + 3600 * 1000L);
        schedule.setContent(content);
        schedule.commit(dao);
    }

    /** Opens the calendar on this month and waits for its page to load the days' schedules. */
    private static CalendarActivity open() throws Exception {
        return loaded(Robolectric.buildActivity(CalendarActivity.class, CalendarActivity.createIntent()).setup().get());
    }

    private static CalendarActivity loaded(final CalendarActivity screen) throws Exception {
        // Runs posted main-thread work first, then polls until today's cell has day data, which is
        // only set once the page has loaded its schedules.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell(screen, Calendar.getInstance()).getDayData() != null;
            }
        });
        return screen;
    }

    /** The cell of that date on this month's page. */
    private static DateWidgetDayCell cell(CalendarActivity screen, Calendar date) {
        // Searches the view of the page stored under key 0 in the screen's page map.
        return find((ViewGroup) screen.mPagesMap.get(0).getView(), date);
    }

    private static DateWidgetDayCell find(ViewGroup group, Calendar date) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DateWidgetDayCell) {
                Calendar d = ((DateWidgetDayCell) child).getDate();
                // Matching on year and day of year ignores the time of day, so a date at any hour
                // finds its cell.
                if (d.get(Calendar.YEAR) == date.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                    return (DateWidgetDayCell) child;
                }
            } else if (child instanceof ViewGroup) {
                // Depth-first search: the first matching cell in child order wins, and null comes
                // back when no child matches.
                DateWidgetDayCell found = find((ViewGroup) child, date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
