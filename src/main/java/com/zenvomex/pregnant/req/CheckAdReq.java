/*
 * Asks the ad endpoint for ads of a given type, without requiring login. The int count from the
 * constructor is widened to long in the builder, and the builder's two fields become the JSON body
 * through gson.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.CheckAdRsp;

public class CheckAdReq extends BaseRequest<CheckAdRsp> {
	private CheckLoginBuilder builder;
	private static String TAG = CheckAdReq.class.getSimpleName();
	OnResponseCallback<CheckAdRsp> rsp;

	public CheckAdReq(OnResponseCallback<CheckAdRsp> rsp,String type,int count) {
		super(Method.POST, RequestConst.API_GETAD, rsp, false);
		this.rsp = rsp;
		builder = new CheckLoginBuilder(type,count);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	/**
	 * Despite its name, this builder carries only the ad type and count.
	 */
	public class CheckLoginBuilder implements BaseBuilder {
		long count;
		String type;

		public CheckLoginBuilder(String type, long count) {
			super();
			this.count = count;
			this.type = type;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}

}
