/*
 * Robolectric tests of the gesture lock reached through private_btn on the More tab of
 * MainActivity. Each test first sets a pattern with setPattern, which draws it twice on the guide
 * screen. It then sends the screen-off broadcast and opens the note screen, to see whether an
 * unlock screen starts and which pattern it accepts. draw turns a list of dot numbers into one
 * touch gesture on the gesture_pattern view, and tip reads the message a screen shows after a
 * drawing. setUp registers the service binder before MainActivity starts, and opens the More tab
 * before any test clicks private_btn.
 */
package myprivate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MainActivity;
import com.zenvomex.pregnant.Screens;
import com.zenvomex.pregnant.TestServer;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.PregnantService;
import com.zenvomex.pregnant.record.NoteActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture password from the More tab; the notes ask for it once the screen was off.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    /**
     * MainActivity, started fresh for each test with its More tab open. setPattern and the change
     * test both click private_btn on it, and the screen that click opens depends on whether a
     * pattern is set.
     */
    private Activity main;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() throws Exception {
        Screens.setClockToNow();
        // The splash screen starts this service; the note screen binds it.
        PregnantService service = Robolectric.buildService(PregnantService.class).create().startCommand(0, 1).get();
        // With this registered, Robolectric hands any bindService call for this component the
        // binder from the instance built above.
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Screens.app(), PregnantService.class), service.onBind(null));
        main = Screens.start(MainActivity.createIntent()).get();
        main.findViewById(R.id.button_more).performClick();
        Screens.run(100);
    }

    /** Drags a finger over the dots (0-8, row by row) of the screen's pattern grid. */
    static void draw(Activity screen, int... dots) {
        View grid = screen.findViewById(R.id.gesture_pattern);
        // Cell size is a third of the grid's width and is used for the rows too, so dots are
        // placed as if the grid were square. A grid not yet laid out has width 0, which puts every
        // touch at (0, 0).
        float cell = grid.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Column is dot % 3 and row is dot / 3, and each touch lands at the centre of its
            // cell. With a 300-pixel grid, cell is 100, so dot 5 gives x = 2.5 * 100 = 250 and y =
            // 1.5 * 100 = 150.
            float x = (dots[i] % 3 + 0.5f) * cell, y = (dots[i] / 3 + 0.5f) * cell;
            // The first dot starts the gesture with ACTION_DOWN and every later dot is an
            // ACTION_MOVE, all stamped with the same time t. An empty dot list dispatches no
            // events at all.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The gesture ends with ACTION_UP at the last dot, so a single dot gives just DOWN
            // then UP.
            if (i == dots.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    static String tip(Activity screen) {
        // The tests compare this text with the wrong-pattern message, which both the unlock screen
        // and the change screen show.
        return ((TextView) screen.findViewById(R.id.gesture_tip)).getText().toString();
    }

    void setPattern(int... dots) throws Exception {
        // This opens GuideGesturePasswordActivity only while no pattern is set. The pattern is
        // then drawn twice, as entry and confirmation.
        main.findViewById(R.id.private_btn).performClick();
        Activity guide = Screens.next().get();
        assertEquals(GuideGesturePasswordActivity.class, guide.getClass());
        draw(guide, dots);
        draw(guide, dots);
        // The guide screen finishing and isUsingPassword turning true together show that the
        // second drawing matched the first.
        assertTrue(guide.isFinishing());
        assertTrue(PregnantApp.getAppInstance().isUsingPassword());
    }

    static void screenOff() throws Exception {
        // Both tests call this only after a pattern is set, and then open the note screen.
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.run(100);
    }

    @Test
    public void afterScreenOffNotesAskAndOnlyTheRightPatternLetsIn() throws Exception {
        // This pattern runs along the top row and then down the right column.
        setPattern(0, 1, 2, 5, 8);
        Screens.start(NoteActivity.createIntent());
        // Right after a pattern is set, and before any screen-off, opening the notes must start no
        // other screen.
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());

        screenOff();
        Screens.start(NoteActivity.createIntent());
        Activity unlock = Screens.next().get();
        assertTrue(unlock instanceof UnlockGesturePasswordActivity);
        // Dots 0, 1, 2, 5 stop one dot short of the pattern. The screen shows the wrong-pattern
        // message, stays open, and the app stays locked.
        draw(unlock, 0, 1, 2, 5);
        assertEquals("手势密码错误，请重新绘制", tip(unlock));
        assertFalse(unlock.isFinishing());
        assertTrue(PregnantApp.getAppInstance().isLocked());
        // The full pattern finishes the unlock screen and clears isLocked.
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
        assertFalse(PregnantApp.getAppInstance().isLocked());
    }

    @Test
    public void changeNeedsTheOldPatternAndCanTurnTheLockOff() throws Exception {
        // This pattern runs up the left column and then one dot to the right.
        setPattern(6, 3, 0, 1);
        // With a pattern in use, the same button now opens ChangeGesturePasswordActivity instead
        // of the guide.
        main.findViewById(R.id.private_btn).performClick();
        Activity change = Screens.next().get();
        assertEquals(ChangeGesturePasswordActivity.class, change.getClass());
        // These dots differ from the pattern only in the last one, so the old pattern is rejected
        // and the off button stays hidden.
        draw(change, 6, 3, 0, 4);
        assertEquals("手势密码错误，请重新绘制", tip(change));
        assertFalse(change.findViewById(R.id.gesture_off_btn).isShown());
        // The old pattern is drawn correctly before the off button is clicked. The click then
        // finishes the change screen and turns the password off.
        draw(change, 6, 3, 0, 1);
        change.findViewById(R.id.gesture_off_btn).performClick();
        assertTrue(change.isFinishing());
        assertFalse(PregnantApp.getAppInstance().isUsingPassword());

        // With the lock off, a screen-off no longer makes the notes ask: starting them starts no
        // other screen.
        screenOff();
        Screens.start(NoteActivity.createIntent());
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
    }
}
