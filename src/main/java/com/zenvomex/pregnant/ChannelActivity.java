/*
 * Shows one content channel as a local HTML template in a WebView and fills it with data fetched
 * from the server. onCreate looks up the channel by the key in the launch intent, configures the
 * WebView, exposes a ChannelJsWrap as the script object "Channel" and loads the asset template.
 * When a page finishes loading, loadFirst requests the channel from start_index. The response
 * callback calls the page functions loadNotice and notifyTop through javascript: URLs, with values
 * passed through escapeJs, and stores the next start index. The callback field serves as an
 * in-flight flag so only one top request runs at a time, and onDestroy cancels it.
 */
package com.zenvomex.pregnant;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.jswrap.ChannelJsWrap;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.resource.ResourceChannel;
import com.zenvomex.pregnant.rsp.ChannelRsp;
import com.zenvomex.pregnant.ui.DocWebPage;

public class ChannelActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.CHANNEL";
    private static final String LOCAL_PAGE_PREFIX = "file:///android_asset/";
    /**
     * Extra key shared by createIntent and onCreate.
     */
    private static String EXTERA_CHANNEL = "channel_key";
    private SwipeRefreshLayout mSwipeRefreshView;
    private ProgressBar mProgressBar;

    /**
     * Paging position sent with each getChannel request. It starts at 0 and is replaced only by a
     * successful top response.
     */
    private long start_index;
    WebView mWebView;
    DocWebPage.WebPageClient mWebPageClient = null;
    private Context mContext;
    private ResourceChannel mChannel;

    /**
     * Non-null while a request is pending. The load methods use it to skip duplicate requests, and
     * both callback outcomes set it back to null.
     */
    private OnTopChannelResponseCallback mTopChannelCallback = null;
    private OnMoreChannelResponseCallback mMoreCahnnelCallback = null;

    private boolean isLoadingHint = false;

    /**
     * Only the channel key goes in the intent. onCreate resolves it again through
     * Resource.getChannel.
     */
    public static Intent createIntent(ResourceChannel channel) {
        Intent chnIntent = new Intent(LAUNCH_ACTION);
        chnIntent.putExtra(EXTERA_CHANNEL, channel.getKey());
        chnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chnIntent;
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
    protected void onStop() {
        super.onStop();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    finish();
                    break;
            }
        }
    };

    View.OnClickListener mOnReloadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mWebView.reload();
        }
    };

    WebViewClient mWebClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // When isLoadingHint is false, the refresh view is made visible. Otherwise the refresh
            // view and the progress bar are both hidden.
            if (!isLoadingHint) {
                mSwipeRefreshView.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links under the asset prefix stay in the WebView. Any other non-null URL is offered
            // to external apps through ACTION_VIEW, and a missing handler is ignored. Returning
            // true in every case means the WebView never loads a non-asset URL itself.
            if (url != null && url.startsWith(LOCAL_PAGE_PREFIX)) {
                view.loadUrl(url);
            } else if (url != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
            }
            if (!isLoadingHint) {
                mSwipeRefreshView.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshView.setVisibility(View.INVISIBLE);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page load calls loadFirst, including navigation to another asset
            // page. loadFirst drops the call while a request is still pending.
            mSwipeRefreshView.setVisibility(View.VISIBLE);
            loadFirst();
        }
    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (newProgress == 100 && mSwipeRefreshView != null) {
                mSwipeRefreshView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    private ChannelJsWrap mChannelJsWrap;

    Handler mHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks RequestApi to cancel a pending top request and clears the field.
        stopRequest();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.channel_main);

        mSwipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        mContext = this;

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setColorSchemeResources(R.color.swipe_blue_bright,
                R.color.swipe_green_light, R.color.swipe_orange_light,
                R.color.swipe_red_light);

        mChannel = Resource.getChannel(getIntent().getStringExtra(EXTERA_CHANNEL));

        mWebView = (WebView) findViewById(R.id.webview);

        init();
        initTitle();

        mChannelJsWrap = new ChannelJsWrap(this, mChannel, null);
        // Added before loadUrl so the template's scripts can reach "Channel" as soon as they run.
        mWebView.addJavascriptInterface(mChannelJsWrap, "Channel");
        String url = "file:///android_asset/tpl/list/m.htm";
        mWebView.loadUrl(url);
        mWebView.cancelLongPress();
    }

    private void initTitle() {
        TextView titleVew = (TextView) findViewById(R.id.top_title);
        titleVew.setText(mChannel.getTitle());

        ImageView icon = (ImageView) findViewById(R.id.top_left);
        icon.setImageResource(R.drawable.icon_back);
        icon.setOnClickListener(mOnClickListener);
    }

    /**
     * The checks avoid resetting the refresh animation when it is already in the wanted state.
     */
    protected void showProgressBar() {
        if (!mSwipeRefreshView.isRefreshing()) {
            mSwipeRefreshView.setRefreshing(true);
        }
    }

    protected void hideProgressBar() {
        if (mSwipeRefreshView.isRefreshing()) {
            mSwipeRefreshView.setRefreshing(false);
        }
    }

    private void stopRequest() {
        if (mTopChannelCallback != null) {
            RequestApi.cancel(mTopChannelCallback);
        }
        mTopChannelCallback = null;
    }

    private void init() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 1024 * 1024 * 2 = 2,097,152 bytes.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 2);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(Object value) {
        // Backslashes must be doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would be doubled too. Example: a'b\c becomes a\'b\\c. A null
        // value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Downloads are not fetched by the WebView; the URL is handed to an external app, and the
     * request is dropped if no app can take it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no application can open this link
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView history. Only when there is no history
        // does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests from the stored start_index. A call while a request is pending does nothing.
     */
    private void loadFirst() {
        if (mTopChannelCallback == null) {
            mTopChannelCallback = new OnTopChannelResponseCallback(mChannel);
            RequestApi.getChannel(mTopChannelCallback, mChannel, start_index);
        }
    }

    private void loadMore() {
        if (mMoreCahnnelCallback == null) {
            mMoreCahnnelCallback = new OnMoreChannelResponseCallback(mChannel);
            RequestApi.getChannel(mMoreCahnnelCallback, mChannel, start_index);
        }
    }

    private class OnTopChannelResponseCallback extends OnResponseCallback<ChannelRsp> {

        public OnTopChannelResponseCallback(ResourceChannel channel) {
            super(new ChannelRsp(channel, channel.getKey()));
        }

        @Override
        public void OnSuccess(ChannelRsp rsp) {
            // A non-empty notice id triggers loadNotice whatever ret is. notifyTop runs and
            // start_index advances only when ret is 0, so a failed response keeps the old position
            // for the next request.
            String noticeId = rsp.getNoticeId();
            if (noticeId != null && noticeId.length() > 0) {
                String js = "javascript:loadNotice('channel','" + escapeJs(noticeId) + "')";
                mWebView.loadUrl(js);
            }
            if (rsp.getRet() == 0) {
                String js = "javascript:notifyTop('channel','" + escapeJs(rsp.getRspId()) + "')";
                mWebView.loadUrl(js);
                start_index = rsp.getStartIndex();
            }
            // Clearing the field lets the next onPageFinished start a new request.
            mTopChannelCallback = null;
            hideProgressBar();
        }

        @Override
        public void OnError(BaseError error) {
            // On error, start_index is unchanged and the next page load retries from the same
            // position.
            mTopChannelCallback = null;
            hideProgressBar();
        }
    }

    private class OnMoreChannelResponseCallback extends OnResponseCallback<ChannelRsp> {

        public OnMoreChannelResponseCallback(ResourceChannel channel) {
            super(new ChannelRsp(channel, channel.getKey()));
        }

        @Override
        public void OnSuccess(ChannelRsp rsp) {
            // Same page calls as the top callback, except that start_index is never updated here.
            String noticeId = rsp.getNoticeId();
            if (noticeId != null && noticeId.length() > 0) {
                String js = "javascript:loadNotice('channel','" + escapeJs(noticeId) + "')";
                mWebView.loadUrl(js);
            }
            if (rsp.getRet() == 0) {
                String js = "javascript:notifyTop('channel','" + escapeJs(rsp.getRspId()) + "')";
                mWebView.loadUrl(js);
            }
            mMoreCahnnelCallback = null;
            hideProgressBar();
        }

        @Override
        public void OnError(BaseError error) {
            mMoreCahnnelCallback = null;
            hideProgressBar();
        }
    }

    @Override
    public void onRefresh() {
        hideProgressBar();
    }

}
