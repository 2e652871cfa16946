/*
 * Asks whether new answers exist for a user, without requiring login. Both body fields are read
 * from PregnantApp when the builder is created, which happens in the request constructor. Values
 * changed afterwards are therefore not picked up by this request.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.CheckNewAnswerRsp;

public class CheckNewAnswerNoLoginReq extends BaseRequest<CheckNewAnswerRsp> {
	private ContentBuilder builder;
	private static String TAG = CheckNewAnswerNoLoginReq.class.getSimpleName();
	OnResponseCallback<CheckNewAnswerRsp> rsp;
	private long ask_id = -1;

	public CheckNewAnswerNoLoginReq(OnResponseCallback<CheckNewAnswerRsp> rsp) {
		super(Method.POST, RequestConst.API_CHECK_NEW_ANSWER_NOLOGIN, "1", rsp,
				false);
		this.rsp = rsp;
		builder = new ContentBuilder();
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	public class ContentBuilder implements BaseBuilder {
		/**
		 * If getUser_2() returns null, building the request throws NullPointerException here.
		 */
		long user_id = PregnantApp.getUser_2().user_id;
		/**
		 * Integer division by 1000, so a stored 12345 becomes 12.
		 */
		long last_time = PregnantApp.getLastCheckNewAnswerTime() / 1000;

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
