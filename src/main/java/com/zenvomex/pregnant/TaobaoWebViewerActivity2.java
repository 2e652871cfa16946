/*
 * Shows one web page, taken from the weburl intent extra, with toolbar history buttons and a
 * loading panel that hides the WebView until the page is ready. TaobaoWebViewerActivity opens this
 * screen for each tapped link. Here, unlike there, every navigation, tapped or not, loads in this
 * screen's own WebView, so back and forward move through pages visited here. init must run before
 * the URL is loaded, so that the clients and views it wires are in place for the first load's
 * callbacks.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.app.Configuration;
import com.zenvomex.pregnant.ui.WebPage;

import java.util.ArrayList;

public class TaobaoWebViewerActivity2 extends MyActivity {

	/**
	 * Action that createIntent sets; it is the action TaobaoWebViewerActivity launches for a
	 * tapped link, so the two must match any declared filter.
	 */
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.TaobaoWebViewer2";
	private static String TAG = TaobaoWebViewerActivity2.class.getSimpleName();
	private static String WEBURL = Configuration.getBaseUrl()
	+ "/v2/doc/";
	/**
	 * Extra key shared by createIntent and onCreate; a mismatch would leave onCreate reading null.
	 */
	private static String WEB_URL = "weburl";
	private WebView mWebView;
	private Context mContext;
	private LinearLayout mLoadingView;
	private TextView mHintText;
	private String mUrl;
	WebPage.WebPageClient mWebPageClient = null;
	/**
	 * Starts false and no method here assigns it, so the error and navigation callbacks take the
	 * show-the-page branch.
	 */
	private boolean isLoadingHint = false;
	private String oldUrl = "";
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	private String tempUrl = "";

	/**
	 * Returns null for a null or empty URL, so a caller must not start or wrap the result without
	 * checking it.
	 */
	public static Intent createIntent(String url) {
		if (url == null || url.length() == 0)
			return null;
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.putExtra(WEB_URL, url);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because the platform refuses window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taobao_activity);
		mWebView = (WebView) findViewById(R.id.webview);
		// Set before init, which reads strings through mContext.
		mContext = this;
		init();
		Intent intent = getIntent();
		String url = intent.getStringExtra(WEB_URL);
		// Loads the URL from createIntent with the clients already attached by init.
		mWebView.loadUrl(url);
		EventTrackAgent.onEvent(mContext, "hy_docviewer");
	}

	private void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Application cache limit of 1024 * 1024 * 4 = 4,194,304 bytes (4 MB).
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.setWebViewClient(mWebClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mLoadingView = (LinearLayout) findViewById(R.id.loadingview);
		mHintText = (TextView) findViewById(R.id.hint);
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		// Kept GONE until the first load completes, so the loading panel shows first.
		mWebView.setVisibility(View.GONE);
		mHintText.setOnClickListener(null);
		ImageView back = (ImageView)findViewById(R.id.history_goback);
		ImageView forward = (ImageView)findViewById(R.id.history_forward);
		ImageView refresh = (ImageView)findViewById(R.id.history_refresh);
		// The three toolbar buttons route through mListener, which branches on view id.
		back.setOnClickListener(mListener);
		forward.setOnClickListener(mListener);
		refresh.setOnClickListener(mListener);
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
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
			}
		}
	};

	/**
	 * Goes back one history entry when possible; on the first page it finishes the activity and
	 * returns to the screen that opened it.
	 */
	private void goBack() {
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();  
		int curIndex = mWebBackForwardList.getCurrentIndex(); 
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	private void goForward() {
		if (mWebView.canGoForward())
			mWebView.goForward();
	}

	/**
	 * Delegates to reload so the refresh button shows the loading panel during the reload.
	 */
	private void refresh() {
		reload();
	}

	WebViewClient mWebClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Leaves the WebView's error page visible and the loading panel hidden, and swaps the
			// hint text to the retry message.
			super.onReceivedError(view,errorCode,description,failingUrl);
			if (!isLoadingHint) {
				mWebView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.INVISIBLE);
				mHintText.setText(mContext.getString(R.string.hint_retry_getting_data));
			} else {
				mWebView.setVisibility(View.INVISIBLE);
				mLoadingView.setVisibility(View.VISIBLE);
				mHintText.setText(mContext.getString(R.string.hint_retry_getting_data));
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only sets which view is visible; returning the default result lets every URL, link
			// taps included, load in this WebView, so this screen never opens another viewer.
			if (!isLoadingHint) {
				mWebView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.INVISIBLE);
			} else {
				mWebView.setVisibility(View.INVISIBLE);
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
					return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// Refreshes the forward icon as each load starts, and again when it finishes.
			updateHistoryButtons();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Makes the page visible even if progress 100 was not reported for this load.
			mWebView.setVisibility(View.VISIBLE);
			updateHistoryButtons();
		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// At 100 the page replaces the loading panel; the null check covers calls made before
			// mWebView is set.
			if (newProgress == 100 && mWebView != null) {
				mWebView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	/**
	 * Only the forward icon reflects state: enabled art when a forward entry exists, disabled art
	 * otherwise.
	 */
	private void updateHistoryButtons(){
		ImageView backImg = (ImageView) findViewById(R.id.history_goback);
		ImageView forwardImg = (ImageView) findViewById(R.id.history_forward);
		ImageView refreshImg = (ImageView) findViewById(R.id.history_refresh);
		if (mWebView.canGoForward()) {
			forwardImg.setImageResource(R.drawable.history_forward);
		} else {
			forwardImg.setImageResource(R.drawable.history_forward_disable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key while there is web history to go back through; otherwise the
		// default activity handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isThreeRedirectUrl(String url) {
		if (url.contains(".click.taobao.com")) return true;
		return false;
	}

	View.OnClickListener mOnReloadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mWebView.reload();
		}
	};

	/**
	 * Puts the screen back into the loading state before reloading, so the page reappears only
	 * through onProgressChanged or onPageFinished.
	 */
	private void reload() {
		mWebView.setVisibility(View.INVISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		mHintText.setOnClickListener(null);
		mWebView.reload();
	}
}
