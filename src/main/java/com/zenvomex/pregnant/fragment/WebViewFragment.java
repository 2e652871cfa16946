/*
 * Base class for fragments that show one page in a WebView behind a loading overlay. onCreateView
 * inflates the web layout and initViews configures the WebView and its clients. Subclasses then
 * call addJavascriptInterface and load, which hide the page until the chrome client reports 100%
 * progress. mLoadFailed is shared by load, reload, onReceivedError and onProgressChanged: an error
 * sets it and turns the hint into a retry button, and while it is set, full progress does not
 * reveal the page. load and addJavascriptInterface need initViews to have run first.
 */
package com.zenvomex.pregnant.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.data.Doc;
import com.zenvomex.pregnant.jswrap.DocJsWrap;
import com.zenvomex.pregnant.ui.DocWebPage;
import com.zenvomex.pregnant.ui.MyFragment;

public abstract class WebViewFragment extends MyFragment {
	private static final String TAG = WebViewFragment.class.getSimpleName();

	private static final String REQ_ASK_TPL_URL = "file:///android_asset/tpl/list/m.htm";

	private Context mContext;

	/**
	 * The last URL passed to load; shouldOverrideUrlLoading hands it to openOutside as the page
	 * links are judged against.
	 */
	private String mUrl = "";
	/**
	 * Set by onReceivedError and cleared by load and reload; while true, onProgressChanged leaves
	 * the error overlay in place.
	 */
	private boolean mLoadFailed = false;
	
	private WebView mWebView;
	DocWebPage.WebPageClient mWebPageClient = null;
	private LinearLayout mLoadingView;
	private TextView mHintText;
	private Doc mDocument = null;
	private String mCustomTitle = "";

	private View mMainView = null;

	@Override
	public void onPause() {
		super.onPause();
		LogHelper.LogE(TAG, "onPause");
	}

	@Override
	public void onResume() {
		LogHelper.LogE(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		LogHelper.LogE(TAG, "onCreateView");
		mMainView = inflater.inflate(R.layout.web, container, false);
		initViews();
		return mMainView;
	}
	
	
	@Override
	public void onDestroy() {
		LogHelper.LogE(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogHelper.LogE(TAG, "onDestroyView");
	}
	
	/**
	 * Resets the failure flag, shows the "getting data" hint with a click listener that does
	 * nothing, starts loading and hides the WebView until progress reaches 100.
	 */
	public void load(String url){
		mUrl = url;
		Log.d(TAG, url);
		mLoadFailed = false;
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		mHintText.setOnClickListener(mOnNullListener);
		mWebView.loadUrl(url);
		mWebView.setVisibility(View.INVISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Needs initViews to have set mWebView, so it can only be called after onCreateView.
	 */
	protected void addJavascriptInterface(Object dc, String classname){
		mWebView.addJavascriptInterface(dc, classname);
	}

	private void initViews() {
		mWebView = (WebView) mMainView.findViewById(R.id.webview);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The limit is 1024 * 1024 * 2 = 2,097,152 bytes.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 2);
		mWebView.getSettings().setAllowFileAccess(true);

		mWebView.setWebViewClient(mWebClient);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.cancelLongPress();
		// Every page in this WebView can reach a DocJsWrap as "Doc"; the search subclasses
		// register a new one under the same name.
		mWebView.addJavascriptInterface(new DocJsWrap(getActivity(), null, null), "Doc");

		// loading indicator
		mLoadingView = (LinearLayout) mMainView.findViewById(R.id.loadingview);
		mHintText = (TextView) mMainView.findViewById(R.id.hint);
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		mHintText.setOnClickListener(null);

		
	}

	WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, "ecode=" + errorCode + " desc:" + description);
			// Setting the flag before the overlay changes stops onProgressChanged from showing the
			// failed page when it reaches 100.
			mLoadFailed = true;
			mWebView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mHintText.setText(mContext
					.getString(R.string.hint_retry_getting_data));
			// From here a tap on the hint calls reload().
			mHintText.setOnClickListener(mOnReloadListener);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Bundled pages and the loaded page's own site stay here; any other link opens outside.
			if (!url.startsWith("file:///android_asset/") && DocWebPage.openOutside(mContext, url, mUrl)) {
				return true;
			}
			// Both branches return true, so the WebView never navigates by itself; links kept
			// in-app are loaded here and shown at once without waiting for progress.
			view.loadUrl(url);
			mWebView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.INVISIBLE);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Shows the page only when it finished without an error; the null check covers
			// progress events that arrive before initViews.
			if (progress == 100 && mWebView != null && !mLoadFailed) {
				mWebView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		public void onPageFinished(WebView view, String url) {
			mWebView.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * Downloads are handed to another app with ACTION_VIEW; if no app handles the URL, it is only
	 * logged.
	 */
	private class MyWebViewDownLoadListener implements
			DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d(TAG, "no handler for " + url);
			}
		}
	}

	
	View.OnClickListener mOnReloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reload();
		}
	};

	/**
	 * Installed while a load runs, so tapping the hint does nothing instead of starting a second
	 * reload.
	 */
	View.OnClickListener mOnNullListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Same overlay reset as load, but it reloads the current page instead of a new URL and leaves
	 * mUrl unchanged.
	 */
	public void reload() {
		mWebView.setVisibility(View.INVISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mHintText.setText(mContext.getString(R.string.hint_getting_data));
		mHintText.setOnClickListener(mOnNullListener);
		mLoadFailed = false;
		mWebView.reload();
	}
}
