/*
 * Requests a page of asks from the utimeline endpoint, bounded by two times rather than by ids.
 * The JSON body also carries the REQ_LITE user and ask filters. getContentParams serialises the
 * ContentBuilder made in the constructor with gson. The caller's needLogin value is passed to the
 * base class.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.AskUTimeLineRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class AskUTimeLineReq extends BaseRequest<AskUTimeLineRsp> {
    private static String TAG = AskUTimeLineReq.class.getSimpleName();

    private ContentBuilder builder;

    public AskUTimeLineReq(OnResponseCallback<AskUTimeLineRsp> callback,
                           long top_time, long bottom_time, boolean needLogin) {
        super(Method.POST, RequestConst.API_ASK_UTIMELINE, callback, needLogin);
        builder = new ContentBuilder(top_time, bottom_time);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {
        List<String> user_filter;
        List<String> ask_filter;
        /**
         * Unlike the ids in the other timeline requests, the times stay longs and are not
         * converted to text. Note that the constructor takes top_time first but the fields declare
         * bottom_time first.
         */
        long bottom_time;
        long top_time;

        public ContentBuilder(long top_time, long bottom_time) {
            this.user_filter = UserRsp.REQ_LITE;
            this.ask_filter = AskTimeLineRsp.REQ_LITE;
            this.bottom_time = bottom_time;
            this.top_time = top_time;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
