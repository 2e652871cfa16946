/*
 * Drives a web-page timeline of questions for the "PREGNANT" source, where the page's scripts are
 * told what to render through javascript: URLs loaded into mWebView. loadingTop asks RequestApi
 * for entries newer than top_time, and loadingMore asks for entries older than bottom_time. The
 * response callbacks move those two cursors and then name the response id to the page. Each
 * callback field is set when its request is sent and cleared on success, error or stopRequest, so
 * a new request of that kind goes out only while its field is null. showCache restores the cursors
 * from cacheinfo when it is set, and otherwise starts a top load.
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

public class AskHtmlPregnantFragment extends AskHtmlBaseFragment {
	private static final String TAG  = AskHtmlPregnantFragment.class.getSimpleName();
	public static MyFragment instance = null;
	
	/**
	 * Returns the static instance when it is set, and otherwise a new fragment on every call.
	 */
	public static MyFragment getInstance() {
		return (null != instance) ? instance : new AskHtmlPregnantFragment();
	}
	
	/**
	 * Shared by every instance of this class and kept in milliseconds, starting at class-load
	 * time; showCache divides it by 1000 before comparing it with top_time.
	 */
	private static long last_top_req_time = System.currentTimeMillis();
	private OnAskTopResponseCallback mAskTopReqCallback = null;
	private OnAskMoreResponseCallback mAskMoreReqCallback = null;
	/**
	 * Cursor pair bounding the loaded range; 0 means nothing has been loaded yet.
	 */
	private long top_time = 0;
	private long bottom_time = 0;
	
	AskCache.AskCacheInfo cacheinfo = null;
	
	public AskHtmlPregnantFragment() {
		super(CacheMgr.getInstance().mCachedPregnantAsk, "PREGNANT");
	}
	
	@Override
	void loadingTop() {
		if (null == mAskTopReqCallback) {
			// The tag combines a prefix with the current milliseconds, so each request builds its
			// AskTimeLineRsp with a distinct id.
			RequestApi.getAskTimeLineTop(mAskTopReqCallback 
					= new OnAskTopResponseCallback("ask_preg_top_" + System.currentTimeMillis()),
						 				 "PREGNANT", top_time);
		}
		// Shown even when a top request is already pending; the top callback hides it on success
		// or error.
		super.showProgressBar();
	}
	
	@Override
	void loadingMore() {
		if (null == mAskMoreReqCallback) {
			RequestApi.getAskTimeLineBottom(mAskMoreReqCallback
					= new OnAskMoreResponseCallback("ask_preg_more_" + System.currentTimeMillis()),
								            "PREGNANT", bottom_time);
		}
	}
	
	@Override
	void stopRequest() {
		// Resets the cursors so the next load starts from an empty range.
		top_time = 0;
		bottom_time = 0;
		
		super.stopRequest();
		
		if (null != mAskTopReqCallback) {
			RequestApi.cancel(mAskTopReqCallback);
			mAskTopReqCallback = null;
		}
		
		if (null != mAskMoreReqCallback) {
			RequestApi.cancel(mAskMoreReqCallback);
			mAskMoreReqCallback = null;
		}
	}

	@Override
	void loadingCache() {
		long now = System.currentTimeMillis();
	}
	
	@Override
	void showCache() {
		if (null != cacheinfo) {
			top_time = cacheinfo.getTopTime();
			bottom_time = cacheinfo.getBottomTime();
			mWebView.loadUrl("javascript:notifyTop('ask','" + cacheinfo.getCacheId() + "')");
			
			String noticeId = cacheinfo.getNoticeId();
			if (null != noticeId)
				mWebView.loadUrl("javascript:loadNotice('ask','" + noticeId + "')");
			
			// Cleared so the cached range is applied once only.
			cacheinfo = null;
			
			// Example: last_top_req_time 2,000,000 ms gives 2000, and with top_time 1300 the gap
			// is 700 > 600, so a fresh top load is started.
			if ((last_top_req_time / 1000) - top_time > 600) {
				loadingTop();
			}
		} else {
			loadingTop();
		}
	}
	
	@Override
	void loadingFirst() {
	}
	
	private class OnAskTopResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
		public OnAskTopResponseCallback(String rspid) {
			super(new AskTimeLineRsp(mCached, rspid));
		}
		
		@Override
		public void OnSuccess(AskTimeLineRsp rsp) {
			if (rsp.getRet() == 0) {
				String noticeId = rsp.getNoticeId();
				if (null != noticeId && noticeId.length() > 0)
					mWebView.loadUrl("javascript:loadNotice('ask','" + noticeId + "')");
				
				// Example: top_time 1000, bottom id 1700 and 40 entries gives 700 > 600 and 40 >
				// 30, so the page gets notifyRefresh and both cursors are taken from the response.
				// Otherwise it gets notifyTop and the cursors can only widen.
				if (rsp.getBottomId() - top_time > 600
						&& rsp.getTimeLineSize() > 30) {
					mWebView.loadUrl("javascript:notifyRefresh('ask','" + rsp.getRspId() + "')");
					top_time = rsp.getTopId();
					bottom_time = rsp.getBottomId();
				} else {
					mWebView.loadUrl("javascript:notifyTop('ask','" + rsp.getRspId() + "')");
					
					if (top_time < rsp.getTopId())
						top_time = rsp.getTopId();
					
					// A bottom_time of 0 means unset, so the response value is taken; after that
					// it only moves to a smaller value.
					if (bottom_time == 0)
						bottom_time = rsp.getBottomId();
					else if (bottom_time > rsp.getBottomId())
						bottom_time = rsp.getBottomId();
				}
			}
			
			// Recorded whether or not ret was 0.
			last_top_req_time = System.currentTimeMillis();
			
			// Clearing the field lets the next loadingTop send a new request.
			mAskTopReqCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError error) {
			mAskTopReqCallback = null;
			hideProgressBar();
		}
	}
	
	private class OnAskMoreResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
		public OnAskMoreResponseCallback(String rspid) {
			super(new AskTimeLineRsp(mCached, rspid));
		}
		
		@Override
		public void OnSuccess(AskTimeLineRsp rsp) {
			if (rsp.getRet() == 0) {
				mWebView.loadUrl("javascript:notifyMore('ask','" + rsp.getRspId() + "')");
				
				if (top_time < rsp.getTopId())
					top_time = rsp.getTopId();
				
				if (bottom_time > rsp.getBottomId())
					bottom_time = rsp.getBottomId();
			} else {
				// The page is told the load failed both on a non-zero ret and in OnError.
				mWebView.loadUrl("javascript:doLoadMoreFailed()");
			}
			
			mAskMoreReqCallback = null;
		}

		@Override
		public void OnError(BaseError error) {
			mAskMoreReqCallback = null;
			mWebView.loadUrl("javascript:doLoadMoreFailed()");
		}
	}

	@Override
	void createAsk() {
		launchActivity(AskEditActivity.createAskIntent(mSource));
	}
}
