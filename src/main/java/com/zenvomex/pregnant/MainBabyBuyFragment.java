/*
 * Shows a remote web page in a WebView inside a fragment, with back, forward and refresh buttons.
 * onCreateView inflates the layout, and init sets up the WebView, its two clients and the button
 * listeners before the page URL, with the app version appended, is loaded. The WebViewClient sends
 * link taps to a separate activity and loads every other URL in this view, refreshing the history
 * button icons when a page starts and when it finishes. The WebChromeClient swaps the loading view
 * for the WebView once progress reaches 100, but only while hasError is false. reload hides the
 * page and shows the loading view again, so the next completed load reveals the page.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.ui.MyFragment;
import com.zenvomex.pregnant.ui.WebPage;

public class MainBabyBuyFragment extends MyFragment {
    private final static String TAG = MainBabyBuyFragment.class.getSimpleName();
    private final static String WEB_URL = "weburl";

    public static MyFragment instance = null;

    private Context mContext;

    private View mMainView = null;
    private WebView mWebView;
    private LinearLayout mLoadingView;
    private TextView mHintText;

    /* browser */
    private String docUrl = Constant.SHOW_BABY_URL;
    WebPage.WebPageClient mWebPageClient = null;
    private String tempUrl = "";
    /**
     * Cleared whenever a page starts loading, and read at full progress to decide whether the
     * WebView may be shown.
     */
    private boolean hasError = false;

    /**
     * Appends the version code as the query string, so a version code of 42 loads the base URL
     * ending in "?app_version=42".
     */
    public MainBabyBuyFragment() {
        docUrl += "?app_version=" + PregnantApp.getAppInstance().getVersionCode();
    }

    /**
     * Same as the default constructor, but the caller's URL replaces the base URL before the
     * version query is added.
     */
    public MainBabyBuyFragment(String url) {
        docUrl = url;
        docUrl += "?app_version=" + PregnantApp.getAppInstance().getVersionCode();
    }

    /**
     * Returns the static instance when it is set; otherwise it builds a new fragment that uses the
     * default URL.
     */
    public static MyFragment getFragmentInstance() {
        return (MainBabyBuyFragment.instance != null) ?
                MainBabyBuyFragment.instance : new MainBabyBuyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity is kept here because a tapped link later casts it to MyActivity to
        // start the viewer.
        mContext = this.getActivity();
        mMainView = inflater.inflate(R.layout.main_buy_fragment, container, false);
        mWebView = (WebView) mMainView.findViewById(R.id.webview);
        init();
        // The load starts only after init has installed the clients, so the first page's callbacks
        // reach them.
        mWebView.loadUrl(docUrl);
        EventTrackAgent.onEvent(mContext, "hy_buy");
        return mMainView;
    }

    private void init() {
        // Turns on JavaScript and DOM storage for the page's scripts and caps the app cache at
        // 1024 * 1024 * 4 = 4,194,304 bytes.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        mLoadingView = (LinearLayout) mMainView.findViewById(R.id.loadingview);
        mHintText = (TextView) mMainView.findViewById(R.id.hint);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        // The WebView stays hidden behind the loading hint until onProgressChanged reports 100.
        mWebView.setVisibility(View.GONE);
        // With no listener set, a tap on the hint does nothing, so the hint case in mListener runs
        // only if a listener is attached to the hint later.
        mHintText.setOnClickListener(null);

        ImageView historyGoBack = (ImageView) mMainView.findViewById(R.id.history_goback);
        ImageView historyForward = (ImageView) mMainView.findViewById(R.id.history_forward);
        ImageView historyRefresh = (ImageView) mMainView.findViewById(R.id.history_refresh);
        historyGoBack.setOnClickListener(mListener);
        historyForward.setOnClickListener(mListener);
        historyRefresh.setOnClickListener(mListener);
    }

    /**
     * Steps back only when the WebView reports earlier history; otherwise the tap is ignored.
     */
    private void goBack() {
        WebBackForwardList mWebBack = mWebView.copyBackForwardList();
        int currentIndex = mWebBack.getCurrentIndex();
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    private void goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    private void refresh() {
        reload();
    }

    /**
     * One listener serves all the history buttons and chooses the action by the clicked view's id.
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.history_goback:
                    goBack();
                    break;
                case R.id.history_forward:
                    goForward();
                    break;
                case R.id.history_refresh:
                    refresh();
                    break;
                case R.id.hint:
                    reload();
                    break;
            }
        }

    };

    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The hit test result describes the element last touched. A link or image-link type
            // marks a user tap, while loads started by scripts or redirects fall to the else
            // branches.
            WebView.HitTestResult hit = view.getHitTestResult();
            if (hit != null) {
                int hitURL = hit.getType();

                // links tapped by the user open in the Taobao viewer
                if (hitURL == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                        hitURL == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // A tapped link opens in a new activity, and this view stays on the current
                    // page.
                    Intent intent = TaobaoWebViewerActivity.createIntent(url);
                    ((MyActivity) mContext).launchActivity(new Intent(intent));
                }
                else {
                    view.loadUrl(url);
                }
            }
            else {
                view.loadUrl(url);
            }
            // Returning true stops the WebView's own handling, so each URL loads only through the
            // explicit loadUrl calls above.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resetting the flag lets this new load reveal the WebView when it reaches 100
            // percent.
            hasError = false;
            updateHistoryButtons();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            updateHistoryButtons();
        }
    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a finished load, when progress equals 100, can switch the WebView back to
            // visible.
            if (newProgress == 100) {
                if (mWebView != null && !hasError) {
                    mWebView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Looks the buttons up again on each call. Each icon then switches between its normal and
     * disabled drawable according to whether the WebView can go back or forward.
     */
    private void updateHistoryButtons() {
        ImageView historyGoBack = (ImageView) mMainView.findViewById(R.id.history_goback);
        ImageView historyForward = (ImageView) mMainView.findViewById(R.id.history_forward);
        ImageView historyRefresh = (ImageView) mMainView.findViewById(R.id.history_refresh);
        if (mWebView.canGoBack()) {
            historyGoBack.setImageResource(R.drawable.history_goback);
        }
        else {
            historyGoBack.setImageResource(R.drawable.history_goback_disable);
        }

        if (mWebView.canGoForward()) {
            historyForward.setImageResource(R.drawable.history_forward);
        }
        else {
            historyForward.setImageResource(R.drawable.history_forward_disable);
        }
    }

    private boolean isThreeRedirectUrl(String url) {
        if (url.contains(".click.taobao.com")) {
            return true;
        }
        return false;
    }

    /**
     * Hides the page and shows the loading view with the fetching hint again, so the full-progress
     * callback can reveal the reloaded page.
     */
    private void reload() {
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        mHintText.setOnClickListener(null);
        mWebView.reload();
    }
}
