/*
 * Checks the logged-in session with login required. The body's only field is user_filter, set to
 * UserRsp.REQ_LITE. getAdParams is overridden to return "STARTUP", so the base request's ad hook
 * receives that value for this call.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.CheckLoginRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class CheckLoginReq extends BaseRequest<CheckLoginRsp> {
	private CheckLoginBuilder builder;
	private static String TAG = CheckLoginReq.class.getSimpleName();
	OnResponseCallback<CheckLoginRsp> rsp;

	public CheckLoginReq(OnResponseCallback<CheckLoginRsp> rsp) {
		super(Method.POST, RequestConst.API_CHECKLOGIN, rsp, true);
		this.rsp = rsp;
		builder = new CheckLoginBuilder();
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	@Override
	protected String getAdParams() {
		return "STARTUP";
	}

	public class CheckLoginBuilder implements BaseBuilder {
		/**
		 * Read when the builder is built in the request constructor; the same list object is
		 * referenced, not copied.
		 */
		List<String> user_filter = UserRsp.REQ_LITE;

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
