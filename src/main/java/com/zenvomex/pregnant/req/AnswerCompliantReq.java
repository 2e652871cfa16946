/*
 * Builds a POST request to the answer-compliant endpoint whose JSON body carries an answer id and
 * a source. The constructor captures both values in a ContentBuilder, and getContentParams
 * serialises that builder with gson whenever the base class asks for the body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class AnswerCompliantReq extends BaseRequest<RetRsp> {
    private static String TAG = AnswerCompliantReq.class.getSimpleName();

    private ContentBuilder builder;

    public AnswerCompliantReq(OnResponseCallback<RetRsp> callback, String source,
                              long answer_id) {
        super(Method.POST, RequestConst.API_ANSWER_COMPLIANT, callback, false);
        builder = new ContentBuilder(source, answer_id);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {
        String answer_id;
        String source;

        public ContentBuilder(String source, long answer_id) {
            // Converted to text here, so an id of 42 goes into the body as the string "42" rather
            // than as a number.
            this.answer_id = String.valueOf(answer_id);
            this.source = source;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
