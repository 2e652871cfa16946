/*
 * Fetches vaccine entries from API_VACCINES starting at a given top id and returns a VaccinesRsp.
 * The JSON body carries top_id as a number plus a field filter list. Both are set once in the
 * builder's constructor.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.NotificationRsp;
import com.zenvomex.pregnant.rsp.VaccinesRsp;

import java.util.List;

public class VaccinesReq extends BaseRequest<VaccinesRsp> {

    private static String TAG = VaccinesReq.class.getSimpleName();
    OnResponseCallback<VaccinesRsp> rsp;
    private ContentBuilder builder;

    public VaccinesReq(OnResponseCallback<VaccinesRsp> rsp, long topid) {
        super(Method.POST, RequestConst.API_VACCINES, rsp, false);
        this.rsp = rsp;
        builder = new ContentBuilder(topid);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }
    

    public class ContentBuilder implements BaseBuilder {

        long top_id;
        List<String> filter;

        public ContentBuilder(long topid) {
            this.top_id = topid;
            // The filter list is taken from NotificationRsp.REQ_LITE, not from a vaccine response
            // type, so changing that constant changes this request too.
            filter = NotificationRsp.REQ_LITE;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
