package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dratatec.pregnant.fortyweeks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start from the launcher, first and later.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SharedPreferences pref;

    @Before
    public void setUp() {
        pref = PreferenceManager.getDefaultSharedPreferences(Screens.app());
        // A start is a new process: no tab fragment kept from an earlier test.
        AskMainFragment.instance = null;
        KeySelectFragment.instance = null;
        HomeSteps.ownPhone();
    }

    static Fragment shown(Activity main) throws Exception {
        Screens.run(100);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @After
    public void tearDown() {
        Screens.cancelRequests();
    }

    @Test
    public void firstStartAgreesPicksBabyModeAndReachesTheHomeTab() throws Exception {
        Activity splash = Screens.start(Screens.launcherIntent()).get();
        assertTrue(splash instanceof SplashActivity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView terms = (TextView) privacy.findViewById(R.id.textlike);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        String[] pages = { "privacy", "terms" };
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(terms);
            assertEquals("https://" + System.getProperty("gbean.api.host") + "/pub/material/v1/" + pages[i],
                    HomeSteps.page(Screens.next().get()));
        }
        privacy.findViewById(R.id.succsebtn).performClick();
        assertEquals("1", pref.getString("uminit", ""));
        assertTrue(splash.isFinishing());

        ActivityController<? extends Activity> guide = Screens.next();
        assertTrue(guide.get() instanceof InitGuideActivity);
        guide.get().findViewById(R.id.ll_baby).performClick();
        guide.get().findViewById(R.id.save_userinfo_btn).performClick();
        assertTrue(guide.get().isFinishing());
        guide.pause().stop().destroy();
        assertEquals(2, pref.getInt("status", 1));

        Activity main = Screens.next().get();
        assertTrue(main instanceof MainActivity);
        assertTrue(shown(main) instanceof MainBabyFragment);
        int[] tabs = { R.id.button_tools, R.id.button_search, R.id.button_ask, R.id.button_more, R.id.button_main };
        Class<?>[] fragments = { ToolsFragment.class, KeySelectFragment.class, AskMainFragment.class, MoreFragment.class,
                MainBabyFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    @Test
    public void declineEndsTheApp() throws Exception {
        Screens.start(Screens.launcherIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.caclebtn).performClick();
        assertEquals("0", pref.getString("uminit", ""));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesFromTheSplashToMainAfterItsWait() throws Exception {
        pref.edit().putString("uminit", "1").commit();
        Activity splash = Screens.start(Screens.launcherIntent()).get();
        long start = System.nanoTime();
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = null;
        while (next == null && System.nanoTime() - start < 10000000000L) {
            Screens.run(50);
            next = shadowOf(Screens.app()).getNextStartedActivity();
        }
        // The splash counts its 3 s (real time) from its onCreate.
        assertTrue(System.nanoTime() - start > 2000000000L);
        assertTrue(splash.isFinishing());
        assertTrue(shown(Screens.start(next).get()) instanceof MainPregnantFragment);
    }
}
