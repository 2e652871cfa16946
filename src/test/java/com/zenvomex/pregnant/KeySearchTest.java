/*
 * Picks a keyword on the main screen's search tab and follows the result screen that opens,
 * checking its header, its docs page and its asks page against an ask the test has just posted to
 * the stub server. One test recreates the result activity to show the rebuilt pages search the
 * same keyword again. The other switches the stored user to baby mode and resumes the main screen,
 * so the tab offers baby keywords and the asks page leaves out a pregnant-side ask that contains
 * the same word.
 */
package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.fragment.SearchNativeAskFragment;
import com.zenvomex.pregnant.fragment.SearchNativeDocFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A keyword picked on the search tab (pregnant or baby) shows the server's docs and asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeySearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void aPregnantKeywordFromTheSearchTabShowsItsDocsAndAsks() throws Exception {
        AskSteps.started();
        String ask = "孕吐到几周结束 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", ask);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        // The search tab is opened, left for the tools tab and opened again before its list is
        // checked.
        HomeSteps.tap(main.findViewById(R.id.button_search));
        HomeSteps.tap(main.findViewById(R.id.button_tools));
        HomeSteps.tap(main.findViewById(R.id.button_search));
        Screens.run(200);
        View tab = main.findViewById(R.id.fragment_layout);
        // The tab's list must show six rows before a category is picked.
        assertEquals(6, ((ListView) tab.findViewById(R.id.listView)).getCount());
        // Picking a category and then a keyword under it starts the result screen.
        HomeSteps.tap(tab, "孕早期");
        HomeSteps.tap(tab, "孕吐");

        // The controller is kept, not just the activity, so the result screen can be recreated
        // below.
        ActivityController<? extends Activity> shown = Screens.next();
        Activity result = shown.get();
        assertTrue(result instanceof KeySearchResultActivity);
        Screens.run(1000);
        HomeSteps.shown(result.getWindow().getDecorView(), "关键词：孕吐");
        HomeSteps.shown(AskListTest.page(result, SearchNativeDocFragment.class), "早孕反应");
        // The ask just posted heads the ask page, which shows the page searched this keyword with
        // the newest asks first.
        assertEquals(ask, AskSteps.rows(AskListTest.page(result, SearchNativeAskFragment.class)).get(0));
        // Turned, the rebuilt pages search the same keyword again.
        result = shown.recreate().get();
        Screens.run(1000);
        HomeSteps.shown(AskListTest.page(result, SearchNativeDocFragment.class), "早孕反应");
        assertEquals(ask, AskSteps.rows(AskListTest.page(result, SearchNativeAskFragment.class)).get(0));
    }

    @Test
    public void afterSwitchingToBabyModeTheSearchTabOffersTheBundledKeywordsAndOnlyBabyAsks() throws Exception {
        AskSteps.started();
        String baby = "宝宝湿疹反复 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", "孕期湿疹 " + System.nanoTime());
        AskSteps.postAsk("BABY", baby);
        ActivityController<? extends Activity> controller = Screens.start(MainActivity.createIntent());
        Activity main = controller.get();
        HomeSteps.tap(main.findViewById(R.id.button_search));
        // Back on the home tab the user becomes a mother of a 100-day-old baby; pause and resume
        // let the main screen pick up the new status before search is opened again.
        HomeSteps.tap(main.findViewById(R.id.button_main));
        HomeSteps.baby(100);
        controller.pause().resume();
        Screens.run(200);
        main.findViewById(R.id.button_search).performClick();
        Screens.run(200);
        View root = main.findViewById(R.id.fragment_layout);
        HomeSteps.shown(root, "新生儿");
        HomeSteps.tap(root, "湿疹");

        Activity result = Screens.next().get();
        Screens.run(1000);
        HomeSteps.shown(result.getWindow().getDecorView(), "关键词：湿疹");
        // Neither row may be the pregnant-side ask, although its text also contains the keyword.
        for (String row : AskSteps.rows(AskListTest.page(result, SearchNativeAskFragment.class))) {
            assertTrue(row, !row.startsWith("孕期湿疹"));
        }
        assertEquals(baby, AskSteps.rows(AskListTest.page(result, SearchNativeAskFragment.class)).get(0));
    }
}
