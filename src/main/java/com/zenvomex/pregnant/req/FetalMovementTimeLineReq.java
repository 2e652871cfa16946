/*
 * Requests the fetal-movement timeline without login, posting count, user_filter and fetal_filter
 * as the JSON body built by gson.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.FetalMovementTimeLineRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class FetalMovementTimeLineReq extends BaseRequest<FetalMovementTimeLineRsp> {
	private ContentBuilder builder;
	private static String TAG = FetalMovementTimeLineReq.class.getSimpleName();
	OnResponseCallback<FetalMovementTimeLineRsp> rsp;

	public FetalMovementTimeLineReq(OnResponseCallback<FetalMovementTimeLineRsp> rsp) {
		super(Method.POST, RequestConst.API_TIMELINE, rsp, false);
		this.rsp = rsp;
		builder = new ContentBuilder();
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	/**
	 * Serialized directly, so its field names are the JSON keys sent.
	 */
	private class ContentBuilder implements BaseBuilder {
		List<String> user_filter;
		List<String> fetal_filter;
		int count;

		@SuppressWarnings("unused")
		public ContentBuilder() {
			super();
			// Always 5 for this request, since no constructor sets it otherwise.
			count = 5;
			this.user_filter = UserRsp.REQ_LITE;
			// Pairs with FetalMovementTimeLineRsp.REQ_LITE, while the live variant uses its own
			// response's list.
			this.fetal_filter = FetalMovementTimeLineRsp.REQ_LITE;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
