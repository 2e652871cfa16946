/*
 * Wraps one list item, which is an Ask, an Ad or a Notice, behind the common Base type so that one
 * adapter list can hold all three. Callers use getData with instanceof to choose what to do. open
 * and lock act only on asks: open starts the answer screen, and lock removes the ask from the
 * cache and sends a lock-user request.
 */
package com.zenvomex.pregnant.fragment;

import com.zenvomex.base.Base;
import com.zenvomex.base.mvc.BaseModel;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.AnswerNativeMainActivity;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.data.Ad;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.Notice;

public class AskModel implements BaseModel {
	Base data;

	public AskModel(Ask ask) {
		data = ask;
	}
	
	public AskModel(Ad ad) {
		data = ad;
	}

	public AskModel(Notice notice) {
		data = notice;
	}

	public Base getData() {
		return data;
	}

	void open() {
		// only asks can be opened; notices and ads have no target
		if (data instanceof Ask) {
			PregnantApp.mContext.startActivity(AnswerNativeMainActivity.createIntent((Ask)data));
		}
	}

	/**
	 * CacheMgr.remove runs before the request is sent, so the ask leaves the cache whatever the
	 * server answers. The method returns true only for an Ask, and false for ads and notices.
	 */
	public boolean lock(AskCache cache) {
		if (data instanceof Ask) {
			Ask ask = (Ask) data;
			CacheMgr.remove(ask);
			RequestApi.LockUser(new OnLockUserCallback(),
								ask.getUser().getId(), ask.getUser().user_name,
								ask.getSource(), ask.getId());
			return true;
		}
		
		return false;
	}

	class OnLockUserCallback extends OnResponseCallback<RetRsp> {
		public OnLockUserCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp data) {
			long ret = data.ret;
		}

		@Override
		public void OnError(BaseError error) {
		}
	}
}
