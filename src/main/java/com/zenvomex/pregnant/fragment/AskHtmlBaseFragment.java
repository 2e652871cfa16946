/*
 * Shows a question list by loading a local HTML template into a WebView and letting subclasses
 * feed it data through JavaScript calls. onCreateView inflates the layout, configures the WebView,
 * registers the JS bridge and starts the template load, then reads the cache on a pool thread. Two
 * flags record whether the cache has been read and whether the page has finished loading;
 * whichever finishes second calls showCache, so subclasses never push data into a page that is not
 * ready. Pull-to-refresh is ignored until both flags are set. When the view is destroyed,
 * stopRequest runs, and subclasses extend it to cancel their network requests.
 */
package com.zenvomex.pregnant.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.task.BaseWeakTask;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.jswrap.AskListJsWrap;
import com.zenvomex.pregnant.jswrap.BaseJsWrap;
import com.zenvomex.pregnant.ui.MyFragment;

abstract public class AskHtmlBaseFragment extends MyFragment implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = AskHtmlBaseFragment.class.getSimpleName();
	/**
	 * Asset template shared by all subclasses; each subclass drives it through the same JS
	 * functions.
	 */
	private static final String REQ_ASK_TPL_URL = "file:///android_asset/tpl/list/m.htm";
	
	
	protected SwipeRefreshLayout mSwipeRefreshView;
	protected WebView mWebView;
	protected AskCache mCached;
	protected String mSource;
	/**
	 * Set through setAskBtnEnable and read only once, in initAskBtn during onCreateView, so the
	 * call must come before the view is created to have any effect.
	 */
	private boolean hasAskBtn = false;
	private String btnTitle = "";
	protected TextView ask_btn;
	protected AskListJsWrap mAskLisJs;
	private Context mContext = null;
	private View mMainView = null;
	/**
	 * Set on the main thread after loadingCache has run; paired with isWebViewReady to decide when
	 * showCache may run.
	 */
	private boolean isCachedReady = false;
	/**
	 * Set in onPageFinished once the template (or a later asset page) has loaded.
	 */
	private boolean isWebViewReady = false;
	

	/**
	 * ask_type is kept as mSource and passed to the JS wrapper, so the page can tell which list it
	 * belongs to.
	 */
	AskHtmlBaseFragment(AskCache cached, String ask_type){
		mCached = cached;
		mSource = ask_type;
	}
	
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
		// Captured before initViews because the JS wrapper built there needs a Context.
		mContext = getActivity();
		LogHelper.LogE(TAG, "onCreateView");
		mMainView = inflater.inflate(R.layout.ask_fragment, container, false);
		initViews();
		// Started after initViews, so the page load and the cache read run at the same time and
		// meet through the two ready flags.
		loadCache();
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
		// Runs after super so subclass overrides can reset their cursors and cancel requests
		// before the view is gone.
		stopRequest();
		LogHelper.LogE(TAG, "onDestroyView");
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	
	private void initViews(){
		mSwipeRefreshView = (SwipeRefreshLayout) mMainView.findViewById(R.id.pull_refresh_webview);
		mWebView = (WebView)mMainView.findViewById(R.id.webview);
		mSwipeRefreshView.setOnRefreshListener(this);
		 mSwipeRefreshView.setColorSchemeResources(R.color.swipe_blue_bright,
	                R.color.swipe_green_light,
	                R.color.swipe_orange_light,
	                R.color.swipe_red_light);
		ask_btn = (TextView)mMainView.findViewById(R.id.ask_btn);
		ask_btn.setOnClickListener(mOnClickListener);
		
		// Settings and clients must be in place before loadUrl below; without mWebClient attached
		// first, onPageFinished would not set isWebViewReady, and showCache could never run.
		init();
		// Load-more requests raised by the page's script reach the subclass's loadingMore through
		// this listener.
		mAskLisJs = new AskListJsWrap(mContext, mSource, new BaseJsWrap.OnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				loadingMore();
			}
		});
		
		// Added before loadUrl so the template's script can find the AskList object from its first
		// run.
		mWebView.addJavascriptInterface(mAskLisJs, "AskList");
		mWebView.loadUrl(REQ_ASK_TPL_URL);
		initAskBtn();
	}
	
	public void setAskBtnEnable(boolean enable, String btnTitle){
		this.hasAskBtn = enable;
		this.btnTitle = btnTitle;
	}
	
	private void initAskBtn(){
		if(hasAskBtn){
			ask_btn.setVisibility(View.VISIBLE);
			ask_btn.setText(btnTitle);
		}else{
			ask_btn.setVisibility(View.GONE);
		}
	}
	
	private void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(mWebClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// Returning true consumes every long press, so the WebView's default long-press handling
		// never runs.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	}
	WebViewClient mWebClient = new WebViewClient() {
		@Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs stay inside this WebView; any other URL is handed to the system as an
			// ACTION_VIEW intent. Both paths return true, so the WebView never navigates to a
			// non-asset URL on its own.
			if (url != null && url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
				return true;
			}
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				LogHelper.LogE(TAG, "no activity for url");
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Fires after each page load finishes, including asset pages opened through the branch
			// above, and each time it calls showCache if the cache is already ready.
			isWebViewReady = true;
			if(isCachedReady){
				showCache();
			}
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
			// The ask button is the only view that uses this listener.
			int id = v.getId();
			if(id == R.id.ask_btn){
				createAsk();
			}
		}
	};
	
	/**
	 * The base version only stops the spinner; subclasses override it to also cancel requests and
	 * reset paging state.
	 */
	void stopRequest() {
		hideProgressBar();
	}
	
	protected void  showProgressBar(){
		// The isRefreshing checks skip the call when the spinner is already in the wanted state.
		if(!mSwipeRefreshView.isRefreshing()){
			mSwipeRefreshView.setRefreshing(true);
		}
	}
	
	protected void hideProgressBar(){
		if(mSwipeRefreshView.isRefreshing()){
			mSwipeRefreshView.setRefreshing(false);
		}
	}
	
	@Override
	public void onRefresh() {
		// A pull before both the cache and the page are ready does nothing.
		if(isCachedReady && isWebViewReady){
			loadingTop();
		}
	}
	
	void loadCache(){
		// loadingCache runs on a pool thread, and the ready flag is then set on the main thread,
		// where onPageFinished also runs. The two flags are therefore only ever checked and set on
		// one thread. getObject() returning null makes either step stop.
		ThreadPool.execute(new BaseWeakTask(this) {
			@Override
			public void run() {
				AskHtmlBaseFragment fragment = (AskHtmlBaseFragment) getObject();
				if (fragment == null)
					return;
				
				fragment.loadingCache();
				MainThreadPostUtils.post(new BaseWeakTask(fragment) {
					@Override
					public void run() {
						AskHtmlBaseFragment fragment = (AskHtmlBaseFragment) getObject();
						if (fragment == null)
							return;
						fragment.isCachedReady = true;
						if(fragment.isWebViewReady){
							fragment.showCache();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Subclass hooks: the first three load data, createAsk handles the ask button, loadingCache
	 * runs off the main thread, and showCache runs on it.
	 */
	abstract void loadingTop();
	abstract void loadingMore();
	abstract void loadingFirst();
	abstract void createAsk();
	abstract void loadingCache();
	abstract void showCache();
}
