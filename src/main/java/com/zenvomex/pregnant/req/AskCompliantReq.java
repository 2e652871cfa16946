/*
 * Builds a POST request to the ask-compliant endpoint whose JSON body holds an ask id and a
 * source. The constructor fills a ContentBuilder, and getContentParams serialises it with gson
 * whenever the base class needs the body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class AskCompliantReq extends BaseRequest<RetRsp> {
    private static String TAG = AskCompliantReq.class.getSimpleName();

    private ContentBuilder builder;
    String type;

    public AskCompliantReq(OnResponseCallback<RetRsp> callback, String source,
                           long ask_id) {
        super(Method.POST, RequestConst.API_ASK_COMPLIANT, callback, false);
        builder = new ContentBuilder(source, ask_id);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {
        String ask_id;
        String source;

        public ContentBuilder(String source, long ask_id) {
            // The id is converted to text, so an ask id of 12 is sent as "12" rather than as a
            // number.
            this.ask_id = String.valueOf(ask_id);
            this.source = source;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
