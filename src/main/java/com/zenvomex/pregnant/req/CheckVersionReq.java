/*
 * Posts a version check to the version endpoint without login. The body comes from a builder whose
 * single field is version, serialized with gson in getContentParams.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.CheckVersionRsp;

public class CheckVersionReq extends BaseRequest<CheckVersionRsp> {
	/**
	 * Built once in the constructor; getContentParams serializes it again each time it is called.
	 */
	private CheckLoginBuilder modifedBuilder;
	private static String TAG = CheckVersionReq.class.getSimpleName();
	OnResponseCallback<CheckVersionRsp> rsp;

	public CheckVersionReq(OnResponseCallback<CheckVersionRsp> rsp) {
		super(Method.POST, RequestConst.API_VERSION, rsp, false);
		this.rsp = rsp;
		modifedBuilder = new CheckLoginBuilder();
	}

	@Override
	protected String getContentParams() {
		return modifedBuilder.builder();
	}

	public class CheckLoginBuilder implements BaseBuilder {
		String version;

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}

}
