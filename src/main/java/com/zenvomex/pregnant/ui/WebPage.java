/*
 * Wraps a WebView in a layout that covers the page with a loading view until the page finishes,
 * and shows a tap-to-retry hint when loading fails. Callers call load with a URL, can run
 * JavaScript, add script interfaces, go back or reload, and can receive page titles through
 * WebPageClient. The mLoadFailed flag connects the chrome client and the view client: an error
 * sets it, which keeps the page hidden even when progress reaches 100. Links whose origin differs
 * from the last loaded URL, and downloads, are handed to other apps with ACTION_VIEW.
 */
package com.zenvomex.pregnant.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;

public class WebPage extends LinearLayout {

    private static final String TAG = WebPage.class.getSimpleName();
    private WebView mWebView;
    private LinearLayout mLoadingView;
    private TextView mHintText;
    private String mUrl = "";
    private PregnantApp mApp;
    private Context mContext;
    /**
     * Set by onReceivedError and cleared by load and reload. While it is set, reaching 100%
     * progress does not reveal the page.
     */
    private boolean mLoadFailed = false;

    public WebPage(Context context) {
        super(context);
        mContext = context;
        mApp = (PregnantApp) mContext.getApplicationContext();
        // The layout is inflated without a parent, so these match-parent params are what make it
        // fill this view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.web, null);
        find_view_init(v);
        addView(v, params);
    }

    
    public WebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mApp = (PregnantApp) mContext.getApplicationContext();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.web, null);
        find_view_init(v);
        addView(v, params);
    }

    /**
     * Stores url as the base for later same-origin checks and resets the error state and hint. It
     * then starts loading with the page hidden behind the loading view.
     */
    public void load(String url) {
        mUrl = url;
        Log.d(TAG, url);
        mLoadFailed = false;
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        mHintText.setOnClickListener(null);
        mWebView.loadUrl(url);
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs the script in the current page by loading it as a javascript: URL.
     */
    public void runjs(String js) {
        Log.d(TAG, "runjs:" + js);
        mWebView.loadUrl("javascript:" + js);
    }

    private void find_view_init(View v) {
        mWebView = ((WebView) v.findViewById(R.id.webview));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The app cache limit is 1024 * 1024 = 1,048,576 bytes.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        
        mLoadingView = (LinearLayout)v.findViewById(R.id.loadingview);
        mHintText = (TextView)v.findViewById(R.id.hint);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        mHintText.setOnClickListener(null);
    }

    /**
     * Makes object callable from page scripts under name; it applies to pages loaded after this
     * call.
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not fetched here. The URL is passed to any app that handles
            // ACTION_VIEW, and if none exists only a log line is written.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                ((MyActivity)mContext).startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "no activity for " + url);
            }
        }
    }
    
    WebPageClient mWebPageClient = null;
    public void setWebPageClient(WebPageClient c) {
        mWebPageClient = c;
    }
    
    /**
     * Receives each page title reported by the WebView, together with the WebPage that loaded it.
     */
    public static interface WebPageClient {
        public void onReceivedTitle(WebPage page, String title);
    }
    
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 100 after an error does not reveal the page, so the retry hint stays in
            // front of it.
            if (newProgress == 100 && !mLoadFailed) {
                mWebView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        }

        // Forwards the title only when a WebPageClient has been set.
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mWebPageClient != null) {
                mWebPageClient.onReceivedTitle(WebPage.this, title);
            }
        }

        public void onPageFinished(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    };

    View.OnClickListener mOnReloadListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            reload();
        }
    };
    
    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "ecode=" + errorCode + " desc:" + description);
            // Marks the load as failed, covers the page, and makes the hint a retry button that
            // calls reload.
            mLoadFailed = true;
            mWebView.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            mHintText.setText(mContext.getString(R.string.hint_retry_getting_data));
            mHintText.setOnClickListener(mOnReloadListener);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to another origin leave the WebView and open in an external app. True is
            // returned so the WebView does not also load them.
            if (!isSameOrigin(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "no activity for " + url);
                }
                return(true);
            }
              // Same-origin links load in place behind the loading view, which progress 100
              // removes again.
              view.loadUrl(url);
              mWebView.setVisibility(View.INVISIBLE);
              mLoadingView.setVisibility(View.VISIBLE);
            return(true);
          }

    };
    
    /**
     * Compares only scheme and host against mUrl, the URL last passed to load; ports and paths are
     * ignored. For example, base https on host a and target http on host A counts as the same
     * origin.
     */
    private boolean isSameOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(mUrl);
        String scheme = target.getScheme();
        String baseScheme = base.getScheme();
        if (scheme == null || baseScheme == null) {
            return false;
        }
        // http and https count as interchangeable; any other schemes must match exactly, ignoring
        // case.
        boolean web = (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && (baseScheme.equalsIgnoreCase("http") || baseScheme.equalsIgnoreCase("https"));
        if (!web && !scheme.equalsIgnoreCase(baseScheme)) {
            return false;
        }
        String host = target.getHost();
        String baseHost = base.getHost();
        // When both hosts are null they match; a null host never matches a non-null one.
        return host == null ? baseHost == null : host.equalsIgnoreCase(baseHost);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }
    
    public void goBack() {
        mWebView.goBack();
    }
    
    /**
     * Reloads the current WebView page, which may differ from mUrl after in-page navigation. It
     * resets the hint and failure flag just as load does.
     */
    public void reload() {
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        Log.d(TAG, mUrl);
        mHintText.setText(mContext.getString(R.string.hint_getting_data));
        mHintText.setOnClickListener(null);
        mLoadFailed = false;
        mWebView.reload();
    }
}
