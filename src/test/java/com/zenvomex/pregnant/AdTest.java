/*
 * Drives the app's ad handling under Robolectric against the stub server, which is started once
 * for the class before any test runs. ad() builds an Ad from a small JSON object through the app's
 * own parser, and tapAd hands it to the app's handler and returns the screen it starts. The first
 * test checks each mime: "url" opens the in-app viewer, "burl" and "market" start an outside
 * activity, and "apk" asks for confirmation before it queues a download. The other tests check ads
 * fetched from the server, from the More menu and the splash screen, and the link handling of the
 * second viewer.
 */
package com.zenvomex.pregnant;

import static com.zenvomex.pregnant.HomeSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dratatec.pregnant.fortyweeks.R;
import com.google.gson.stream.JsonReader;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Ad;

import java.io.StringReader;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server's ads (splash, More menu), where a tap on one goes by its mime, the goods page
 * and the Taobao viewers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Page the ads point at; the link test below expects its host to count as the viewer's own
     * site.
     */
    static final String PAGE = "https://shop.example/item?id=7";

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    static Ad ad(String mime, String url) {
        // The mime and url are pasted into the JSON unescaped, so they must hold no quote or
        // backslash; the title is fixed, and the viewer is expected to show it.
        return Ad.parser(new JsonReader(new StringReader("{\"title\":\"广告\",\"mime\":\"" + mime + "\",\"url\":\"" + url + "\"}")));
    }

    static Activity tapAd(Activity from, String mime, String url) throws Exception {
        // Only fits mimes that open an app screen; for mimes that start an outside activity or a
        // dialog, the test calls handAdItem directly and reads the started intent or the dialog
        // instead.
        PregnantApp.getAppInstance().handAdItem(from, ad(mime, url));
        return Screens.next().get();
    }

    @Test
    public void anAdGoesWhereItsMimeSays() throws Exception {
        HomeSteps.pregnant(100);
        Activity main = Screens.start(MainActivity.createIntent()).get();
        Activity web = tapAd(main, "url", PAGE);
        assertTrue(web instanceof NormalWebViewerActivity);
        assertEquals(PAGE, HomeSteps.page(web));
        // The viewer shows the ad's title from the JSON.
        shown(web.getWindow().getDecorView(), "广告");
        // A link on the page's own site opens in the viewer, one to another site outside it.
        WebView view = (WebView) web.findViewById(R.id.webview);
        // Robolectric's WebView follows no links itself, so the client is called directly as a
        // tapped link would call it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.example/item?id=8");
        assertEquals("https://shop.example/item?id=8", HomeSteps.page(web));
        // A link to another host leaves the page unchanged and goes out as a started activity
        // carrying that URI.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/");
        assertEquals("https://shop.example/item?id=8", HomeSteps.page(web));
        assertEquals(Uri.parse("https://elsewhere.example/"), shadowOf(Screens.app()).getNextStartedActivity().getData());

        // A "burl" ad opens no screen of the app; it starts a plain ACTION_VIEW intent for the
        // page.
        PregnantApp.getAppInstance().handAdItem(main, ad("burl", PAGE));
        Intent browser = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(PAGE), browser.getData());

        PregnantApp.getAppInstance().handAdItem(main, ad("market", "market://details?id=com.example"));
        assertEquals(Uri.parse("market://details?id=com.example"), shadowOf(Screens.app()).getNextStartedActivity().getData());

        // An "apk" ad first shows a dialog; only its confirm button queues the file with the
        // system DownloadManager.
        PregnantApp.getAppInstance().handAdItem(main, ad("apk", "https://shop.example/app.apk"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        DownloadManager downloads = (DownloadManager) Screens.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download queued in this test's app.
        assertEquals(Uri.parse("https://shop.example/app.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    @Test
    public void moreTabMenuAdOpensItsPage() throws Exception {
        HomeSteps.pregnant(100);
        // The More menu needs the three menu ads from the server, so the test waits for them
        // before building the screen.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PregnantApp.getAppInstance().getMainMenuAd().size() == 3;
            }
        });
        Activity main = Screens.start(MainActivity.createIntent()).get();
        HomeSteps.tap(main.findViewById(R.id.button_more));
        HomeSteps.tap(main.getWindow().getDecorView(), "母婴商城");
        Activity shop = Screens.next().get();
        shown(shop.getWindow().getDecorView(), "母婴商城");
        // The shop entry opens the plain shop address, with no query.
        assertEquals(Configuration.getBaseUrl() + "/v2/sys/shop", HomeSteps.page(shop));

        // a goods ad (mime turl) opens the goods page
        HomeSteps.tap(main.getWindow().getDecorView(), "待产包");
        // The goods ad opens the goods screen instead, whose address carries the app version; with
        // version code 12 the expected address ends "/v2/sys/shop?app_version=12".
        Activity goods = Screens.next().get();
        shown(goods.getWindow().getDecorView(), "商品详情");
        assertEquals(Configuration.getBaseUrl() + "/v2/sys/shop?app_version=" + PregnantApp.getAppInstance().getVersionCode(),
                HomeSteps.page(goods));
    }

    @Test
    public void splashStartupAdOpensItsPage() throws Exception {
        HomeSteps.pregnant(100);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The splash screen can only show the startup ad once it is cached, so the test
                // waits for it first.
                return CacheMgr.getADCache().getStartup() != null;
            }
        });
        Activity splash = Screens.start(Screens.launcherIntent()).get();
        HomeSteps.tap(splash.findViewById(R.id.pic));
        Activity page = Screens.next().get();
        shown(page.getWindow().getDecorView(), "欢迎使用");
        assertEquals(Configuration.getBaseUrl() + "/v2/sys/share", HomeSteps.page(page));
    }

    @Test
    public void taobaoViewerOpensLinksInTheSecondViewer() throws Exception {
        // Started directly with PAGE, the viewer loads it at once.
        Activity taobao = Screens.start(TaobaoWebViewerActivity.createIntent(PAGE)).get();
        WebView web = (WebView) taobao.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The link comes with an anchor hit-test result as well as its URL, as a tap on a link
        // would give.
        shadowOf(web).setHitTestResult(shadowOf(web).createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE + "&next=1"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "&next=1");
        Activity second = Screens.next().get();
        assertTrue(second instanceof TaobaoWebViewerActivity2);
        assertEquals(PAGE + "&next=1", HomeSteps.page(second));
    }
}
