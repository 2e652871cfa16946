/*
 * Checks the ask editor against the stub server, started once for the class: a new ask sent as a
 * guest from the list, an answer and a reply to it sent logged in, an empty post that must not be
 * sent, and a picked picture that the upload makes the user's head. send() types the text, presses
 * submit and waits for the editor to close with its success toast. Each posted text gets a
 * nanoTime suffix so a pull finds it among the asks other tests leave on the shared server.
 */
package com.zenvomex.pregnant;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.CheckLoginRsp;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ask editor in its three modes, as a guest and logged in, and its picture upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AskEditTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Types the text, sends it and waits for the editor to close. */
    static void send(final Activity editor, String text) throws Exception {
        ((EditText) editor.findViewById(R.id.content)).setText(text);
        // Sending is asynchronous; the editor finishes only after the server has answered.
        editor.findViewById(R.id.submit_btn).performClick();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // Checked again after the wait, so a wait that ran out still fails the test here.
        assertTrue(editor.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void cancelRequests() {
        // Stops requests still running so they cannot finish into the next test.
        Screens.cancelRequests();
    }

    @Test
    public void aGuestsAskFromTheListShowsOnTopAfterAPullUnderNoName() throws Exception {
        AskSteps.started();
        Activity list = Screens.start(AskMainActivity.createIntent(0)).get();
        Screens.run(1000);
        View page = list.findViewById(R.id.pager);
        // The list page holds the button that opens the editor, found by its label.
        HomeSteps.tap(page, "我要提问（孕期）");
        Activity editor = Screens.next().get();
        assertTrue(editor instanceof AskEditActivity);
        String content = "孕32周胎动少了正常吗 " + System.nanoTime();
        send(editor, content);

        // The list shows the new ask only after a pull.
        AskSteps.pull(page);
        assertEquals(content, AskSteps.rows(page).get(0));
        assertEquals("PREGNANT", AskSteps.newest("PREGNANT").getSource());
        // An ask sent as a guest comes back with an empty nickname.
        assertEquals("", AskSteps.newest("PREGNANT").getUser().getNickName());
        // the server tags the ask with the keyword its text holds
        assertEquals("胎动", AskSteps.newest("PREGNANT").keyword1);
    }

    @Test
    public void anAnswerAndAReplyToItPostedLoggedInShowUnderTheAsk() throws Exception {
        AskSteps.started();
        // logIn returns the nickname, which every post from now on carries.
        String nick = AskSteps.logIn();
        String content = "产检要空腹吗 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", content);
        Activity list = Screens.start(AskMainActivity.createIntent(0)).get();
        Screens.run(1000);
        HomeSteps.tap(list.findViewById(R.id.pager), content);
        Activity detail = Screens.next().get();
        Screens.run(500);
        View root = detail.getWindow().getDecorView();

        HomeSteps.tap(detail.findViewById(R.id.answer_btn));
        // The answer button opens the editor in its answer mode.
        send(Screens.next().get(), "抽血要空腹");
        AskSteps.pull(root);
        assertEquals(Arrays.asList("抽血要空腹"), AskSteps.rows(root));
        // The answer's row shows the poster's nickname.
        HomeSteps.shown(AskSteps.row(root, "抽血要空腹"), nick);

        HomeSteps.tap(AskSteps.row(root, "抽血要空腹").findViewById(R.id.replyPanel));
        send(Screens.next().get(), "谢谢");
        AskSteps.pull(root);
        // A reply shows above the answer it replies to, with "@" and the nickname in front: for
        // nickname "x" the row reads "@x 谢谢".
        assertEquals(Arrays.asList("@" + nick + " 谢谢", "抽血要空腹"), AskSteps.rows(root));
    }

    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        AskSteps.started();
        // Started straight in its ask mode for the BABY source, with no list under it.
        Activity editor = Screens.start(AskEditActivity.createAskIntent("BABY")).get();
        editor.findViewById(R.id.submit_btn).performClick();
        Screens.run(500);
        assertFalse(editor.isFinishing());
        // No dialog and no toast: an empty post neither reaches the server nor shows an error.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureBecomesTheUsersHeadThroughTheUpload() throws Exception {
        AskSteps.started();
        AskSteps.logIn();
        String picture = AnswerDetailTest.pictureFile();
        Activity editor = Screens.start(AskEditActivity.createAskIntent("PREGNANT")).get();
        editor.findViewById(R.id.user_profile_pic).performClick();
        // Tapping the head picture starts a chooser for a result instead of opening a screen.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A made-up content URI, served from the PNG file by the shadow resolver, is handed back
        // as the picked image.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(editor.getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The head changes only once the upload has finished and the server has given the
                // file's address.
                return PregnantApp.getUser_2().getUserHead().contains("/pub/osm/v1/files/");
            }
        });
        String head = PregnantApp.getUser_2().getUserHead();
        assertTrue(head.startsWith("https://"));
        // the server holds the uploaded picture, and has it as the user's head
        HttpURLConnection file = (HttpURLConnection) new URL(head).openConnection();
        assertEquals(200, file.getResponseCode());
        assertTrue(file.getContentType().startsWith("image/"));
        assertTrue(file.getContentLength() > 0);
        // checkLogin reads the user back from the server, so the head is stored there as well as
        // in the app.
        TestServer.Callback<CheckLoginRsp> check = new TestServer.Callback<CheckLoginRsp>(new CheckLoginRsp());
        RequestApi.checkLogin(check);
        assertEquals(head, check.await().getUser().getUserHead());
    }
}
