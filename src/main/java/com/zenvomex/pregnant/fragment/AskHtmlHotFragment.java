/*
 * Backs the hot question list. It uses the shared hot-ask cache and the "HOT" source, and pages by
 * a start_index offset that each server response supplies. showCache either replays the cached
 * entry to the page through notifyTop or, if nothing is cached, requests the first page. Each
 * response callback passes the response id to the page's JS (notifyTop or notifyMore), stores the
 * next start_index and clears its own field, so the next request of that kind can go out. The ask
 * button is always hidden, and pull-to-refresh only stops the spinner.
 */
package com.zenvomex.pregnant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

public class AskHtmlHotFragment extends AskHtmlBaseFragment {
	private static final String TAG = AskHtmlHotFragment.class.getSimpleName();
	/**
	 * A non-null callback field means a request of that kind is in flight; the load methods use it
	 * to avoid sending the same request twice.
	 */
	private OnTopResponseCallback mAskTopReqCallback = null;
	private long start_index = 0;
	private OnMoreResponseCallback mAskMoreReqCallback = null;
	/**
	 * Filled by loadingCache on a pool thread and consumed, then cleared, by showCache on the main
	 * thread.
	 */
	AskCache.AskCacheInfo cacheinfo = null;
	public static MyFragment instance = null;
	
	public AskHtmlHotFragment(){
		super(CacheMgr.getInstance().mCachedHotAsk, "HOT");
	}
	
	/**
	 * Returns the stored instance when one is set; otherwise it builds a new fragment on each
	 * call.
	 */
	public static MyFragment getInstance(){
		if(instance == null){
			return new AskHtmlHotFragment();
		}
		return instance;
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
	
	/**
	 * 顶部刷新
	 */
	@Override
	void loadingTop() {
		// Pull-to-refresh sends no request here; it only stops the spinner.
		hideProgressBar();
	}

	@Override
	void loadingMore() {
		// Only one load-more request at a time. The tag is made unique with the current time, for
		// example "ask_hot_more_" followed by the milliseconds.
		if(mAskMoreReqCallback == null){
			mAskMoreReqCallback= new OnMoreResponseCallback("ask_hot_more_"+System.currentTimeMillis());
			RequestApi.getAskHotLine(mAskMoreReqCallback, "HOT", start_index);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super, so it hides the button whatever setAskBtnEnable chose.
		ask_btn.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	void stopRequest() {
		// Resetting the offset means the next first load starts again from 0.
		start_index = 0;
		super.stopRequest();
		if (mAskTopReqCallback != null) {
			RequestApi.cancel(mAskTopReqCallback);
			mAskTopReqCallback = null;
		}
		if (mAskMoreReqCallback != null) {
			RequestApi.cancel(mAskMoreReqCallback);
			mAskMoreReqCallback = null;
		}

	}

	void loadingFirst(){
		if(mAskTopReqCallback == null){
			mAskTopReqCallback = new OnTopResponseCallback("ask_hot_top_"+System.currentTimeMillis());
			RequestApi.getAskHotLine(mAskTopReqCallback, "HOT", start_index);
		} 
		// The spinner is shown even when a top request was already in flight.
		super.showProgressBar();
	}
	
	@Override
	void loadingCache() {
		cacheinfo = this.mCached.getCacheInfo(true);
	}
	
	@Override
	void showCache() {
		// With no cache entry, the first page is fetched from the network instead.
		if(cacheinfo == null){
			loadingFirst();
		}else{
			String notice = this.cacheinfo.getNoticeId();
			if(notice != null){
				this.mWebView.loadUrl("javascript:loadNotice('"+"ask"+"','"+jsEscape(notice)+"')");
			}
			start_index = this.cacheinfo.getStartIndex();
			this.mWebView.loadUrl("javascript:notifyTop('"+"ask"+"','"+jsEscape(this.cacheinfo.getCacheId())+"')");
			// Cleared so that a later showCache call, for example from another onPageFinished,
			// fetches from the network instead of replaying the same entry.
			cacheinfo = null;
		}
	}
	
	private class OnTopResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
		public OnTopResponseCallback(String requestTag) {
			// The response is built with the shared cache and the request tag.
			super(new AskTimeLineRsp(mCached, requestTag));
		}
		
		@Override
		public void OnSuccess(AskTimeLineRsp response) {
			// Only ret 0 updates the page and the offset. Any other value, like an error, just
			// clears the in-flight marker and the spinner. Only the response id is passed to the
			// page, not the list itself.
			if (response.getRet() == 0) {
				String notice = response.getNoticeId();
				if(notice!= null && notice.length() > 0){
					mWebView.loadUrl("javascript:loadNotice('"+"ask"+"','"+jsEscape(notice)+"')");
				}
				mWebView.loadUrl("javascript:notifyTop('"+"ask"+"','"+jsEscape(response.getRspId())+"')");
				start_index = response.getStartIndex();
			} 
			mAskTopReqCallback = null;
			hideProgressBar();
		}
		
	
		@Override
		public void OnError(BaseError err) {
			mAskTopReqCallback = null;
			hideProgressBar();
		}
	}
	
	private class OnMoreResponseCallback extends OnResponseCallback<AskTimeLineRsp> {
		public OnMoreResponseCallback(String requestTag) {
			super(new AskTimeLineRsp(mCached, requestTag));
		}
		
		@Override
		public void OnSuccess(AskTimeLineRsp response) {
			if (response.getRet() == 0) {
				mWebView.loadUrl("javascript:notifyMore('"+"ask"+"','"+jsEscape(response.getRspId())+"')");
				start_index = response.getStartIndex();
			} 
			mAskMoreReqCallback = null;
			hideProgressBar();
		}
		
	
		@Override
		public void OnError(BaseError err) {
			mAskMoreReqCallback = null;
			hideProgressBar();
		}
	}

	@Override
	void createAsk() {
		
	}

	private static String jsEscape(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.toString();
	}
}
