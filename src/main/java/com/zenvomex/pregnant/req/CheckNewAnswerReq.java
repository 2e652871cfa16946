/*
 * Asks whether new answers have arrived since the last check, with login required. The body
 * carries only last_time and no user id. That value is read from PregnantApp once, when the
 * request is constructed.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.CheckNewAnswerRsp;

public class CheckNewAnswerReq extends BaseRequest<CheckNewAnswerRsp> {
	private ContentBuilder builder;
	private static String TAG = CheckNewAnswerReq.class.getSimpleName();
	OnResponseCallback<CheckNewAnswerRsp> rsp;
	private long ask_id = -1;

	public CheckNewAnswerReq(OnResponseCallback<CheckNewAnswerRsp> rsp) {
		super(Method.POST, RequestConst.API_CHECK_NEW_ANSWER, "1", rsp, true);
		this.rsp = rsp;
		builder = new ContentBuilder();
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	public class ContentBuilder implements BaseBuilder {
		/**
		 * Divided by 1000 with integer division, e.g. 9999 becomes 9.
		 */
		long last_time = PregnantApp.getLastCheckNewAnswerTime() / 1000;

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
