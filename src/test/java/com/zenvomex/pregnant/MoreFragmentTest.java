/*
 * Covers the More tab, meaning share, the version tip and update button and the terms and privacy
 * pages, plus the update offer the main screen raises after its version check. offerVersion edits
 * the stub server's seed data in place, so the one test that raises the offered version puts it
 * back to 1 in a finally block, and the other tests depend on that. Small helpers open the tab,
 * read the tip and reach the shadow download manager, and requests are cancelled after each test.
 */
package com.zenvomex.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.CheckVersionRsp;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The More tab and the version check the main screen starts with.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Clicks the More button and gives the looper time to show the tab; it returns the same
     * activity so calls can chain.
     */
    static Activity moreTab(Activity main) throws Exception {
        main.findViewById(R.id.button_more).performClick();
        Screens.run(100);
        return main;
    }

    static String updateTip(Activity main) {
        return ((TextView) main.findViewById(R.id.update_tip)).getText().toString();
    }

    /**
     * Robolectric's shadow of the download service records each enqueued request, which the tests
     * count.
     */
    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) Screens.app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Sets the version code the stub server offers (its seed data, reached across class loaders). */
    static void offerVersion(long code) throws Exception {
        // The stub server class lives in the system class loader, not in Robolectric's, so none of
        // its types can be named here and every call goes through reflection.
        Object server = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("shared").invoke(null);
        Field seed = server.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        // The version object inside the seed JSON gets a new version_code, which the next version
        // check hands out.
        Object version = seed.get(server).getClass().getMethod("getAsJsonObject", String.class).invoke(seed.get(server), "version");
        version.getClass().getMethod("addProperty", String.class, Number.class).invoke(version, "version_code", code);
    }

    @After
    public void tearDown() {
        Screens.cancelRequests();
    }

    @Test
    public void shareHandsTitleAndLinkToTheShareSheet() throws Exception {
        moreTab(Screens.start(MainActivity.createIntent()).get()).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(Screens.app()).getNextStartedActivity();
        // Sharing goes through a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("推荐一款孕期育儿应用", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/yq/v2/sys/share?"));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        // Code 2 is offered so the main screen's check finds a newer version; the finally block
        // restores 1 even when an assertion fails.
        offerVersion(2);
        try {
            Activity main = Screens.start(MainActivity.createIntent()).get();
            // The version check answers asynchronously, so the test waits until some dialog
            // exists.
            TestServer.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.title)).getText().toString());
            offer.findViewById(R.id.confirm_btn).performClick();
            // Confirming the offer enqueues exactly one download.
            assertEquals(1, downloads().getRequestCount());
            assertEquals("发现新版本", updateTip(moreTab(main)));
        } finally {
            offerVersion(1);
        }
    }

    @Test
    public void noNewerVersionShowsTheCurrentOne() throws Exception {
        Activity main = Screens.start(MainActivity.createIntent()).get();
        TestServer.Callback<CheckVersionRsp> check = new TestServer.Callback<CheckVersionRsp>(new CheckVersionRsp());
        RequestApi.checkVersion(check);
        // A direct check must come back with ret 1 before the tab's tip is read.
        assertEquals(1, check.await().getRet());
        Screens.run(500);
        assertEquals("当前版本 1.0", updateTip(moreTab(main)));
        main.findViewById(R.id.update_btn).performClick();
        // With no newer version, the update button opens no dialog and queues no download.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        Activity main = moreTab(Screens.start(MainActivity.createIntent()).get());
        int[] rows = { R.id.user_agreement_btn, R.id.user_privacy_btn };
        String[] pages = { "terms", "privacy" };
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Activity page = Screens.next().get();
            assertTrue(page instanceof TaobaoWebViewerActivity);
            // Each page's URL is built from the API host system property, a fixed path and the
            // page name.
            assertEquals("https://" + System.getProperty("gbean.api.host") + "/pub/material/v1/" + pages[i],
                    shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
