/*
 * Opens a web page given by URL inside a WebView, keeping a loading panel with hint text and
 * progress bar in view until the page appears. createIntent packs the URL into an extra,
 * initSettings configures the WebView, hides it and starts the load, and the two client objects
 * then switch the WebView and the loading panel between shown and hidden as the page progresses,
 * fails or navigates. Link taps stay in the same WebView, except tapped links whose URL contains
 * the checked host string, which are handed to another app. The back key walks the WebView history
 * before leaving the screen.
 */
package com.dratatec.pregnant.fortyweeks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import ui.DocWebPage;
import ui.base.BaseSherlockActivity;

/**
 * 网页文档查看界面
 */
public class NormalWebViewerActivity extends BaseSherlockActivity {

    private static String BASE_URL = "http://www.docs-site.example/pregnant.php/mc/doc/";

    // 链接extra
    private static String URL_EXTRA = "weburl";

    // WebView中loading页
    private LinearLayout loadingView;

    // 显示提示加载信息view
    private TextView hintView;
    // 显示进度条的progressBar
    private ProgressBar progressBar;

    // 显示真实网页内容的WebView
    private WebView webView;

    DocWebPage.WebPageCallback webPage = null;

    // 上下文
    private Context context10;

    // 是否离线模式
    private boolean offlineMode = false;

    // 单击事件
    View.OnClickListener retryListener = new View.OnClickListener() {

        // Reloads the current page; it is attached to the hint text only after a load error, which
        // turns the hint into a retry button.
        @Override
        public void onClick(View v) {
            // 重新加载
            webView.reload();
        }
    };

    // 页面Client,主要处理页面级别异常和转向
    WebViewClient webClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Both branches set the retry hint, hide the progress bar and make the hint clickable;
            // they differ only in whether the WebView or the loading panel is shown.
            if (!offlineMode) {// 非离线模式，网络问题
                // 显示网页
                webView.setVisibility(View.VISIBLE);
                // 不显示Bar
                loadingView.setVisibility(View.INVISIBLE);
                hintView.setText(context10.getString(R.string.hint_retry_getting_data));
                // 不显示进度条
                progressBar.setVisibility(View.INVISIBLE);
                // 监听重新加载事件
                hintView.setOnClickListener(retryListener);
            }
            else { // 离线模式
                // 不显示网页
                webView.setVisibility(View.INVISIBLE);
                // 显示Bar
                loadingView.setVisibility(View.VISIBLE);
                hintView.setText(context10.getString(R.string.hint_retry_getting_data));
                // 不显示进度条
                progressBar.setVisibility(View.INVISIBLE);
                // 监听重新加载事件
                hintView.setOnClickListener(retryListener);
            }
        }

        // 用户点击链接事件
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded in this same WebView and true is returned, so the system does not
            // hand the link to another app.
            view.loadUrl(url);

            if (offlineMode) {
                webView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            }
            else {
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
            }

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // 点击百度链接时用外部浏览器打开
            if (url.contains("baidu.com")) {
                // When there is no hit test result, the resource loads normally.
                if (view.getHitTestResult() == null) {
                    super.onLoadResource(view, url);
                    return;
                }
                int type = view.getHitTestResult().getType();
                // Only a tapped link or linked image opens externally through an ACTION_VIEW
                // intent, after which loading stops in the WebView; other resources whose URL
                // contains the string load as usual.
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    view.stopLoading();
                    return;
                }
            }

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 显示网页
            webView.setVisibility(View.VISIBLE);
        }
    };

    // Chrome, 主要处理加载进度
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a complete load (progress 100) swaps the loading panel for the page.
            if (newProgress == 100 && webView != null) {
                webView.setVisibility(View.VISIBLE);
                // 不显示Bar
                loadingView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    // 获取打开网页的intent
    public static Intent createIntent(String url) {

        // A null or empty URL yields a null intent, so callers must check the result before
        // starting an activity with it.
        if (url == null || url.length() == 0) {
            return null;
        }

        // The screen is addressed by a custom action string, which must match the intent filter
        // declared for it.
        Intent intent = new Intent("com.dratatec.pregnant.fortyweek.NormalWebViewer");
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final boolean initSettings(Bundle savedInstanceState) {

        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.normalwebview);

        webView = (WebView) findViewById(R.id.webview);

        context10 = this;
        // JavaScript and DOM storage are enabled for loaded pages, and the app cache is capped at
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        // 便于显示提示信息
        loadingView = (LinearLayout) findViewById(R.id.loadingview);
        hintView = (TextView) findViewById(R.id.hint);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Initial state: hint text and progress bar shown, WebView GONE, and the hint not
        // clickable until an error attaches retryListener.
        hintView.setText(context10.getString(R.string.hint_getting_data));
        // 显示Bar
        progressBar.setVisibility(View.VISIBLE);
        // 初始化网页还没有显示
        webView.setVisibility(View.GONE);
        // 无法监听重新加载事件
        hintView.setOnClickListener(null);

        // The URL comes from the extra written by createIntent.
        String url = getIntent().getStringExtra(URL_EXTRA);

        webView.loadUrl(url);
        //统计
        MobclickAgent.onEvent(context10, "hy_docviewer");

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back goes to the previous page in the WebView history while one exists; otherwise
            // the default key handling runs.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
