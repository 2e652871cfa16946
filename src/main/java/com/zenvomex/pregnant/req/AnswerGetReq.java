/*
 * Fetches one answer by id with a POST whose JSON body also carries three field-selection lists.
 * These lists are taken from static constants of the response classes. The constructor fills a
 * ContentBuilder, and getContentParams turns it into JSON with gson when the base class needs the
 * body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.AnswerRsp;
import com.zenvomex.pregnant.rsp.AnswerTimeLineRsp;
import com.zenvomex.pregnant.rsp.AskTimeLineRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class AnswerGetReq extends BaseRequest<AnswerRsp> {
    private static String TAG = AnswerGetReq.class.getSimpleName();

    private ContentBuilder builder;

    public AnswerGetReq(OnResponseCallback<AnswerRsp> callback, String source,
                        long answer_id) {
        super(Method.POST, RequestConst.API_ANSWER_GET, callback, false);
        builder = new ContentBuilder(source, answer_id);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {
        String answer_id;
        String source;
        List<String> user_filter;
        List<String> ask_filter;
        List<String> answer_filter;

        public ContentBuilder(String source, long answer_id) {
            // Sent as text, so an answer id of 9 appears in the body as "9".
            this.answer_id = String.valueOf(answer_id);
            this.source = source;
            // The filters are references to shared static lists, not copies, so any change made to
            // them through this builder would also affect every other request that uses the same
            // constants.
            this.user_filter = UserRsp.REQ_LITE;
            this.ask_filter = AskTimeLineRsp.REQ_LITE;
            // Answers use the REQ_WITH_ASK list, while users and asks use the REQ_LITE lists.
            this.answer_filter = AnswerTimeLineRsp.REQ_WITH_ASK;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
