/*
 * Checks the ask lists against the stub server, started once for the class: the Q&A tab of the
 * main screen and the pages of AskMainActivity, picked by the index given to createIntent. The
 * tests post 21 or 22 items so that the first load cannot hold them all. A pull must add only
 * newer rows on top without repeats, and scrolling to the end must add the older rows below.
 * page() finds the view of a fragment by its class, for the pages that sit in fragments.
 */
package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.fragment.AskNativeMineFragment;
import com.zenvomex.pregnant.fragment.AskNativeReplyFragment;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The question lists of the Q&A tab and of the home button, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AskListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void theQaTabListsTheServersAsksUnderTheNoticeRows() throws Exception {
        AskSteps.started();
        String ask = "孕吐吃什么好 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", ask);

        Activity main = Screens.start(MainActivity.createIntent()).get();
        main.findViewById(R.id.button_ask).performClick();
        Screens.run(1000);
        View tab = main.findViewById(R.id.fragment_layout);
        // The newest ask comes first, above the fixed notice rows that are also checked.
        assertEquals(ask, AskSteps.rows(tab).get(0));
        HomeSteps.shown(tab, ask);
        HomeSteps.shown(tab, "社区公约");
        HomeSteps.shown(tab, "登录后可以提问、回复并同步数据");
        HomeSteps.shown(tab, "哪些东西要少吃");
    }

    @Test
    public void loadMoreAddsOlderAsksBelowAndPullAddsNewerOnTopOnce() throws Exception {
        AskSteps.started();
        String tag = "湿疹 " + System.nanoTime() + " #";
        for (int i = 1; i <= 21; i++) {
            AskSteps.postAsk("BABY", tag + i);
        }
        // Index 1 is the page the BABY asks are expected on.
        Activity asks = Screens.start(AskMainActivity.createIntent(1)).get();
        Screens.run(1000);
        View page = asks.findViewById(R.id.pager);
        List<String> rows = AskSteps.rows(page);
        assertEquals(tag + 21, rows.get(0));
        // 21 asks do not fit the first load, so the oldest is not shown yet.
        assertFalse(rows.contains(tag + 1));

        // A pull with nothing new comes first; it must repeat no row, which the check on #2 below
        // proves.
        AskSteps.pull(page);
        AskSteps.scrollToEnd(page);
        rows = AskSteps.rows(page);
        // After loading more, the oldest ask sits at index 20, below the 20 newer ones.
        assertEquals(tag + 1, rows.get(20));
        assertEquals(1, Collections.frequency(rows, tag + 2));

        AskSteps.postAsk("BABY", tag + 22);
        AskSteps.pull(page);
        List<String> pulled = AskSteps.rows(page);
        assertEquals(tag + 22, pulled.get(0));
        // The pull put #22 on top and left every older row as it was.
        assertEquals(rows, pulled.subList(1, pulled.size()));
    }

    @Test
    public void mineListsMyAsksAndRepliesListsTheAnswersToThemOlderOnLoadMore() throws Exception {
        AskSteps.started();
        String mine = "便秘怎么办 " + System.nanoTime() + " #";
        for (int i = 1; i <= 21; i++) {
            AskSteps.postAsk("PREGNANT", mine + i);
        }
        Ask ask = AskSteps.newest("PREGNANT");
        String answer = "多吃蔬菜 " + System.nanoTime() + " #";
        // 22 answers, so the first load of replies cannot hold them all.
        for (int i = 1; i <= 22; i++) {
            AskSteps.answerFromAnotherPhone(ask, 0, answer + i);
        }

        Activity asks = Screens.start(AskMainActivity.createIntent(2)).get();
        Screens.run(1000);
        asks.findViewById(R.id.navi_mine).performClick();
        Screens.run(500);
        // The mine and reply pages are fragments, so their view is found by class.
        View mineList = page(asks, AskNativeMineFragment.class);
        assertEquals(mine + 21, AskSteps.rows(mineList).get(0));
        assertFalse(AskSteps.rows(mineList).contains(mine + 1));
        AskSteps.scrollToEnd(mineList);
        assertTrue(AskSteps.rows(mineList).contains(mine + 1));

        asks.findViewById(R.id.navi_reply).performClick();
        Screens.run(500);
        View replies = page(asks, AskNativeReplyFragment.class);
        AskSteps.pull(replies);
        List<String> rows = AskSteps.rows(replies);
        assertEquals(answer + 22, rows.get(0));
        // The answers from the other phone are shown under an anonymous label.
        HomeSteps.shown(replies, "匿名妈妈回复了我");
        assertFalse(rows.contains(answer + 1));
        AskSteps.pull(replies);
        // A second pull with nothing new adds no copy of the newest answer.
        assertEquals(1, Collections.frequency(AskSteps.rows(replies), answer + 22));
        AskSteps.scrollToEnd(replies);
        assertTrue(AskSteps.rows(replies).contains(answer + 1));
    }

    /** The view of the screen's page of that class. */
    static View page(Activity screen, Class<?> cls) {
        // Returns the view of the first fragment of that class; it is null if that fragment has no
        // view yet.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // No such fragment on the screen fails the test with the class named.
        throw new AssertionError(cls + " not shown");
    }
}
