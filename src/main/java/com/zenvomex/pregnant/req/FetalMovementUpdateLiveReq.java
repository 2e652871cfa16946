/*
 * Sends a POST to the live-update endpoint with a JSON body that carries a single time value. The
 * constructor converts the caller's millisecond time once and stores it in a builder. The base
 * request later pulls the body through getContentParams.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class FetalMovementUpdateLiveReq extends BaseRequest<RetRsp> {

    private static String TAG = FetalMovementUpdateLiveReq.class.getSimpleName();
    OnResponseCallback<RetRsp> rsp;

    public FetalMovementUpdateLiveReq(OnResponseCallback<RetRsp> rsp, long liveTime) {
        super(Request.Method.POST, RequestConst.API_UPDATE_LIVE, rsp, true);
        this.rsp = rsp;
        builder = new ContentBuilder(liveTime);
    }

    private FetalMovementUpdateLiveReq.ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {

        long time;
        public ContentBuilder(long liveTime) {
            // Integer division turns milliseconds into whole seconds and drops the remainder, so
            // 1234567 ms becomes 1234.
            time = liveTime / 1000;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
