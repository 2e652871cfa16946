/*
 * Drives the fetal-movement counter through Robolectric and checks what a finished session leaves
 * behind. Before each test the fetal-movement table is emptied, the shadow media player is given
 * media info, and the counter screen is opened. The tests press record and plus_one, then end the
 * session. To do that they write an earlier start into the fragment's private mStartTime field and
 * wait until the record button shows its start text again. The saved session is then read back in
 * four places: the DAO, the latest toast, the history totals, and the shared preferences that hold
 * the time-of-day marks.
 */
package com.zenvomex.pregnant.tools;

import com.zenvomex.pregnant.Screens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.dao.DaoHelper;
import com.zenvomex.pregnant.record.FetalMovement;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The fetal-movement counter from its Tools tile: a session of up to an hour, taps counted at
 * most one per two minutes, and the saved session in the history and the time-of-day marks. The
 * clock can't be moved here, so an hour passing is a session start set an hour back.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickeningMainActivityTest {
    /**
     * Kept so closeCounter can take the same activity through pause, stop and destroy after each
     * test.
     */
    private ActivityController<QuickeningMainActivity> controller;
    private QuickeningMainActivity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void openCounter() throws Exception {
        Dao<FetalMovement, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DaoHelper.class).getFetalMovementDao();
        // Deletes every stored session so that the row lookups and the history totals below count
        // only what the test itself writes.
        dao.delete(dao.queryForAll());
        // Lets the shadow media player take R.raw.fetalsound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A default MediaInfo is returned for any data source, not just for that sound.
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        // setup() runs create, start and resume with the screen's own intent.
        controller = Robolectric.buildActivity(QuickeningMainActivity.class, QuickeningMainActivity.createIntent()).setup();
        screen = controller.get();
        // Runs work posted during startup before the main view is clicked, and again after the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeCounter() {
        // Each test builds its own activity, so this one is torn down completely.
        controller.pause().stop().destroy();
    }

    @After
    public void cancelRequests() {
        // A separate @After method: JUnit 4 sets no order between it and closeCounter.
        Screens.cancelRequests();
    }

    @Test
    public void tapsInAnHourSessionAreCountedSavedAndShownInTheHistory() throws Exception {
        TestServer.logIn();
        screen.findViewById(R.id.record_button).performClick();
        screen.findViewById(R.id.plus_one).performClick();
        // One tap in a new session shows a count of 1.
        assertEquals("1", text(R.id.recorder_number));
        // A second movement within two minutes is the same one.
        screen.findViewById(R.id.plus_one).performClick();
        assertEquals("1", text(R.id.recorder_number));
        // The refused tap raises a toast, and the toast's text is built with the two-minute
        // interval.
        assertEquals(screen.getString(R.string.error_interval, 2), ShadowToast.getTextOfLatestToast());

        // One hour back is 3,600,000 ms before now. Once the session's start is moved here, the
        // session has already run its full length.
        long start = System.currentTimeMillis() - 3600 * 1000L;
        Dao<FetalMovement, Integer> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DaoHelper.class)
                .getFetalMovementDao();
        // Another session of the day, 2 movements in 35 minutes: with this one, 3 in 95 minutes.
        new FetalMovement(start + 1, 35 * 60 * 1000L, 2).commit(dao);
        // Ends this session with its start at start, so the tick that sees a full hour saves it.
        endAnHourLater(start);
        assertEquals(screen.getString(R.string.fetalmovement_commit_successed), ShadowToast.getTextOfLatestToast());
        // Looks the session up by the moved start. The extra row starts 1 ms later, so it never
        // matches.
        FetalMovement saved = dao.queryForEq("start_time", start).get(0);
        // The count is 1 and not 2, because the second tap fell inside the two-minute window.
        assertEquals(1, saved.getCount());
        // The stored period is the full hour, 3,600,000 ms.
        assertEquals(3600 * 1000L, saved.getPeroid());

        screen.findViewById(R.id.history).performClick();
        // The history fills in asynchronously, so this polls until the total reaches 3, that is 1
        // from this session plus 2 from the extra row.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(text(R.id.totalcount));
            }
        });
        assertEquals("3", text(R.id.totalcount));
        // 22.7 movements in 12 hours
        assertEquals("23", text(R.id.daycount));
    }

    @Test
    public void aShortSessionIsNotSavedAndSessionsAreMarkedByTheirStartingHour() throws Exception {
        // This test records without logging in first.
        screen.findViewById(R.id.record_button).performClick();
        screen.findViewById(R.id.plus_one).performClick();
        // The first tick shows the time left.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting down from one hour, the first tick shows a time that starts with
                // 00:59:.
                return text(R.id.periodtime).startsWith("00:59:");
            }
        });
        // Pressing record again stops the session before the hour is up, so it is refused with a
        // toast built with 10.
        screen.findViewById(R.id.record_button).performClick();
        assertEquals(screen.getString(R.string.short_record_period, 10), ShadowToast.getTextOfLatestToast());

        Calendar yesterday = Calendar.getInstance();
        // The marks are taken for yesterday, so each backdated start lies wholly in the past.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Boundaries: 11:59 is morning, 12:00 and 17:59 are afternoon, and 18:00 is evening. The
        // keys are used as they stand.
        assertEquals("record_moring", markOfSessionStartingAt(yesterday, 11, 59));
        assertEquals("record_afternoon", markOfSessionStartingAt(yesterday, 12, 0));
        assertEquals("record_afternoon", markOfSessionStartingAt(yesterday, 17, 59));
        assertEquals("record_evening", markOfSessionStartingAt(yesterday, 18, 0));
    }

    /**
     * Clears the preferences so only this session's mark can hold the date. It then records one
     * tap and backdates the start to hour:minute on day, which ends the session. Finally it
     * returns the first preference key whose value equals the start's formatted date, or null if
     * none does.
     */
    private String markOfSessionStartingAt(Calendar day, int hour, int minute) throws Exception {
        PregnantApp.mPref.edit().clear().commit();
        // Cloned so the caller's Calendar stays unchanged across the four calls. Seconds and
        // milliseconds carry over from day.
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
        screen.findViewById(R.id.record_button).performClick();
        screen.findViewById(R.id.plus_one).performClick();
        endAnHourLater(start.getTimeInMillis());
        // The mark is found by its value, the start date in the YYYYMMdd format that
        // DateTimeHelper produces.
        String date = DateTimeHelper.formatDateYYYYMMdd(new Date(start.getTimeInMillis()));
        for (Map.Entry<String, ?> pref : PregnantApp.mPref.getAll().entrySet()) {
            if (date.equals(pref.getValue())) {
                return pref.getKey();
            }
        }
        return null;
    }

    /** Moves the running session's start to start and waits for the tick that ends it. */
    private void endAnHourLater(long start) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the fragment has no field of this exact
        // name, and setLong needs the field to be a long.
        Field field = QuickeningMainFragment.class.getDeclaredField("mStartTime");
        field.setAccessible(true);
        // Writes to the fragment held in the static instance field, so a fragment must already be
        // running a session.
        field.setLong(QuickeningMainFragment.instance, start);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button text returning to start_record is the sign that the tick ended and
                // saved the session.
                return screen.getString(R.string.start_record).equals(text(R.id.record_button_text));
            }
        });
        assertEquals(screen.getString(R.string.start_record), text(R.id.record_button_text));
    }

    private String text(int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
