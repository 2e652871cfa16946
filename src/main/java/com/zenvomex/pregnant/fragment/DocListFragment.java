/*
 * Doc-list variant of AskHtmlBaseFragment, built with null and "DOC", in which only top loading
 * does work. It keeps at most one top request pending, asks for the "PREGNANT" ask timeline from
 * mark 0, and on success calls the page's notifyTop script with the response id. stopRequest
 * cancels that request after the base cleanup.
 */
package com.zenvomex.pregnant.fragment;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.ui.MyFragment;

public class DocListFragment extends AskHtmlBaseFragment{
	public static MyFragment instance;
	private OnAskResponseCallback mAskTopReqCallback = null;
	public DocListFragment() {
		super(null, "DOC");
	}

	public static MyFragment getInstance(){
		if (instance==null)
			return new DocListFragment();
		return instance;
	}

	@Override
	void loadingFirst() {
	}

	@Override
	void loadingCache() {
	}

	@Override
	void loadingTop() {
		if (mAskTopReqCallback==null){
			// The tag is made unique by adding the current time in milliseconds.
			mAskTopReqCallback = new OnAskResponseCallback(
				"ask_doc_top_" + System.currentTimeMillis());
		RequestApi.getAskTimeLineTop(mAskTopReqCallback,
						"PREGNANT", 0L);
		}
	}

	@Override
	void loadingMore() {
	}

	@Override
	void showCache() {
	}

	@Override
	void createAsk() {
	}

	@Override
	void stopRequest() {
		super.stopRequest();
		if (mAskTopReqCallback!=null){
			RequestApi.cancel(mAskTopReqCallback);
			mAskTopReqCallback = null;
		}
	}

	private class OnAskResponseCallback extends OnResponseCallback<AskTimeLineRsp>{
		public OnAskResponseCallback( String tag){
			super(new AskTimeLineRsp(null,tag));
		}
		@Override
		public void OnSuccess(AskTimeLineRsp rsp) {
			if (rsp.getRet()==0){
				// mWebView comes from the base class; the response id is passed to the page as a
				// quoted string.
				mWebView.loadUrl("javascript:notifyTop('ask','"+
						rsp.getRspId()+"')");
			}
			mAskTopReqCallback=null;
		}

		@Override
		public void OnError(BaseError e) {
			// Cleared after errors too, so the next loadingTop can send a new request.
			mAskTopReqCallback=null;
		}
	}
}
