/*
 * Backs the user's own question list. It uses the shared mine-ask cache and the "MINE" source, and
 * pages with two time cursors: a top request sends top_time with -1, and a load-more request sends
 * -1 with bottom_time. A top request and a load-more request never run at the same time; each
 * refuses to start while the other is in flight. Loading the cache wipes it when the first cached
 * ask belongs to a user other than the logged-in one. When a page holds fewer than 20 items, the
 * page's load-more control is hidden. The ask button opens the ask editor.
 */
package com.zenvomex.pregnant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.AskEditActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.rsp.AskUTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.List;

public class AskHtmlMineFragment extends AskHtmlBaseFragment{
	private static final String TAG = AskHtmlMineFragment.class.getSimpleName();
	private OnTopResponseCallback mAskTopReqCallback = null;
	public static MyFragment instance = null;
	private OnMoreResponseCallback mAskMoreReqCallback = null;
	/**
	 * Cursor for older items; it moves with each load-more success and is set from a top response
	 * only while it is still 0.
	 */
	private long bottom_time = 0;
	/**
	 * Cursor for newer items; each top response replaces it.
	 */
	private long top_time = 0;
	AskCache.AskCacheInfo cacheinfo = null;
	
	public AskHtmlMineFragment(){
		super(CacheMgr.getInstance().mCachedMineAsk, "MINE");
	}
	
	public static MyFragment getInstance(){
		if(instance == null){
			return new AskHtmlMineFragment();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	@Override
	void loadingTop() {
		// Refresh is skipped while a load-more request is running, so the two requests never
		// update the cursors at the same time.
		if(mAskMoreReqCallback != null){
			return;
		}
		
		if(mAskTopReqCallback == null){
			mAskTopReqCallback = new OnTopResponseCallback("ask_mine_top_"+System.currentTimeMillis());
			RequestApi.getAskUTimeLine(mAskTopReqCallback, top_time, -1);
		} 
		super.showProgressBar();
	}

	@Override
	void loadingMore() {
		// Skipped while a top request is running, for the same reason as in loadingTop.
		if(mAskTopReqCallback != null){
			return;
		}
		
		if(mAskMoreReqCallback == null){
			mAskMoreReqCallback= new OnMoreResponseCallback("ask_mine_more_"+System.currentTimeMillis());
			RequestApi.getAskUTimeLine(mAskMoreReqCallback, -1, bottom_time);
		}
	}
	

	@Override
	void stopRequest() {
		// Both cursors go back to 0, so after the view is rebuilt, the first top request asks with
		// top_time 0 and its response sets bottom_time again.
		top_time = 0;
		bottom_time = 0;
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

	@Override
	void loadingFirst() {
		if(mAskTopReqCallback == null){
			mAskTopReqCallback = new OnTopResponseCallback("ask_mine_top_"+System.currentTimeMillis());
			RequestApi.getAskUTimeLine(mAskTopReqCallback, top_time, -1);
		}  
		super.showProgressBar();
	}
	
	@Override
	void loadingCache() {
		// The user check only runs when there is a cache entry and someone is logged in; when
		// nobody is logged in, the cache is kept as it is. Only the first cached ask's user id is
		// compared with the logged-in user's id.
		cacheinfo = mCached.getCacheInfo(true);
		if(cacheinfo != null){
			if(!PregnantApp.isLogined()){
				return;
			}
			List<Ask> asks = mCached.getAllCachedAsks();
			if(asks.size() > 0){
				if(asks.get(0).getUser().getId()!= PregnantApp.mUser.getId()){
					mCached.clear();
				}
			}
		}
	}
	
	@Override
	void showCache() {
		if(cacheinfo == null){
			loadingFirst();
		}else{
			String notice = cacheinfo.getNoticeId();
			if(notice != null){
				this.mWebView.loadUrl("javascript:loadNotice('"+"ask"+"','"+jsEscape(notice)+"')");
			}
			top_time = cacheinfo.getTopTime();
			bottom_time = cacheinfo.getBottomTime();
			this.mWebView.loadUrl("javascript:notifyTop('"+"ask"+"','"+jsEscape(this.cacheinfo.getCacheId())+"')");
			// A cached page smaller than a full 20 means there is nothing more to load: 12 cached
			// items hide load-more, while 20 leave it visible.
			if(cacheinfo.getCount()<20)
				mWebView.loadUrl("javascript:doLoadMoreHide()");
			cacheinfo = null;
		}
	}
	
	private class OnTopResponseCallback extends OnResponseCallback<AskUTimeLineRsp> {
		public OnTopResponseCallback(String requestTag) {
			super(new AskUTimeLineRsp(mCached, requestTag));
		}
		
		@Override
		public void OnSuccess(AskUTimeLineRsp response) {
			if (response.getRet() == 0) {
				String notice = response.getNoticeId();
				if(notice!= null && notice.length() > 0){
					mWebView.loadUrl("javascript:loadNotice('"+"ask"+"','"+jsEscape(notice)+"')");
				}
				top_time = response.getTopTime();
				// bottom_time is taken from a top response only while it is 0 (first load or after
				// stopRequest), so later refreshes don't move the cursor that load-more has
				// advanced.
				if(bottom_time == 0)
					bottom_time = response.getBottomTime();
				mWebView.loadUrl("javascript:notifyTop('"+"ask"+"','"+jsEscape(response.getRspId())+"')");
				// The same 20-item rule as for the cache, applied to the response's total count.
				if(response.getTotalCount() < 20)
					mWebView.loadUrl("javascript:doLoadMoreHide()");
						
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
	
	private class OnMoreResponseCallback extends OnResponseCallback<AskUTimeLineRsp> {
		public OnMoreResponseCallback(String requestTag) {
			super(new AskUTimeLineRsp(mCached, requestTag));
		}
		
		@Override
		public void OnSuccess(AskUTimeLineRsp response) {
			if (response.getRet() == 0) {
				// Each successful load-more moves the older-items cursor to the bottom of the page
				// just received.
				bottom_time = response.getBottomTime();
				mWebView.loadUrl("javascript:notifyMore('"+"ask"+"','"+jsEscape(response.getRspId())+"')");
				if(response.getTotalCount() < 20)
					mWebView.loadUrl("javascript:doLoadMoreHide()");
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

	/**
	 * Opens the ask editor, with the ask type taken from the current user's status.
	 */
	@Override
	void createAsk() {
		// status 2: the user already has a baby
		if(PregnantApp.getUser_2().getStatus()== 2){
			launchActivity(AskEditActivity.createAskIntent("BABY"));
		}else{
			launchActivity(AskEditActivity.createAskIntent("PREGNANT"));
		}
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
