/*
 * Requests body-exam entries from the body-exam endpoint without login, keyed by a top_id. The
 * builder pairs that id with the field filter NotificationRsp.REQ_LITE, and gson serializes it as
 * the body, so the filter list goes out as a JSON array.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.BodyExamRsp;
import com.zenvomex.pregnant.rsp.NotificationRsp;

import java.util.List;

public class CheckBodyExamReq extends BaseRequest<BodyExamRsp> {
	private ContentBuilder builder;
	private static String TAG = CheckBodyExamReq.class.getSimpleName();
	OnResponseCallback<BodyExamRsp> rsp;

	public CheckBodyExamReq(OnResponseCallback<BodyExamRsp> rsp, long top_id) {
		super(Method.POST, RequestConst.API_BODY_EXAM, rsp, false);
		this.rsp = rsp;
		builder = new ContentBuilder(top_id);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	public class ContentBuilder implements BaseBuilder {
		long top_id;
		List<String> filter;


		public ContentBuilder(long top_id) {
			super();
			this.top_id = top_id;
			// The filter list is shared with notification requests, so a change to that list
			// alters this body too.
			filter = NotificationRsp.REQ_LITE;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
