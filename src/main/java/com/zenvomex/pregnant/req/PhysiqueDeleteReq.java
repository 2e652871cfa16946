/*
 * Deletes a remote record by POSTing its id as note_id to the API_NOTE_DELETE endpoint, with the
 * record kind added as a "type" request parameter. The constructor stores both, and the base
 * request reads getParams and getContentParams.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

import java.util.Map;

public class PhysiqueDeleteReq extends BaseRequest<RetRsp> {

    private static String TAG = PhysiqueDeleteReq.class.getSimpleName();
    OnResponseCallback<RetRsp> rsp;

    public PhysiqueDeleteReq(OnResponseCallback<RetRsp> rsp, String type, long targetId) {
        super(Request.Method.POST, RequestConst.API_NOTE_DELETE, rsp, false);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(targetId);
    }

    private PhysiqueDeleteReq.ContentBuilder builder;
    private String type = "";

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // This extends the base parameters instead of replacing them. The type given to the
        // constructor replaces the "" default, even when it is null.
        Map<String, String> params = super.getParams();
        params.put("type", type);
        return params;
    }

    public class ContentBuilder implements BaseBuilder {

        long note_id;

        /**
         * The id is sent unchanged as a number.
         */
        public ContentBuilder(long target_id) {
            note_id = target_id;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
