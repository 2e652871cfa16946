/*
 * Posts an ask and marks the new-answer check as done now, then shows the main screen's badge
 * stays hidden until someone answers after that time and the screen comes back to the front. The
 * lit badge also shows on the ask screen's reply tab, and opening that tab hides it and clears the
 * app's pending-reply flag.
 */
package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The new-reply check when the main screen starts lights the badges from the server's count.
 */
@RunWith(RobolectricTestRunner.class)
public class NewReplyBadgeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void anAnswerSinceTheLastCheckLightsTheBadgeUntilTheRepliesAreSeen() throws Exception {
        AskSteps.started();
        String content = "孕酮低怎么办 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", content);
        // The last check is set to now, so this ask, which has no answers yet, lights nothing.
        PregnantApp.setLastCheckNewAnswerTime(System.currentTimeMillis());
        ActivityController<? extends Activity> controller = Screens.start(MainActivity.createIntent());
        final Activity main = controller.get();
        Screens.run(1000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.hint_info_new).getVisibility());

        // The answer is posted more than a second after the last check time.
        Thread.sleep(1100);
        AskSteps.answerFromAnotherPhone(AskSteps.newest("PREGNANT"), 0, "多休息");
        // Taking the screen through stop and back to resume makes it check for new replies again.
        controller.pause().stop().restart().start().resume();
        // The check answers asynchronously, so the test waits until the badge turns visible.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.hint_info_new).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.hint_info_new).getVisibility());

        Activity asks = Screens.start(AskMainActivity.createIntent(0)).get();
        assertEquals(View.VISIBLE, asks.findViewById(R.id.hint_new_reply).getVisibility());
        asks.findViewById(R.id.navi_reply).performClick();
        assertEquals(View.INVISIBLE, asks.findViewById(R.id.hint_new_reply).getVisibility());
        assertFalse(PregnantApp.getAppInstance().needNotifyNewAskReply());
    }
}
