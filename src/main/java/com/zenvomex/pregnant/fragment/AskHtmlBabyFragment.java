/*
 * Web-view ask timeline for the "BABY" source, backed by the shared cached baby asks. It fetches
 * newer entries (top) and older entries (bottom) through RequestApi. At most one request of each
 * kind is in flight, because its callback is kept until it succeeds, fails or is cancelled.
 * top_time and bottom_time track the bounds of what has been loaded, and results reach the page
 * through JavaScript calls that carry a response id.
 */
package com.zenvomex.pregnant.fragment;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.AskEditActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

public class AskHtmlBabyFragment extends AskHtmlBaseFragment
{
	private static final String TAG = AskHtmlBabyFragment.class.getSimpleName();
	public static MyFragment instance = null;

	/**
	 * Holds the time of the last successful top request in milliseconds. It is static, so it is
	 * shared by all instances and outlives each one.
	 */
	private static long last_top_req_time = System.currentTimeMillis();	
	private OnTopResponseCallback mAskTopReqCallback = null;
	private OnBottomResponseCallback mAskBottomReqCallback = null;
	/**
	 * top_time keeps the largest top id seen and bottom_time the smallest bottom id, with 0
	 * meaning not yet set.
	 */
	private long top_time = 0;
	private long bottom_time = 0;
	
	public AskHtmlBabyFragment() 
	{
		super(CacheMgr.getInstance().mCachedBabyAsk, "BABY");
	}
	
	public static MyFragment getInstance() {
		return instance == null ? new AskHtmlBabyFragment() : instance;
	}
	
	@Override
	void loadingTop() {
		// A non-null callback means a top request is pending, so a repeat call only shows the
		// progress bar.
		if( mAskTopReqCallback == null ) {
			mAskTopReqCallback = new OnTopResponseCallback("ask_baby_top_"+System.currentTimeMillis());
			RequestApi.getAskTimeLineTop(mAskTopReqCallback,"BABY",top_time);
		}
		super.showProgressBar();
	}

	@Override
	void loadingMore() {
		if( mAskBottomReqCallback == null ) {
			mAskBottomReqCallback =new OnBottomResponseCallback("ask_baby_top_"+System.currentTimeMillis());
			RequestApi.getAskTimeLineBottom(mAskBottomReqCallback,"BABY",bottom_time);
		}
	}

	/**
	 * Resets both bounds so the next requests start from 0, and cancels pending requests, clearing
	 * their callbacks so new ones can be issued.
	 */
	@Override
	void stopRequest() {
		super.stopRequest();
		top_time = 0;
		bottom_time = 0;
		if( mAskTopReqCallback != null ) {
			RequestApi.cancel(mAskTopReqCallback);
			mAskTopReqCallback = null;
		}
		if( mAskBottomReqCallback != null ) {
			RequestApi.cancel(mAskBottomReqCallback);
			mAskBottomReqCallback = null;
		}		
	}

	@Override
	void loadingCache() {
		System.currentTimeMillis();
	}
	
	@Override
	void loadingFirst() 
	{
	}	
	
	/**
	 * Cache details read once by showCache; while this is null, showCache fetches from the network
	 * instead.
	 */
	AskCache.AskCacheInfo cacheinfo = null;
	@Override
	void showCache()
	{
		if( cacheinfo == null ) 
		{
			loadingTop();
			return;
		}

		top_time = cacheinfo.getTopTime();
		bottom_time = cacheinfo.getBottomTime();
		mWebView.loadUrl("javascript:notifyTop('ask','"+cacheinfo.getCacheId()+"')");
		String noticeId = cacheinfo.getNoticeId();
		if( noticeId != null )
			mWebView.loadUrl("javascript:loadNotice('ask','"+jsString(noticeId)+"')");
		
		// Clearing cacheinfo means the cache is shown only once, and later calls go to the
		// network.
		cacheinfo = null;
		// Converts last_top_req_time to seconds before comparing: with 500,000 ms and top_time
		// 430, 500 - 430 = 70 > 60, so a top request is made.
		if( last_top_req_time/1000 - top_time > 60 ) 
		{
			loadingTop();
		}		
	}

	@Override
	void createAsk() {
		launchActivity(AskEditActivity.createAskIntent(mSource));
	}

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private class OnTopResponseCallback extends OnResponseCallback<AskTimeLineRsp>
	{
		public OnTopResponseCallback(String tag){
			super( new AskTimeLineRsp( mCached, tag) );
		}

		@Override
		public void OnSuccess(AskTimeLineRsp result) {
			if( result.getRet() == 0 )
			{
				String id = result.getNoticeId();
				if( id != null && id.length() > 0)
					mWebView.loadUrl("javascript:loadNotice('ask','"+jsString(id)+"')");
					
				// A bottom id more than 600 beyond top_time together with more than 30 entries is
				// treated as a gap: the page is told to refresh and both bounds are replaced.
				// Otherwise notifyTop is sent and the bounds only widen. For example, top_time
				// 1000, bottom id 1700 and 40 entries lead to a refresh.
				if( result.getBottomId() - top_time > 600 && result.getTimeLineSize() > 30 )
				{	
					mWebView.loadUrl("javascript:notifyRefresh('ask','"+result.getRspId()+"')");
					top_time = result.getTopId(); 
					bottom_time = result.getBottomId();
				}
				else 
				{
					mWebView.loadUrl("javascript:notifyTop('ask','"+result.getRspId()+"')");
					if( top_time < result.getTopId() ) 
						top_time = result.getTopId();
					if( bottom_time == 0 ) {
						bottom_time = result.getBottomId();
					} else if( bottom_time > result.getBottomId() ) { 
						bottom_time = result.getBottomId();
					}
				}
				last_top_req_time = System.currentTimeMillis();
			}
			// Cleared on both success and error so the next loadingTop can send a request.
			mAskTopReqCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError Error) {
			mAskTopReqCallback = null;
			hideProgressBar();
		}
    }
	
	private class OnBottomResponseCallback extends OnResponseCallback<AskTimeLineRsp>
	{
		public OnBottomResponseCallback(String tag){
			super( new AskTimeLineRsp( mCached, tag) );
		}

		@Override
		public void OnSuccess(AskTimeLineRsp result) {
			// A non-zero ret is handled like an error, so the page shows that loading more failed.
			if( result.getRet() == 0 ) {
				mWebView.loadUrl("javascript:notifyMore('ask','"+result.getRspId()+"')"); 				
				if( top_time < result.getTopId() ) 
					top_time = result.getTopId();
				if( bottom_time == 0 ) {
					bottom_time = result.getBottomId();
				} else if( bottom_time > result.getBottomId() ) { 
					bottom_time = result.getBottomId();
				}
			} else {
				mWebView.loadUrl("javascript:doLoadMoreFailed()");
			}		
			mAskBottomReqCallback = null;
		}

		@Override
		public void OnError(BaseError Error) {
			mAskBottomReqCallback = null;
			mWebView.loadUrl("javascript:doLoadMoreFailed()");
		}
	}
}
