/*
 * Requests a page of answers for one ask, bounded by a top and a bottom id, as a POST with a JSON
 * body. The constructor builds a ContentBuilder with the ask id, source, paging bounds, three
 * field filters and the current app user's id. getContentParams serialises that builder with gson
 * on demand. Unlike the other requests here, it passes an extra "1" argument to the base
 * constructor.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.AnswerTimeLineRsp;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class AnswerTimeLineReq extends BaseRequest<AnswerTimeLineRsp> {
    private static String TAG = AnswerTimeLineReq.class.getSimpleName();

    OnResponseCallback<AnswerTimeLineRsp> rsp;

    private ContentBuilder builder;

    public AnswerTimeLineReq(OnResponseCallback<AnswerTimeLineRsp> rsp, long ask_id,
                             String source, long top_id, long bottom_id) {
        super(Method.POST, RequestConst.API_ANSWER_TIMELINE, "1", rsp, false);
        this.rsp = rsp;
        builder = new ContentBuilder(source, ask_id, top_id, bottom_id);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class ContentBuilder implements BaseBuilder {
        String source;
        String ask_id;
        List<String> user_filter;
        List<String> ask_filter;
        List<String> answer_filter;
        String top_id;
        String bottom_id;
        long req_user_id;


        public ContentBuilder(String source, long ask_id, long top_id, long bottom_id) {
            this.source = source;
            this.ask_id = String.valueOf(ask_id);
            this.user_filter = UserRsp.REQ_LITE;
            this.ask_filter = AskTimeLineRsp.REQ_LITE;
            this.answer_filter = AnswerTimeLineRsp.REQ_WITH_ASK;

            // Both bounds are converted to text, so a top_id of 100 and a bottom_id of 0 are sent
            // as "100" and "0".
            this.top_id = String.valueOf(top_id);
            this.bottom_id = String.valueOf(bottom_id);
            // Read once, when the request is constructed, so a user change made before sending
            // does not reach this body. It is kept as a long, not converted to text like the ids
            // above.
            this.req_user_id = PregnantApp.getUser_2().user_id;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }

}
