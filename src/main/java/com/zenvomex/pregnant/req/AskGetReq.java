/*
 * Fetches a single ask by id with a POST whose JSON body also lists the user and ask fields
 * wanted, using the REQ_LITE lists of the response classes. The constructor fills a
 * ContentBuilder, and getContentParams serialises it with gson on demand.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.AskRsp;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class AskGetReq extends BaseRequest<AskRsp> {
    private static String TAG = AskGetReq.class.getSimpleName();

    private ContentBuilder builder;

    public AskGetReq(OnResponseCallback<AskRsp> callback, String source,
                     long ask_id) {
        super(Method.POST, RequestConst.API_ASK_GET, callback, false);
        builder = new ContentBuilder(source, ask_id);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {
        String ask_id;
        String source;
        List<String> user_filter;
        List<String> ask_filter;

        public ContentBuilder(String source, long ask_id) {
            // Sent as text, so an ask id of 3 appears as "3".
            this.ask_id = String.valueOf(ask_id);
            this.source = source;
            // Unlike AnswerGetReq, only user and ask filters are sent; there is no answer filter.
            this.user_filter = UserRsp.REQ_LITE;
            this.ask_filter = AskTimeLineRsp.REQ_LITE;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
