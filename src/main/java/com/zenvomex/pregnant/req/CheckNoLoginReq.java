/*
 * Runs the startup check without login. The body's only field is user_filter, set to
 * UserRsp.REQ_LITE. Like the logged-in check, getAdParams returns "STARTUP", so both startup paths
 * pass the same value to the base request.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.CheckNoLoginRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class CheckNoLoginReq extends BaseRequest<CheckNoLoginRsp> {
	private CheckLoginBuilder builder;
	private static String TAG = CheckNoLoginReq.class.getSimpleName();
	OnResponseCallback<CheckNoLoginRsp> rsp;

	public CheckNoLoginReq(OnResponseCallback<CheckNoLoginRsp> rsp) {
		super(Method.POST, RequestConst.API_CHECK_NOLOGIN, rsp, false);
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
		 * Referenced, not copied, when the builder is created in the constructor.
		 */
		List<String> user_filter = UserRsp.REQ_LITE;

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
