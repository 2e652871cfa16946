/*
 * Shows one question and its answers in a WebView page loaded from app assets, and fetches the
 * data through RequestApi. When the template finishes loading, onPageFinished starts the first
 * fetch. That callback gives the question HTML to the JavaScript bridge registered as "Answer",
 * records the top and bottom timestamps, and passes the response id to the page. Pull-to-refresh
 * and the page's load-more request both call loadingMore, which fetches with the oldest bottom
 * timestamp seen so far. Each request kind has a callback field that is non-null only while that
 * request is in flight, so duplicate calls are dropped and onDestroy can cancel pending requests.
 */
package com.zenvomex.pregnant;

import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.jswrap.AnswerJsWrap;
import com.zenvomex.pregnant.jswrap.BaseJsWrap;
import com.zenvomex.pregnant.rsp.AnswerTimeLineRsp;
import com.zenvomex.pregnant.ui.DocWebPage;

public class KeySearchedAskDetailActivity extends MyActivity  implements SwipeRefreshLayout.OnRefreshListener{
	
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.SEARCHEDASK.DETAIL"; 
	/**
	 * Only asset URLs that start with this prefix stay inside the WebView; see
	 * shouldOverrideUrlLoading.
	 */
	private static final String LOCAL_PAGE_PREFIX = "file:///android_asset/";
	
