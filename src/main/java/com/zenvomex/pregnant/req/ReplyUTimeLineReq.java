/*
 * Requests the reply timeline between two times from API_REPLY_UTIMELINE and returns a
 * ReplyUTimeLineRsp to the callback. The caller's boolean is passed straight through as the base
 * constructor's last argument. The two bounds are serialised as top_time and bottom_time in the
 * JSON body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.ReplyUTimeLineRsp;

public class ReplyUTimeLineReq extends BaseRequest<ReplyUTimeLineRsp> {
    private static String TAG = ReplyUTimeLineReq.class.getSimpleName();
    private ContentBuilder builder;

    public ReplyUTimeLineReq(OnResponseCallback<ReplyUTimeLineRsp> rsp, long top_time, long bottom_time,boolean needAutoruzed) {
        super(Method.POST, RequestConst.API_REPLY_UTIMELINE, rsp, needAutoruzed);
        builder = new ContentBuilder(top_time, bottom_time);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {

        long top_time;
        long bottom_time;

        /**
         * The bounds are stored as given; nothing here checks how top relates to bottom.
         */
        public ContentBuilder(long top, long bottom) {
            this.bottom_time = bottom;
            this.top_time = top;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
