/*
 * Robolectric tests that read the week knowledge through WeekKnowledge and drive MainActivity's
 * home tab to a week's section page, the week's picture screen and the daily focus page. A test
 * server is started once for the class, before any test runs. Each screen test first calls
 * HomeSteps.pregnant(135), then starts MainActivity and picks up each activity a tap opens through
 * Screens.next(). thisWeek finds the current week's page by its week 20 label, so it depends on
 * that setup. The restart test recreates the screens through their ActivityController before
 * checking them.
 */
package com.zenvomex.pregnant;

import static com.zenvomex.pregnant.HomeSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.utils.IOUtils;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.data.WeekKnowledge;
import com.zenvomex.pregnant.jswrap.DocJsWrap;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The week knowledge bundled (encrypted) in assets, from the home tab's week pager; the
 * home tab's daily focus, a page of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekKnowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // JUnit runs this once, before the first test of the class, so every test can rely on the
        // server already running.
        TestServer.start();
    }

    /**
     * Reads only the first doc of the section; type is the mode (0 or 1), week counts from 1 and
     * section from 0 to 3.
     */
    static String content(int type, int week, int section) {
        return WeekKnowledge.getKnow(type, week).getSection(section).getDocs().get(0).getContent();
    }

    @Test
    public void everyWeekOfBothModesHasItsFourSections() {
        // The row index is the mode: both rows share their first three titles and differ only in
        // the fourth.
        String[][] titles = { { "本周重点", "身体变化", "营养", "产检贴士" }, { "本周重点", "身体变化", "营养", "育儿贴士" } };
        for (int type = 0; type <= 1; type++) {
            // Weeks are 1-based, so the loop runs up to getCount(type) inclusive.
            for (int week = 1; week <= WeekKnowledge.getCount(type); week++) {
                for (int s = 0; s < 4; s++) {
                    assertEquals(titles[type][s], WeekKnowledge.getKnow(type, week).getSection(s).getTitle());
                    assertFalse(content(type, week, s).isEmpty());
                }
            }
        }
        // Different content for neighbouring weeks and for the two modes in the same week shows
        // that getKnow really uses both its arguments.
        assertNotEquals(content(0, 12, 0), content(0, 13, 0));
        assertNotEquals(content(0, 12, 0), content(1, 12, 0));
    }

    /** The home tab's page for the current week (day 136 is in week 20). */
    static View thisWeek(Activity main) {
        // pregnant(135) leads to day 136, as day=136 in the daily focus test shows, and 136 falls
        // in week 20 because weeks 1 to 19 cover days 1 to 133.
        View page = shown(main.getWindow().getDecorView(), "孕20周（本周）");
        // Climbs from the label to its enclosing main_panel, so later lookups search only this
        // week's page and not the neighbouring pages of the pager.
        while (page.getId() != R.id.main_panel) {
            page = (View) page.getParent();
        }
        return page;
    }

    @Test
    public void weekButtonOpensThatWeeksSection() throws Exception {
        HomeSteps.pregnant(135);
        View page = thisWeek(Screens.start(MainActivity.createIntent()).get());
        shown(page, "孕程过半");
        shown(page, "身长：约25.6厘米  体重：约300克");
        HomeSteps.tap(page, "身体变化");
        Activity know = Screens.next().get();
        shown(know.getWindow().getDecorView(), "孕20周-身体变化");
        WebView web = (WebView) know.findViewById(R.id.webview);
        // The section opens a bundled template, and its text comes through the Doc JavaScript
        // interface, not through the loaded URL.
        assertEquals("file:///android_asset/tpl/doc/html/3/template.html", shadowOf(web).getLastLoadedUrl());
        DocJsWrap doc = (DocJsWrap) shadowOf(web).getJavascriptInterface("Doc");
        assertEquals("子宫底到达肚脐水平，每周体重增加约0.5公斤较为合适。", doc.loadData("content"));
        // A link out of the bundled page opens outside the app, away from its bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        assertEquals("file:///android_asset/tpl/doc/html/3/template.html", shadowOf(web).getLastLoadedUrl());
        // The link leaves as a started activity that carries the link as its data.
        assertEquals(Uri.parse("https://elsewhere.example/"), shadowOf(Screens.app()).getNextStartedActivity().getData());
    }

    @Test
    public void theHomesAndThePicturesAreRebuiltAfterARestart() throws Exception {
        HomeSteps.pregnant(135);
        ActivityController<? extends Activity> home = Screens.start(MainActivity.createIntent());
        // Recreated at once, so thisWeek must find the page in the rebuilt home.
        home.recreate();
        HomeSteps.tap(thisWeek(home.get()).findViewById(R.id.baby_icon));
        ActivityController<? extends Activity> pictures = Screens.next();
        // The picture screen must also show the week 20 title after it is rebuilt.
        pictures.recreate();
        shown(pictures.get().getWindow().getDecorView(), "孕20周胎儿");

        // A mother in baby mode who has not given the birthday yet.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putInt("status", 2).remove("baby_birthday").commit();
        // Called after the commit, so the week holder is set up again from status 2 with no
        // birthday.
        PregnantApp.getAppInstance().initWeekHolder();
        home = Screens.start(MainActivity.createIntent());
        home.recreate();
        // With the birthday removed, the home shows this text and no week page.
        shown(home.get().getWindow().getDecorView(), "宝宝还未出生");
    }

    @Test
    public void babyIconShowsTheWeeksPicture() throws Exception {
        HomeSteps.pregnant(135);
        HomeSteps.tap(thisWeek(Screens.start(MainActivity.createIntent()).get()).findViewById(R.id.baby_icon));
        View page = (View) shown(Screens.next().get().getWindow().getDecorView(), "孕20周胎儿").getParent();
        final ImageView image = (ImageView) page.findViewById(R.id.image);
        // the week's picture is 80 px wide; the placeholder shown while loading is 96
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The instanceof check comes first so the cast cannot fail while the placeholder
                // or no drawable is set.
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80;
            }
        });
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void dailyFocusLoadsTodaysPage() throws Exception {
        HomeSteps.pregnant(135);
        HomeSteps.tap(Screens.start(MainActivity.createIntent()).get().findViewById(R.id.daily_focus));
        // The controller is kept, not only the activity, so the page can be recreated at the end.
        // Java still resolves shown(...) below as the statically imported method, despite this
        // variable's name.
        ActivityController<? extends Activity> shown = Screens.next();
        Activity focus = shown.get();
        shown(focus.getWindow().getDecorView(), "每日关注");
        String url = HomeSteps.page(focus);
        // The trailing & fixes only these parameters and their order, and leaves any later ones
        // free; url is the failure message.
        assertTrue(url, url.startsWith(Configuration.getScheme() + RequestConst.API_DOC_DAYFOCUS
                + "?source=PREGNANT&id=1&name=day_focus&day=136&"));
        // Fetches the page itself and checks that it is about day 136.
        assertTrue(IOUtils.readString(new URL(url).openStream()).contains("第136天"));
        // Turned, the rebuilt page loads the same day again.
        assertEquals(url, HomeSteps.page(shown.recreate().get()));
    }
}
