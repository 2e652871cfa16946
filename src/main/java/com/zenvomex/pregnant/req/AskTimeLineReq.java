/*
 * Requests a page of asks bounded by a top and a bottom id. The constructor stores the type for
 * the request parameters and builds a ContentBuilder with the bounds and the REQ_LITE user and ask
 * filters. getContentParams serialises that builder with gson. getParams adds the type on top of
 * the base class's parameters.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;
import java.util.Map;

public class AskTimeLineReq extends BaseRequest<AskTimeLineRsp> {
    private static String TAG = AskTimeLineReq.class.getSimpleName();

    private ContentBuilder builder;
    private String type = "";

    public AskTimeLineReq(OnResponseCallback<AskTimeLineRsp> callback, String type, long top_id, long bottom_id) {
        super(Method.POST, RequestConst.API_ASK_TIMELINE, callback, false);
        this.type = type;
        builder = new ContentBuilder(top_id, bottom_id);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Adding "type" after the super call means this value wins over any "type" already in the
        // base map.
        Map<String, String> param = super.getParams();
        param.put("type", type);
        return param;
    }

    public class ContentBuilder implements BaseBuilder {
        List<String> user_filter;
        List<String> ask_filter;
        String top_id;
        String bottom_id;

        public ContentBuilder(long top_id, long bottom_id) {
            this.user_filter = UserRsp.REQ_LITE;
            this.ask_filter = AskTimeLineRsp.REQ_LITE;
            // Both bounds are converted to text, so a top_id of 0 and a bottom_id of 50 are sent
            // as "0" and "50".
            this.top_id = String.valueOf(top_id);
            this.bottom_id = String.valueOf(bottom_id);
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }

}
