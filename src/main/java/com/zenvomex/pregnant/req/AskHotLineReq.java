/*
 * Requests a page of asks from the hot-line endpoint, starting at a given index. The JSON body
 * holds the start index and the user and ask field filters, and gson makes it from a
 * ContentBuilder. The type string is added to the request parameters in getParams, on top of
 * whatever the base class returns.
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

public class AskHotLineReq extends BaseRequest<AskTimeLineRsp> {
    private static String TAG = AskHotLineReq.class.getSimpleName();

    OnResponseCallback<AskTimeLineRsp> rsp;

    private ContentBuilder builder;
    private String type = "";

    public AskHotLineReq(OnResponseCallback<AskTimeLineRsp> rsp, String type, long start_index) {
        super(Method.POST, RequestConst.API_ASK_HOTLINE, rsp, false);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(start_index);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // type is put after the base map is read, so it replaces any "type" the base supplied.
        Map<String, String> param = super.getParams();
        param.put("type", type);
        return param;
    }

    public class ContentBuilder implements BaseBuilder {
        List<String> user_filter;
        List<String> ask_filter;
        String start_index;

        public ContentBuilder(long start_index) {
            this.user_filter = UserRsp.REQ_LITE;
            this.ask_filter = AskTimeLineRsp.REQ_LITE;
            // The index is converted to text, so a start_index of 20 is sent as "20".
            this.start_index = String.valueOf(start_index);
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }

}