	WebView mWebView;
	TextView answer_btn;
	DocWebPage.WebPageClient mWebPageClient = null;
	private AnswerJsWrap mAnswerJs;
	private OnOnceTopAnswerResponseCallback mAnswerLoadingOnceCallback = null;	
	private OnBottomAnswerResponseCallback mAnswerMoreReqCallback = null;
	/**
	 * Both timestamps stay 0 until a successful response; 0 in bottom_time means no answers have
	 * been received yet.
	 */
	private long top_time = 0;
	private long bottom_time = 0;
	private SwipeRefreshLayout mSwipeRefreshView;
	private String mUrl;
	private boolean isLoadingHint = false;
	private boolean loadingfirst = false;
	private Context mContext;
	private Ask mAsk;
	private long ask_id;
	private String source = "PREGNANT";
	private static String EXITRA_ASKID = "ask_id";
	private static String EXITRA_SOURCE = "source";
	public KeySearchedAskDetailActivity() {

	}
	public static Intent createIntent(String source, long ask_id) {
		// A non-positive id returns null instead of an intent, so callers must check the result.
		if (ask_id <= 0) {
			return null;
		}
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXITRA_ASKID, ask_id);
		intent.putExtra(EXITRA_SOURCE, source);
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
	protected void onStop() {
	    super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.answer_main);
		mSwipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_webview);
		
		mContext = this;
		EventTrackAgent.onEvent(this, "hy_search_askdetal");
		mSwipeRefreshView.setOnRefreshListener(this);
		
		mSwipeRefreshView.setColorSchemeResources(R.color.swipe_blue_bright, R.color.swipe_green_light,
				R.color.swipe_orange_light, R.color.swipe_red_light);
		
		// Falls back to 0 when the extra is missing.
		ask_id = getIntent().getLongExtra(EXITRA_ASKID, 0);
		source = getIntent().getStringExtra(EXITRA_SOURCE);
		mAsk = CacheMgr.getPregnantAskCache().get(source, ask_id);
		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript and the WebViewClient must be set before loadUrl below, or onPageFinished
		// would never start the first fetch.
		init();
		initHeader();
		mSwipeRefreshView.setOnRefreshListener(this);

		answer_btn = (TextView) findViewById(R.id.answer_btn);
		answer_btn.setOnClickListener(mOnClickListener);

		mAnswerJs = new AnswerJsWrap(this, source, mAsk, new BaseJsWrap.OnLoadMoreListener(){
			@Override
			public void OnLoadMore() {
				loadingMore();
			}
		});
		
		// The bridge is registered before the template loads, so its scripts can reach "Answer"
		// from the first page load.
		mWebView.addJavascriptInterface(mAnswerJs, "Answer");
		
		mWebView.loadUrl("file:///android_asset/tpl/list/m.htm");
        mWebView.cancelLongPress();
	}	
	@Override
	public void onRefresh() {
		// A swipe has already set the refreshing state, so showProgressBar checks it first; both
		// paths then share loadingMore.
		showProgressBar();
		loadingMore();
	}
	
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
	
	
	private void initHeader(){
		TextView title = (TextView)findViewById(R.id.top_title);
		title.setText(getString(R.string.searched_asks));
		
		ImageView backIcon = (ImageView)findViewById(R.id.top_left);
		backIcon.setImageResource(R.drawable.icon_back);
		backIcon.setOnClickListener(mOnClickListener);
	}
	/**
	 * Cancels each pending request and clears its field, so no late callback touches the destroyed
	 * views.
	 */
	private void stopRequest() {
		if (mAnswerLoadingOnceCallback != null) {
			RequestApi.cancel(mAnswerLoadingOnceCallback);
			mAnswerLoadingOnceCallback = null;
		}
		if (mAnswerMoreReqCallback != null) {
			RequestApi.cancel(mAnswerMoreReqCallback);
			mAnswerMoreReqCallback = null;
		}
	}
	
	private void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 2);
		mWebView.getSettings().setAllowFileAccess(true);
		
		mWebView.setWebViewClient(mWebClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.cancelLongPress();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on every finished page load, including reloads, but starts a request only when none of
	 * this kind is in flight. The request id is the prefix plus the current milliseconds.
	 */
	private void doLoadingOnce(){
		if (mAnswerLoadingOnceCallback == null) {
			String request_id = "answer_top_" + System.currentTimeMillis();
			mAnswerLoadingOnceCallback = new OnOnceTopAnswerResponseCallback(request_id);
			RequestApi.getAnswerTimeLineTop(mAnswerLoadingOnceCallback, ask_id, source, top_time);
		}
	}

	private void loadingMore() {
		if (mAnswerMoreReqCallback != null) {
			return ;
		}
		String request_id = "answer_bottom_" + System.currentTimeMillis();
		mAnswerMoreReqCallback = new OnBottomAnswerResponseCallback(request_id);
		// Sends bottom_time, which is still 0 if no response has arrived yet.
		RequestApi.getAnswerTimeLineTop(mAnswerMoreReqCallback, ask_id, source, bottom_time);
	}

	private class OnOnceTopAnswerResponseCallback extends OnResponseCallback<AnswerTimeLineRsp> {
		public OnOnceTopAnswerResponseCallback(String requestId) {
			super(new AnswerTimeLineRsp(source, requestId));
		}
		@Override
		public void OnSuccess(AnswerTimeLineRsp rsp) {
			// The top fetch accepts a ret of 0 or 1; the bottom callback accepts only 0.
			if(rsp.getRet() == 0L || rsp.getRet() == 1L)
			{
				mAnswerJs.setAskHtml(rsp.getAskHtml());
				mAsk = rsp.getAsk();
				top_time = rsp.getTopTime();
				// bottom_time keeps the smallest bottom time received. For example, starting from
				// 0, a response of 500 sets it to 500, then 300 lowers it to 300, and a later 700
				// leaves it at 300.
				if (bottom_time == 0){
					bottom_time = rsp.getBottomTime();
				}else if(bottom_time > rsp.getBottomTime()){
					bottom_time = rsp.getBottomTime();
				}
				// Passes the response id to the page's notifyTop function.
				mWebView.loadUrl("javascript:notifyTop('answer','"+rsp.getRspId()+"')");
				// When the total count is above 20, the page is told to show its load-more
				// control.
				if (rsp.getTotalCount() > 20){
					mWebView.loadUrl("javascript:doLoadMoreShow('answer')");
				}
			}
			// Cleared on success and on error alike, so a later doLoadingOnce can start a new
			// request.
			mAnswerLoadingOnceCallback = null;
			//Resume Loading Status
			hideProgressBar();
		}
		
		@Override
		public void OnError(BaseError e) {
			mAnswerLoadingOnceCallback = null;
			
			//Resume Loading Status
			hideProgressBar();
		}
	}
	private class OnBottomAnswerResponseCallback extends
			OnResponseCallback<AnswerTimeLineRsp> {
		public OnBottomAnswerResponseCallback(String requestId) {
			super(new AnswerTimeLineRsp(source, requestId));
		}
		@Override
		public void OnSuccess(AnswerTimeLineRsp rsp) {
			if(rsp.getRet() == 0L)
			{
				mAsk = rsp.getAsk();
				if (bottom_time == 0){
					bottom_time = rsp.getBottomTime();
				}else if(bottom_time > rsp.getBottomTime()){
					bottom_time = rsp.getBottomTime();
				}										
				mWebView.loadUrl("javascript:notifyMore('answer','"+rsp.getRspId()+"')");
			}

			// Unlike the top callback, this check runs whatever the ret value is.
			if (rsp.getTotalCount() > 20){
				mWebView.loadUrl("javascript:doLoadMoreShow('answer')");
			}
			
			mAnswerMoreReqCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError e) {
			mAnswerMoreReqCallback = null;
			hideProgressBar();
		}
	}

	WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return true;
			}
			// URLs under the asset prefix without ".." load in this WebView; any other URL goes to
			// an external ACTION_VIEW activity. Returning true in every branch stops the WebView
			// from loading the URL itself.
			if (url.startsWith(LOCAL_PAGE_PREFIX) && !url.contains("..")) {
				view.loadUrl(url);
				return true;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				KeySearchedAskDetailActivity.this.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no application can handle this link
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Each finished page load, including the first template load, triggers the first
			// answer fetch.
			doLoadingOnce();
		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			if (id == R.id.answer_btn) {
				// The reply intent is built from the latest mAsk, which a successful fetch may
				// have replaced.
				Intent intent = AskEditActivity.createReplyAskIntent(mAsk);
				launchActivity(mContext, intent);
			} else if (id == R.id.top_left) {
				finish();
			}
		}
	};
	/**
	 * Reloading finishes the page again, so onPageFinished calls doLoadingOnce once more.
	 */
	View.OnClickListener mOnReloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWebView.reload();
		}
	};

}
