/*
 * Posts a note sync request to API_NOTE_SYNC and hands the NoteSyncRsp to the callback given at
 * construction. The constructor fixes a kind string and a start offset. getParams later adds the
 * kind as the "type" form parameter, and getContentParams turns the inner builder into the JSON
 * body.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.NoteSyncRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;
import java.util.Map;

public class PhysiqueSyncReq  extends BaseRequest<NoteSyncRsp> {

    private static String TAG = PhysiqueSyncReq.class.getSimpleName();
    OnResponseCallback<NoteSyncRsp> rsp;
    private ContentBuilder builder;
    private String type = "";

    public PhysiqueSyncReq(OnResponseCallback<NoteSyncRsp> rsp,String type,long start) {
        super(Method.POST, RequestConst.API_NOTE_SYNC, rsp, false);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(start);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The base map is extended rather than replaced, so any entries it already holds are kept
        // next to "type".
        Map<String, String> params = super.getParams();
        params.put("type", type);
        return params;
    }

    public class ContentBuilder implements BaseBuilder {

        /**
         * Both filter lists come from the REQ_LITE constants of the user and ask response types.
         * Gson writes this builder's field names as the body's keys, so renaming a field can
         * change what the server receives.
         */
        List<String> user_filter = UserRsp.REQ_LITE;
        List<String> ask_filter = AskTimeLineRsp.REQ_LITE;
        String start_index;

        public ContentBuilder(long start) {
            // The offset is sent as text, not as a number: a start of 20 becomes "20".
            start_index = "" + start;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
