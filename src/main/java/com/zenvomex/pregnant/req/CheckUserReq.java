/*
 * Checks a user by nickname and email against the check-user endpoint, without login. The builder
 * fixes user_type to "email", attaches UserRsp.REQ_LITE as the user filter, and serializes itself
 * with gson as the body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class CheckUserReq extends BaseRequest<UserRsp> {
	private ContentBuilder builder;
	private static String TAG = CheckUserReq.class.getSimpleName();
	OnResponseCallback<UserRsp> rsp;

	public CheckUserReq(OnResponseCallback<UserRsp> rsp, String nick_name,
			String user_email) {
		super(Method.POST, RequestConst.API_CHECKUSER, rsp, false);
		this.rsp = rsp;
		builder = new ContentBuilder(nick_name, user_email);

	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	/**
	 * Field names are sent as JSON keys, so renaming user_email, user_type, nick_name or
	 * user_filter changes the key the server receives.
	 */
	private class ContentBuilder implements BaseBuilder {

		String user_email;
		String user_type = "email";
		String nick_name;
		List<String> user_filter;

		@SuppressWarnings("unused")
		public ContentBuilder(String nick_name, String user_email) {
			super();
			this.nick_name = nick_name;
			this.user_email = user_email;
			user_filter = UserRsp.REQ_LITE;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
