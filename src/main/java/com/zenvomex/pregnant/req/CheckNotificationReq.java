/*
 * Fetches notifications from the notification endpoint without login, keyed by top_id. The builder
 * holds that id and the filter NotificationRsp.REQ_LITE, and gson serializes it. The body has the
 * same shape as the body-exam request; only the endpoint and response type differ.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.NotificationRsp;

import java.util.List;

public class CheckNotificationReq extends BaseRequest<NotificationRsp> {
	private ContentBuilder builder;
	private static String TAG = CheckNotificationReq.class.getSimpleName();
	OnResponseCallback<NotificationRsp> rsp;

	public CheckNotificationReq(OnResponseCallback<NotificationRsp> rsp, long top_id) {
		super(Method.POST, RequestConst.API_NOTIFICATION, rsp, false);
		this.rsp = rsp;
		builder = new ContentBuilder(top_id);

	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	/**
	 * The field names top_id and filter are the JSON keys, so renaming them changes what is sent.
	 */
	public class ContentBuilder implements BaseBuilder {
		long top_id;
		List<String> filter;


		public ContentBuilder(long top_id) {
			super();
			this.top_id = top_id;
			filter = NotificationRsp.REQ_LITE;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
