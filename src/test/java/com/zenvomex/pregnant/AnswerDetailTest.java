/*
 * Checks the screens that show one ask, with the stub server started once for the class. The
 * native screen is reached from the ask list; it must list the answers newest first, add only
 * newer ones on a pull, and open the ask's picture in the single image viewer. The web variant
 * loads a bundled template; after its page finishes, the activity calls javascript:notifyTop or
 * notifyMore, and loaded() turns the key in that call into html through the page's "Answer"
 * bridge. Each ask text gets a nanoTime suffix so the test finds its own rows among those other
 * tests leave on the shared server.
 */
package com.zenvomex.pregnant;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.jswrap.AnswerJsWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * An ask opened from its list, with its answers and its picture, and the web page variant.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** A picture on the phone. */
    static String pictureFile() throws Exception {
        // The name is fixed, so each call overwrites the same 8x8 PNG in the app's files folder
        // and returns its path.
        File picture = new File(Screens.app().getFilesDir(), "belly.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture.getPath();
    }

    /** An ask with a picture, sent through the OSM upload (logged in, as the code requires). */
    static void postAskWithPicture(String content) throws Exception {
        // The callback holds the response object to fill, and await() hands it back once the
        // request ends; a ret of 0 is taken as success.
        TestServer.Callback<RetRsp> post = new TestServer.Callback<RetRsp>(new RetRsp());
        RequestApi.updateAsk(post, "PREGNANT", content, Arrays.asList(pictureFile()));
        assertEquals(0, post.await().getRet());
    }

    @After
    public void cancelRequests() {
        // Stops requests still running so they cannot finish into the next test.
        Screens.cancelRequests();
    }

    @Test
    public void aTappedAskShowsItsAnswersNewerOnPullAndItsPicture() throws Exception {
        AskSteps.started();
        AskSteps.logIn();
        String content = "B超单怎么看 " + System.nanoTime();
        postAskWithPicture(content);
        Ask ask = AskSteps.newest("PREGNANT");
        AskSteps.answerFromAnotherPhone(ask, 0, content + " 答1");
        AskSteps.answerFromAnotherPhone(ask, 0, content + " 答2");

        Activity list = Screens.start(AskMainActivity.createIntent(0)).get();
        // Gives the list a second of app time to load from the server before its row is tapped.
        Screens.run(1000);
        HomeSteps.tap(list.findViewById(R.id.pager), content);
        Activity detail = Screens.next().get();
        Screens.run(1000);
        View root = detail.getWindow().getDecorView();
        HomeSteps.shown(root, content);
        // Newest first: the second answer sits above the first.
        assertEquals(Arrays.asList(content + " 答2", content + " 答1"), AskSteps.rows(root));

        AskSteps.answerFromAnotherPhone(ask, 0, content + " 答3");
        AskSteps.pull(root);
        // A pull adds only the newer answer, on top, and repeats none.
        assertEquals(Arrays.asList(content + " 答3", content + " 答2", content + " 答1"), AskSteps.rows(root));

        HomeSteps.tap(detail.findViewById(R.id.pic1));
        final Activity viewer = Screens.next().get();
        assertTrue(viewer instanceof SingleImageViewerActivity);
        // The picture loads in the background; the viewer's image turns visible only once it has
        // arrived.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return viewer.findViewById(R.id.image).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void theWebPageVariantGetsTheAskAndItsAnswersThroughItsBridge() throws Exception {
        AskSteps.started();
        String content = "叶酸吃到几周 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", content);
        Ask ask = AskSteps.newest("PREGNANT");
        AskSteps.answerFromAnotherPhone(ask, 0, content + " 答");

        ShadowWebView shadow = shadowOf(webPage(ask));
        // "Answer" is the name under which the activity registers its bridge with the WebView.
        AnswerJsWrap bridge = (AnswerJsWrap) shadow.getJavascriptInterface("Answer");
        assertTrue(bridge.loadAsk().contains(content));
        assertTrue(loaded(shadow).contains(content + " 答"));
        // Names the page's script calls; on newer Android, WebView lets script reach only methods
        // marked @JavascriptInterface. A name with no matching method passes without a check.
        List<String> pageCalls = Arrays.asList("loadAsk", "loadData", "loadMore", "doDelete", "doCompliant",
                "doReplyAnswer", "openSearch");
        for (String name : pageCalls) {
            for (java.lang.reflect.Method m : AnswerJsWrap.class.getMethods()) {
                if (m.getName().equals(name)) {
                    assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
                }
            }
        }
    }

    @Test
    public void aPullOnTheWebPageVariantAddsTheNewerAnswersOnly() throws Exception {
        AskSteps.started();
        String content = "胎动从几周开始 " + System.nanoTime();
        AskSteps.postAsk("PREGNANT", content);
        Ask ask = AskSteps.newest("PREGNANT");
        AskSteps.answerFromAnotherPhone(ask, 0, content + " 一答");
        AskSteps.answerFromAnotherPhone(ask, 0, content + " 二答");

        WebView web = webPage(ask);
        final ShadowWebView shadow = shadowOf(web);
        AskSteps.answerFromAnotherPhone(ask, 0, content + " 三答");
        ((AnswerHtmlMainActivity) web.getContext()).onRefresh();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.getLastLoadedUrl().startsWith("javascript:notifyMore");
            }
        });
        String added = loaded(shadow);
        assertTrue(added.contains(content + " 三答"));
        // The pull hands the page only answers newer than those it already has.
        assertTrue(!added.contains(content + " 二答"));
    }

    /** Opens the web page variant of an ask and waits until its first answers are handed to the page. */
    private static WebView webPage(Ask ask) throws Exception {
        Activity page = Screens.start(AnswerHtmlMainActivity.createIntent("PREGNANT", ask.getId())).get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        final ShadowWebView shadow = shadowOf(web);
        // The page is a template from the app's assets, not from the server.
        assertEquals("file:///android_asset/tpl/list/m.htm", shadow.getLastLoadedUrl());
        // Robolectric never calls the client's onPageFinished itself; until this call the activity
        // would not start loading the answers.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // notifyTop marks the first batch of answers; a refresh later calls notifyMore.
                return shadow.getLastLoadedUrl().startsWith("javascript:notifyTop");
            }
        });
        return web;
    }

    /** The answers' html that the page's last notify call fetches through the bridge. */
    private static String loaded(ShadowWebView shadow) {
        // The key is the quoted text after the first ",'" up to the last quote: for a url ending
        // ",'k7')" it is "k7", which loadData turns into the html.
        String url = shadow.getLastLoadedUrl();
        return ((AnswerJsWrap) shadow.getJavascriptInterface("Answer"))
                .loadData(url.substring(url.indexOf(",'") + 2, url.lastIndexOf("'")));
    }
}
