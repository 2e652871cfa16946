/*
 * Deletes one note by id through API_NOTE_DELETE and returns a RetRsp. The id goes into the JSON
 * body as note_id. getParams adds the caller's type string as a form parameter, on top of whatever
 * the base map already holds.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

import java.util.Map;

public class ScheduleDeleteReq extends BaseRequest<RetRsp> {

    private static String TAG = ScheduleDeleteReq.class.getSimpleName();
    OnResponseCallback<RetRsp> rsp;
    private ContentBuilder builder;
    private String type = "";

    public ScheduleDeleteReq(OnResponseCallback<RetRsp> rsp,String type,long noteid) {
        super(Method.POST, RequestConst.API_NOTE_DELETE, rsp, false);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(noteid);
    }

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

        public ContentBuilder(long noteid) {
            // The id stays a long, so Gson writes it as a JSON number, while the sync requests
            // send their offset as a string.
            this.note_id =noteid;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
