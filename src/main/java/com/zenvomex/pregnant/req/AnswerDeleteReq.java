/*
 * Builds a POST request to the answer-delete endpoint with a JSON body holding the answer id and
 * source. getContentParams serialises the ContentBuilder made in the constructor. The caller's
 * needLogin value is forwarded to the base constructor instead of being fixed, as it is in
 * AnswerCompliantReq.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class AnswerDeleteReq extends BaseRequest<RetRsp> {
    private static String TAG = AnswerDeleteReq.class.getSimpleName();

    private ContentBuilder builder;

    public AnswerDeleteReq(OnResponseCallback<RetRsp> callback, String source,
                           long answer_id, boolean needLogin) {
        super(Method.POST, RequestConst.API_ANSWER_DELETE, callback, needLogin);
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
            // String.valueOf turns the id into text, so 7 is serialised as "7" instead of a
            // numeric value.
            this.answer_id = String.valueOf(answer_id);
            this.source = source;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
