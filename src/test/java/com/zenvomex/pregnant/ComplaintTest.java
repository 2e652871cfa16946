/*
 * Drives the complaint, delete and lock actions from rows of the ask list and the answer detail
 * screen against the stub server, then checks both what the list still shows and what the server
 * reports afterwards. Each test starts from AskSteps.started, so the static user and reply cache
 * are reset, and adds System.nanoTime to its texts so rows left by earlier tests can't match. The
 * confirm helper taps a row button, checks the dialog's question and presses confirm. Pending
 * requests are cancelled after every test so their callbacks don't run in the next one.
 */
package com.zenvomex.pregnant;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.rsp.AnswerTimeLineRsp;
import com.zenvomex.pregnant.rsp.LoginRsp;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Complaint, delete and lock from a row of the lists, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    /**
     * The stub server has to be up before any request; it is started once for the whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Taps the row's button, checks the question the dialog asks and confirms. */
    static void confirm(View button, String question) throws Exception {
        // HomeSteps.tap clears the queue of started activities before clicking, so later checks
        // see only what this tap started.
        HomeSteps.tap(button);
        // The latest dialog is the one the tap just opened; if the button opened none, the next
        // line fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        // One second of looper time lets the request sent on confirm come back and the list redraw
        // before the caller asserts.
        Screens.run(1000);
    }

    @After
    public void cancelRequests() {
        Screens.cancelRequests();
    }

    @Test
    public void aComplaintRemovesAnothersAskAndTheOwnAskIsDeleted() throws Exception {
        AskSteps.started();
        // nanoTime makes both texts unique, so row and timeline checks find only this test's asks.
        String theirs = "能喝咖啡吗 " + System.nanoTime();
        String mine = "能吃螃蟹吗 " + System.nanoTime();
        // Posted under another device id while logged out, so the row offers a complaint button,
        // while this device's own ask offers delete.
        AskSteps.askFromAnotherPhone("another-phone", theirs);
        AskSteps.postAsk("PREGNANT", mine);
        Activity list = Screens.start(AskMainActivity.createIntent(0)).get();
        Screens.run(1000);
        View page = list.findViewById(R.id.pager);
        // The own ask was posted last, so it heads the newest-first list with theirs next;
        // subList(0, 2) ignores older asks from earlier tests.
        assertEquals(Arrays.asList(mine, theirs), AskSteps.rows(page).subList(0, 2));

        confirm(AskSteps.row(page, theirs).findViewById(R.id.ask_item_complaint), "确定要举报吗？");
        assertFalse(AskSteps.rows(page).contains(theirs));
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

        confirm(AskSteps.row(page, mine).findViewById(R.id.ask_item_delete), "确定要删除吗？");
        assertFalse(AskSteps.rows(page).contains(mine));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The complained-about ask is still the server's newest, so the complaint only hid it from
        // this list, and the delete reached the server.
        assertEquals(theirs, AskSteps.newest("PREGNANT").getContent());
    }

    @Test
    public void aComplaintRemovesAnAnswerFromTheAsk() throws Exception {
        AskSteps.started();
        String content = "孕期能染发吗 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", content);
        Ask ask = AskSteps.newest("PREGNANT");
        // A replyTo of 0 answers the ask itself rather than an answer under it.
        AskSteps.answerFromAnotherPhone(ask, 0, "可以随便染");
        Activity detail = Screens.start(AnswerNativeMainActivity.createIntent(ask)).get();
        Screens.run(1000);
        // The detail screen has no pager, so the whole decor view is searched for the list.
        View root = detail.getWindow().getDecorView();
        confirm(AskSteps.row(root, "可以随便染").findViewById(R.id.complaintPanel), "确定要举报吗？");
        // The only answer was complained about, so rows finds nothing left in the detail list.
        assertTrue(AskSteps.rows(root).isEmpty());
        // the server holds the complaint against the answer
        TestServer.Callback<AnswerTimeLineRsp> answers = new TestServer.Callback<AnswerTimeLineRsp>(
                new AnswerTimeLineRsp(ask.getSource()));
        RequestApi.getAnswerTimeLineTop(answers, ask.getId(), ask.getSource(), 0L);
        // The complaint flag is read by reflection; a value of 1 shows the server recorded the
        // complaint against the answer.
        Field complaint = Answer.class.getDeclaredField("complaint");
        complaint.setAccessible(true);
        assertEquals(1L, complaint.getLong(answers.await().getTimeLine().get(0)));
    }

    @Test
    public void anAdminLocksTheAuthorOfAnAskByALongPress() throws Exception {
        AskSteps.started();
        TestServer.Callback<LoginRsp> login = new TestServer.Callback<LoginRsp>(new LoginRsp());
        // Logs in with the admin account the lock action needs, then marks the app as logged in as
        // the app itself would.
        RequestApi.doLogin(login, "admin@example.com", "123456");
        login.await();
        PregnantApp.getAppInstance().setLoginStatus(true);
        String spam = "加微信买代购 " + System.nanoTime();
        // A device id unique to this run makes the spammer a new author each time.
        AskSteps.askFromAnotherPhone("spam-phone-" + System.nanoTime(), spam);

        Activity list = Screens.start(AskMainActivity.createIntent(0)).get();
        Screens.run(1000);
        View page = list.findViewById(R.id.pager);
        View row = AskSteps.row(page, spam);
        ListView lv = AskSteps.list(page).getRefreshableView();
        int at = lv.getPositionForView(row);
        // The long press goes straight to the list's item long-click listener with the row's
        // position and id, as the framework would pass them.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, at, lv.getItemIdAtPosition(at));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定锁定该用户吗？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        Screens.run(1000);
        assertFalse(AskSteps.rows(page).contains(spam));
        // Locking the author also drops their ask from the server's timeline, checked on every
        // returned ask.
        for (Ask ask : AskSteps.timeline("PREGNANT")) {
            assertNotEquals(spam, ask.getContent());
        }
    }
}
