/*
 * Supplies a fresh RetRsp to the superclass and does nothing on either success or error.
 */
package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;

class OnEmptyRspCallback extends OnResponseCallback<RetRsp> {

	public OnEmptyRspCallback() {
		super(new RetRsp());
	}

	@Override
	public void OnSuccess(RetRsp mode) {

	}

	@Override
	public void OnError(BaseError error) {
	}
}
