/*
 * Requests goods for a channel by POSTing JSON with the channel, a filter list from
 * GoodsFlowRsp.REQ_LITE and a start index. The builder is filled in the constructor and serialised
 * when the base asks for the body.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.GoodsFlowRsp;

import java.util.List;

public class GoodsFlowReq extends BaseRequest<GoodsFlowRsp> {

    private static String TAG = GoodsFlowReq.class.getSimpleName();

    public GoodsFlowReq(OnResponseCallback<GoodsFlowRsp> rsp, String channel, long youzan_id) {
        super(Request.Method.POST, RequestConst.API_GOODS_FLOW, rsp, false);
        builder = new ContentBuilder(channel, youzan_id);
    }

    private ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {

        String channel;
        /**
         * Every request gets the same filter list, read when the builder is created.
         */
        List<String> goods_filter = GoodsFlowRsp.REQ_LITE;
        String start_index;

        public ContentBuilder(String channel, long startIndex) {
            // The index is sent as a string, so 20 goes out as "20".
            start_index = "" + startIndex;
            this.channel = channel;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
