/*
 * Shows one web page, described by a WebPageData parcel, in a WebView, with an optional header bar
 * for closing and sharing. onCreate reads the parcel from the launch intent, builds the header and
 * the WebView, and starts loading the page's open URL while a loading panel covers the view. The
 * WebViewClient and WebChromeClient share the hasError flag. A load error swaps in a retry hint
 * that calls reload, and reaching 100 percent progress with no error reveals the page. Clicked
 * links either go through DocWebPage.openOutside or load in place, and the back key steps through
 * WebView history before leaving the activity.
 */
package com.zenvomex.pregnant;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.data.WebPageData;
import com.zenvomex.pregnant.jswrap.DocJsWrap;
import com.zenvomex.pregnant.share.ShareBoardActivity;
import com.zenvomex.pregnant.ui.DocWebPage;

public class NormalWebViewerActivity extends ShareBoardActivity {
	
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.NormalWebViewer";
	
	private static String PAGE_DATA = "pagedata";
	
	/**
	 * Returns null for null data, so callers never get an intent without a page. Otherwise it
	 * packs the data under PAGE_DATA and sets FLAG_ACTIVITY_NEW_TASK, so the intent can also be
	 * started from a context that is not an activity.
	 */
	public static Intent createIntent(WebPageData data) {
		if (data == null) {
			return null;
		}
		Intent intent = new Intent(LAUNCH_ACTION);
		Bundle bundle = new Bundle();
		bundle.putParcelable(PAGE_DATA, data);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		return intent;
	}
	
	
	
	
	DocWebPage.WebPageClient mWebPageClient = null; 
	private Context mContext;
	private WebView mWebView;
	private LinearLayout mLoadingView;
	private TextView mHintText;
	private WebPageData pagedata = null;
	private boolean hasError = false;

	/**
	 * The left header icon closes the activity and the right one opens the share panel. initTitle
	 * attaches this listener to the right icon only when the page can be shared.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.top_right:
				openShare();
				break;
			}
		}
	};
	
	/**
	 * Attached to the hint text only after a load error, so tapping the hint retries the load;
	 * initViews and reload detach it again.
	 */
	View.OnClickListener mOnReloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reload();
		}
	};
	
	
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.normalwebview);
		String eventName = "hy_normalweb";
		EventTrackAgent.onEvent(this, eventName);
		Intent intent = getIntent();
		pagedata = intent.getParcelableExtra(PAGE_DATA);
		// Without page data the activity stays open on the bare layout: the header is not set up,
		// the WebView is not configured and nothing is loaded.
		if (pagedata == null) return;
		
		// mContext must be set before initViews, which reads strings through it.
		mContext = this;
		initTitle();
		initViews();
		
		// Loads into a hidden WebView; the loading panel stays until progress reaches 100 or a
		// link is overridden.
		mWebView.loadUrl(pagedata.openUrl);		
	}
	
	private void initTitle() {
		RelativeLayout headland = (RelativeLayout) findViewById(R.id.header_normal);
		// When the header is hidden, the early return skips wiring both icons and setting the
		// title.
		if (pagedata.useTitle) {
			headland.setVisibility(View.VISIBLE);
		} else {
			headland.setVisibility(View.GONE);
			return;
		}
		ImageView imgv = (ImageView) findViewById(R.id.top_left);
		imgv.setOnClickListener(mOnClickListener);
		
		// The share icon and its click handler are set only for shareable pages, so openShare is
		// reachable only then.
		if (pagedata.canBeShared) {
			imgv = (ImageView) findViewById(R.id.top_right);
			imgv.setOnClickListener(mOnClickListener);
			imgv.setImageResource(R.drawable.icon_share_white);			
		}
		
		TextView text = (TextView) findViewById(R.id.top_title);
		text.setText(pagedata.title);		
	}
	
	private void initViews() {
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 使WebView支持JavaScript
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setAppCacheMaxSize(1024*1024);
        mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mLoadingView = (LinearLayout) findViewById(R.id.loadingview);
		mHintText = (TextView) findViewById(R.id.hint);
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		// The WebView starts hidden, and the hint shows the fetching text with no click handler.
		// onProgressChanged or shouldOverrideUrlLoading later make the page visible.
		mWebView.setVisibility(View.GONE);
		mHintText.setOnClickListener(null);
		mWebView.cancelLongPress();
		// Exposes a DocJsWrap object to page scripts under the name Doc.
		mWebView.addJavascriptInterface(new DocJsWrap(this, null, null), "Doc");
	}
	
	
    /**
     * The back key first navigates back in WebView history. Only when there is no earlier page
     * does it fall through to the default handling, which closes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {  
        	mWebView.goBack();  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Setting hasError stops onProgressChanged from revealing the failed page when
			// progress reaches 100; onPageStarted clears it for the next load.
			hasError = true;
			mWebView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mHintText.setText(mContext.getString(R.string.hint_retry_getting_data));
			mHintText.setOnClickListener(mOnReloadListener);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// openOutside gets both the clicked URL and the page's own open URL. When it returns
			// true the link has been handled there, and the WebView stays on the current page.
			if (DocWebPage.openOutside(mContext, url, pagedata.openUrl)) {
				return true;
			}
			// Otherwise the link loads in this WebView, and returning true keeps the WebView from
			// loading it a second time. The page is revealed at once instead of waiting for
			// progress.
			view.loadUrl(url);
			mWebView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			return true;
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			hasError = false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
		}
		
	};
	
	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Only a complete load reveals the page, and only if no error was reported since the
			// last page start.
			if (newProgress == 100) {
				if (mWebView != null  && !hasError) {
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
	 * Restores the loading panel and the fetching hint, and detaches the retry listener so further
	 * taps do nothing until the next error. It then reloads; onPageStarted clears hasError.
	 */
	private void reload() {
		mWebView.setVisibility(View.INVISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		mHintText.setOnClickListener(null);
		mWebView.reload();
	}
	
	/**
	 * Downloads are not saved here. The URL is handed to whatever app handles ACTION_VIEW for it,
	 * and if there is none the ActivityNotFoundException is swallowed and nothing happens.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
	
	/**
	 * Builds share text from the page data and passes title, URL and description, in that order,
	 * to shareBottomTwo. Each value falls back when empty: the summary to the app name, the share
	 * title to the page title, and the share URL to the open URL.
	 */
	void openShare() {
		String desc = pagedata.getSummary();
		// Truncation runs before the empty check. For example, a 55-character summary is cut to
		// its first 40 characters, and an empty summary still falls back to the app name.
		if (desc.length() > 40) desc = desc.substring(0, 40);
		if (desc.length() == 0) {
			desc = getString(R.string.app_name);
		}
		String star = pagedata.getShareTitle();
		if (star.length() == 0) star = pagedata.getTitle();
		String url = pagedata.getShareUrl();
		if (url.length() == 0) {
			url = pagedata.getOpenUrl();
		}
		shareBottomTwo(star, url, desc);
	}
}
