/*
 * Deletes a remote item by POSTing its id as note_id in a JSON body. The item kind is sent
 * separately as a "type" request parameter. The constructor stores the type and builds the body,
 * and the base request then reads getParams and getContentParams.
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

public class NoteDeleteReq extends BaseRequest<RetRsp> {

    private static String TAG = NoteDeleteReq.class.getSimpleName();
    OnResponseCallback<RetRsp> rsp;

    public NoteDeleteReq(OnResponseCallback<RetRsp> rsp, String type, long targetId) {
        super(Request.Method.POST, RequestConst.API_NOTE_DELETE, rsp, false);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(targetId);
    }

    private NoteDeleteReq.ContentBuilder builder;
    private String type = "";

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("type", type);
        return params;
    }

    public class ContentBuilder implements BaseBuilder {

        long note_id;

        public ContentBuilder(long target_id) {
            note_id = target_id;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
