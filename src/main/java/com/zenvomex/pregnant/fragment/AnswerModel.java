/*
 * Wraps one list item (an answer, a notice or an ad) behind BaseModel, so one adapter can hold
 * rows of mixed types, and its three constructors limit what data can hold. lock sends a lock-user
 * request only for answer items, passing the answer's user id and name, its source and its ask id.
 */
package com.zenvomex.pregnant.fragment;

import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseModel;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Notice;

public class AnswerModel implements BaseModel
{
	Base data;
	
	public AnswerModel(Ad data) {
		this.data = data;
	}
	
	public AnswerModel(Answer data) {
		this.data = data;
	}
	
	public AnswerModel(Notice data) {
		this.data = data;
	}

	public Base getData() {
		return data;
	}	

	void open() {
		if( data instanceof Answer ) {			
		} else if( data instanceof Notice ) {
		} else if( data instanceof Ad ) {
		}
	}
	
	/**
	 * Returns true when the request was sent, which happens only for an Answer, and false for
	 * notices and ads.
	 */
	public boolean lock() {
		if( data instanceof Answer ) {
			Answer a = (Answer)data;
			RequestApi.LockUser(
				new OnLockUserCallback(), 
				a.getUser().getId(),
				a.getUser().user_name,
				a.getSource(),
				a.getAskId() );
			return true;
		} else {
			return false;
		}
	}
	
	class OnLockUserCallback extends OnResponseCallback<RetRsp> {

		public OnLockUserCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp result) {
			long ret = result.ret;
		}

		@Override
		public void OnError(BaseError error) {
		}		
	}
	
}
