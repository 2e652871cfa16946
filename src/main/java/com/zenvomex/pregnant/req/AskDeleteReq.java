/*
 * Builds a POST request to the ask-delete endpoint carrying the ask id and source as JSON.
 * getContentParams serialises the ContentBuilder created in the constructor. The caller chooses
 * the needLogin value handed to the base class, mirroring AnswerDeleteReq.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class AskDeleteReq extends BaseRequest<RetRsp> {
    private static String TAG = AskDeleteReq.class.getSimpleName();

    private ContentBuilder builder;

    public AskDeleteReq(OnResponseCallback<RetRsp> callback, String source,
                        long ask_id, boolean needLogin) {
        super(Method.POST, RequestConst.API_ASK_DELETE, callback, needLogin);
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
            // String.valueOf makes the id text before serialisation, so 12 goes out as "12".
            this.ask_id = String.valueOf(ask_id);
            this.source = source;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
