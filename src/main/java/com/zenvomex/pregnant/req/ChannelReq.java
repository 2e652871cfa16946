/*
 * Requests a page of a resource channel, starting at a given index, without login. The
 * ContentBuilder copies id, source, category and name from the outer channel field when it is
 * created, adds start_index and a fixed document filter, and serializes itself with gson into the
 * body. getParams adds a "type" parameter next to the base parameters.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.resource.ResourceChannel;
import com.zenvomex.pregnant.rsp.ChannelRsp;

import java.util.List;
import java.util.Map;

public class ChannelReq extends BaseRequest<ChannelRsp> {
	private ContentBuilder builder;
	private static String TAG = ChannelReq.class.getSimpleName();
	OnResponseCallback<ChannelRsp> rsp;
	private ResourceChannel channel;
	private String type = "";

	public ChannelReq(OnResponseCallback<ChannelRsp> rsp,
			ResourceChannel channel, long start_index) {
		super(Method.POST, RequestConst.API_CHANNEL, rsp, false);
		this.rsp = rsp;
		this.type = "";
		// channel must be set before the builder is created, because the builder's field
		// initializers read it. Swapping these lines would make them dereference null.
		this.channel = channel;
		builder = new ContentBuilder(start_index);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = super.getParams();
		// type is always the empty string here, so the parameter goes out with an empty value.
		params.put("type", type);
		return params;
	}

	public class ContentBuilder implements BaseBuilder {
		String id = "" + channel.getId();
		String source = channel.getCategory().getSource();
		String category = channel.getCategory().getType();
		String name = channel.getName();

		public ContentBuilder(long start_index) {
			super();
			this.start_index = start_index;
		}

		long start_index;
		List<String> doc_filter = ChannelRsp.REQ_LITE;

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
