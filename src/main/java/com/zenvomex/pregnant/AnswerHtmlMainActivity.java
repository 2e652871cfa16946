/*
 * Displays one question and its answers in a WebView that renders a bundled HTML template and
 * fills it from the server in batches. Once the template finishes loading, doLoadingOnce fetches
 * the first batch with getAnswerTimeLineTop. Later batches come from loadingMore through
 * getAnswerTimeLineBottom, triggered either by the page through the AnswerJsWrap exposed as
 * "Answer" or by the pull-to-refresh gesture. The two callback fields double as in-flight markers:
 * while either is non-null neither loader starts a request, and each callback clears its own field
 * when done. Results reach the page through javascript: URLs, and top_time carries the timeline
 * position between requests.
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

public class AnswerHtmlMainActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener
{

	private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.ANSWER.MAIN";
	private static String EXITRA_ASKID = "ask_id";
	private static String EXITRA_SOURCE = "source";

	/**
	 * Returns null when ask_id is zero or negative, so callers must check the result.
	 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity.
	 */
	public static Intent createIntent(String source, long  ask_id)
	{
	    if(ask_id<=0)
	    {
	        return null;
	    }
		Intent i = new Intent(LAUNCH_ACTION);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(EXITRA_ASKID, ask_id);
		i.putExtra(EXITRA_SOURCE, source);
		return i;
	}

	private SwipeRefreshLayout mSwipeRefreshView;
	WebView mWebView;
	DocWebPage.WebPageClient mWebPageClient = null;
	private Context mContext;
	private OnOnceTopAnswerResponseCallback mAnswerLoadingOnceCallback = null;
	private OnBottomAnswerResponseCallback mAnswerMoreReqCallback = null;
	private Ask mAsk;
	TextView answer_btn;
	private long top_time=0;
	private long ask_id;
	private boolean isLoadingHint= false;
	private boolean loadingfirst = false;
	private String source="PREGNANT";
	private AnswerJsWrap mAnswerJs;

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.answer_main);

		mSwipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_webview);
		mContext = this;
        EventTrackAgent.onEvent(this, "hy_answer_main");
		mSwipeRefreshView.setOnRefreshListener(this);
		mSwipeRefreshView.setColorSchemeResources(R.color.swipe_blue_bright, R.color.swipe_green_light,
				R.color.swipe_orange_light, R.color.swipe_red_light);

		// A missing ask_id reads as 0. The source read here replaces the "PREGNANT" default, and
		// the cached Ask is looked up by both source and id.
		ask_id = getIntent().getLongExtra(EXITRA_ASKID, 0);
		source = getIntent().getStringExtra(EXITRA_SOURCE);
		mAsk = CacheMgr.getPregnantAskCache().get(source, ask_id);
		mWebView = (WebView) findViewById(R.id.webview);
		init();
		initHeader();

		mSwipeRefreshView.setOnRefreshListener(this);

		answer_btn = (TextView) findViewById(R.id.answer_btn);
		answer_btn.setOnClickListener(mOnClickListener);

		// The wrapper's load-more hook is how the page asks for further answers; it routes to
		// loadingMore and so obeys the same in-flight guards.
		mAnswerJs = new AnswerJsWrap(this, source, mAsk, new BaseJsWrap.OnLoadMoreListener(){
			@Override
			public void OnLoadMore()
			{
				loadingMore();				
			}		
		});
		mWebView.addJavascriptInterface(mAnswerJs, "Answer");
		
		// The template is loaded after the interface is registered, so "Answer" is available to
		// its scripts. Its onPageFinished then starts the first request.
		mWebView.loadUrl("file:///android_asset/tpl/list/m.htm");
		mWebView.cancelLongPress();

	}

	private void initHeader()
	{
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.ask_detail));

		ImageView mImageView = (ImageView) findViewById(R.id.top_left);
		mImageView.setImageResource(R.drawable.icon_back);
		mImageView.setOnClickListener(mOnClickListener);
	}

	/**
	 * Cancels whichever timeline request is still pending and nulls its field.
	 */
	private void stopRequest()
	{
		if (mAnswerMoreReqCallback != null)
		{
			RequestApi.cancel(mAnswerMoreReqCallback);
			mAnswerMoreReqCallback = null;
		}
		if (mAnswerLoadingOnceCallback != null)
		{
			RequestApi.cancel(mAnswerLoadingOnceCallback);
			mAnswerLoadingOnceCallback = null;
		}
	}

	private void init()
	{
		// JavaScript is needed for the javascript: calls and the "Answer" interface, and file
		// access for the asset template. The cache cap is 8 × 1024 × 1024 = 8,388,608 bytes.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(mWebClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.cancelLongPress();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener mOnReloadListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mWebView.reload();
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.top_left:
				finish();
				break;
			case R.id.answer_btn:
			    // Uses the current mAsk, which the timeline callbacks may have replaced with the
			    // server's copy since onCreate.
			    Intent i = AskEditActivity.createReplyAskIntent(mAsk);
			    launchActivity(mContext, i);
				break;
			}
		}
	};

	WebViewClient mWebClient = new WebViewClient()
	{
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Asset URLs stay inside the WebView. Any other URL is handed to an external app with
			// ACTION_VIEW and dropped without notice if none can open it. Both branches return
			// true, so the WebView does not navigate to it itself.
			if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// the page template is ready, fetch the first batch of answers
			doLoadingOnce();
		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient()
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
		}

	};

	private class OnOnceTopAnswerResponseCallback extends OnResponseCallback<AnswerTimeLineRsp>
	{
		public OnOnceTopAnswerResponseCallback(String rspId)
		{
			// The rspId goes into the response object, and the id read back from it is what
			// notifyTop receives.
			super(new AnswerTimeLineRsp(source, rspId));
		}

		@Override
		public void OnSuccess(AnswerTimeLineRsp rsp)
		{
            // Return codes 0 and 1 both count as success. A total over 20 shows the load-more
            // control: a total of 21 shows it, exactly 20 does not.
            if (rsp.getRet() == 0 || rsp.getRet() == 1)
            {
                mAnswerJs.setAskHtml(rsp.getAskHtml());
                mAsk = rsp.getAsk();
                top_time = rsp.getTopTime();
                mWebView.loadUrl("javascript:notifyTop('answer','" + rsp.getRspId() + "')");
                if(rsp.getTotalCount()>20)
                {
                    mWebView.loadUrl("javascript:doLoadMoreShow('answer')");
                }
            }

			// Clearing the field on both success and error releases the guard in doLoadingOnce and
			// loadingMore. Hiding the spinner ends any pull-to-refresh started meanwhile.
			mAnswerLoadingOnceCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError e)
		{
			mAnswerLoadingOnceCallback = null;
			hideProgressBar();
		}
	}
	

	private class OnBottomAnswerResponseCallback extends OnResponseCallback<AnswerTimeLineRsp>
	{
		public OnBottomAnswerResponseCallback(String rspId)
		{
			super(new AnswerTimeLineRsp(source,rspId));
		}

		@Override
		public void OnSuccess(AnswerTimeLineRsp rsp)
		{
			// Only return code 0 is accepted. top_time keeps the largest value seen: 100 then 150
			// gives 150, while 100 then 80 stays 100, and a zero top_time takes the response
			// value.
			if (rsp.getRet() == 0)
			{
				mAsk = rsp.getAsk();
                if(top_time==0L)
                {
                    top_time = rsp.getTopTime();
                }else
                {
                    if(top_time<rsp.getTopTime())
                    {
                        top_time = rsp.getTopTime();
                    }
                } 				
				mWebView.loadUrl("javascript:notifyMore('answer','" + rsp.getRspId() + "')");
			}
			// This check sits outside the return-code test, so it runs for any reply.
			if(rsp.getTotalCount()>20)
			{
			    mWebView.loadUrl("javascript:doLoadMoreShow('answer')");
			}
			mAnswerMoreReqCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError e)
		{
			mAnswerMoreReqCallback = null;
			hideProgressBar();
		}
	}

	private void doLoadingOnce()
	{
		// Does nothing while a bottom request is pending or a first-batch request is already in
		// flight. The current time in milliseconds makes the request id distinct.
		if (mAnswerMoreReqCallback != null)
		{
			return;
		}
		
		if (mAnswerLoadingOnceCallback == null)
		{
			mAnswerLoadingOnceCallback = new OnOnceTopAnswerResponseCallback("answer_top_"  + System.currentTimeMillis());
			RequestApi.getAnswerTimeLineTop(mAnswerLoadingOnceCallback, ask_id, source, top_time);
		}
	}

	private void loadingMore()
    {
        // Mirrors doLoadingOnce: it waits out a pending top request, allows only one bottom
        // request at a time, and passes the current top_time as the position.
        if (mAnswerLoadingOnceCallback != null)
        {
            return;
        }
        if (mAnswerMoreReqCallback == null)
        {
            mAnswerMoreReqCallback = new OnBottomAnswerResponseCallback("answer_bottom_"  + System.currentTimeMillis());
            RequestApi.getAnswerTimeLineBottom(mAnswerMoreReqCallback, ask_id, source, top_time);
        }
    }

	protected void showProgressBar()
	{
		if (!mSwipeRefreshView.isRefreshing())
			mSwipeRefreshView.setRefreshing(true);
	}

	protected void hideProgressBar()
	{
		if (mSwipeRefreshView.isRefreshing())
			mSwipeRefreshView.setRefreshing(false);
	}


	@Override
	public void onRefresh()
	{
		// The pull gesture loads more answers. If loadingMore returns early, the pending request's
		// callback still turns the spinner off.
		showProgressBar();
		loadingMore();
	}

}
