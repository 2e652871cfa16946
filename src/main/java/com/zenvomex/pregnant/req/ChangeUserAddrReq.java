/*
 * Sends a POST to the address-sync endpoint whose JSON body holds the four address strings given
 * to the constructor. The constructor fills a private ContentBuilder once, and getContentParams
 * turns it into JSON through the gson instance the builder reaches from its enclosing request.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class ChangeUserAddrReq extends BaseRequest<RetRsp> {
	private ContentBuilder builder;
	private static String TAG = ChangeUserAddrReq.class.getSimpleName();
	OnResponseCallback<RetRsp> rsp;

	public ChangeUserAddrReq(OnResponseCallback<RetRsp> rsp, String province,
			String city, String district, String adrdetail, boolean needLogin) {
		super(Method.POST, RequestConst.API_SYNC_USER_ADDR, rsp, needLogin);
		this.rsp = rsp;
		// The builder is made once here and never replaced, so the body reflects the constructor
		// arguments rather than any later state.
		builder = new ContentBuilder(province, city, district, adrdetail);
	}

	@Override
	protected String getContentParams() {
		return builder.builder();
	}

	private class ContentBuilder implements BaseBuilder {
		String province;
		String city;
		String district;
		String adrdetail;

		public ContentBuilder(String province, String city, String district,
				String adrdetail) {
			super();
			this.province = province;
			this.city = city;
			this.district = district;
			this.adrdetail = adrdetail;
		}

		@Override
		public String builder() {
			return gson.toJson(this);
		}
	}
}
