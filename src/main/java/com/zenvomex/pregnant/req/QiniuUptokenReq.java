/*
 * Asks the server for a Qiniu upload token by sending the upload type in a POST to /api2/uptoken,
 * with the reply parsed as QiniuUptokenRsp.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.rsp.QiniuUptokenRsp;

public class QiniuUptokenReq extends BaseRequest<QiniuUptokenRsp> {
	private static String TAG = QiniuUptokenReq.class.getSimpleName();
	
	public static final String TYPE_USER_HEAD = "USER_HEAD"; 
	public static String USER_HEAD_TOKEN = "";
	public static final String TYPE_ASK_IMGE = "ASK_IMAGE"; 
	public static String ASK_IMG_TOKEN = "";
	public static String user_head_domain = "";
	
	OnResponseCallback<QiniuUptokenRsp> rsp;
	private ContentBuilder builder;

	public QiniuUptokenReq(OnResponseCallback<QiniuUptokenRsp> rsp, String type, 
			boolean enableAuth) {
		// 1 = POST
		super(1, "/api2/uptoken", rsp, enableAuth);
		this.rsp = rsp;
		builder = new ContentBuilder(type);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	/**
	 * Serialized whole by gson, so the body is a JSON object with one field, e.g.
	 * {"type":"USER_HEAD"} for TYPE_USER_HEAD; the type sent is the one passed to the request's
	 * constructor.
	 */
	private class ContentBuilder implements BaseBuilder {
		String type = "";

		public ContentBuilder(String type) {
			this.type = type;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
