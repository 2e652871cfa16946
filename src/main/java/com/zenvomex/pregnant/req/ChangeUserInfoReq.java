/*
 * Posts a user-profile change to one endpoint, and the JSON body's type field tells which kind of
 * change it is. Each public constructor picks one ContentBuilder constructor. That constructor
 * sets the type tag and only the fields that kind needs. getContentParams then serializes that
 * builder with gson.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class ChangeUserInfoReq extends BaseRequest<RetRsp> {
	private ContentBuilder builder;
	private static String TAG = ChangeUserInfoReq.class.getSimpleName();
	OnResponseCallback<RetRsp> rsp;

	public ChangeUserInfoReq(OnResponseCallback<RetRsp> rsp, String nick_name,
			long time, long birthday, long status, boolean needLogin) {
		super(Method.POST, RequestConst.API_CHANGE_USERINFO, rsp, needLogin);
		this.rsp = rsp;
		builder = new ContentBuilder(nick_name, time, birthday, status);
	}

	/**
	 * Unlike the first and fourth constructors, this one and the next always require login.
	 */
	public ChangeUserInfoReq(OnResponseCallback<RetRsp> rsp, String nick_name) {
		super(Method.POST, RequestConst.API_CHANGE_USERINFO, rsp, true);
		this.rsp = rsp;
		builder = new ContentBuilder(nick_name);
	}

	public ChangeUserInfoReq(OnResponseCallback<RetRsp> rsp, long time) {
		super(Method.POST, RequestConst.API_CHANGE_USERINFO, rsp, true);
		this.rsp = rsp;
		builder = new ContentBuilder(time);
	}

	public ChangeUserInfoReq(OnResponseCallback<RetRsp> rsp, String user_head, String head_domain, String mime, boolean needLogin) {
		super(Method.POST, RequestConst.API_CHANGE_USERINFO, rsp, needLogin);
		this.rsp = rsp;
		builder = new ContentBuilder(user_head, head_domain,mime);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	private class ContentBuilder implements BaseBuilder {
		/**
		 * Left empty only by the private no-argument constructor; each public constructor sets a
		 * tag.
		 */
		String type = "";
		String nick_name;
		String mmenia_time;
		String baby_birthday;
		/**
		 * Stays 1 for every kind except NICK_TIME, which overwrites it with the caller's value.
		 */
		long status = 1;
		String user_head;
		String head_domain;
		String mime;

		private ContentBuilder() {
		}

		/**
		 * Numbers are sent as strings: "" + 1700 gives "1700".
		 */
		public ContentBuilder(long mmenia_time) {
			super();
			this.type = "MMENIA_TIME";
			this.mmenia_time = "" + mmenia_time;
		}

		public ContentBuilder(String nick_name) {
			super();
			this.type = "NICK_NAME";
			this.nick_name = nick_name;
		}

		public ContentBuilder(String user_head, String head_domain, String mime) {
			super();
			this.type = "USER_HEAD";
			this.user_head = user_head;
			this.head_domain = head_domain;
			this.mime = mime;
		}

		/**
		 * Only this kind carries a birthday. The long arguments become strings as above, while
		 * status stays a number in the JSON.
		 */
		public ContentBuilder(String nick_name, long mmenia_time,
				long baby_birthday, long status) {
			super();
			this.type = "NICK_TIME";
			this.nick_name = nick_name;
			this.mmenia_time = "" + mmenia_time;
			this.baby_birthday = "" + baby_birthday;
			this.status = status;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
