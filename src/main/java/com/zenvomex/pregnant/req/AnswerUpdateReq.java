/*
 * Posts an answer or reply to the update endpoint, passing true as the base constructor's last
 * argument. The type string is sent twice: once as the "type" request parameter added in
 * getParams, and once as the source field of the JSON body. gson builds that body from a
 * ContentBuilder together with the ask id, reply id, text and images.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.base.BasePostTag;

import java.util.List;
import java.util.Map;

public class AnswerUpdateReq extends BaseRequest<RetRsp> {
    private static String TAG = AnswerUpdateReq.class.getSimpleName();

    private ContentBuilder builder;
    private String type = "";

    public AnswerUpdateReq(OnResponseCallback<RetRsp> callback, String type, long ask_id, long reply_id,
                           String content, List<BasePostTag.ImagePostReq> images) {
        super(Method.POST, RequestConst.API_ANSWER_UPDATE, callback, true);
        this.type = type;
        // type is passed as the builder's source argument, so the parameter and the body field
        // always carry the same value.
        builder = new ContentBuilder(type, ask_id, reply_id, content, images);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The base map is extended after the super call, so this type overrides any "type" the
        // base put there.
        Map<String, String> param = super.getParams();
        param.put("type", type);
        return param;
    }

    private class ContentBuilder implements BaseBuilder {
        long ask_id;
        long reply_id;
        String content;
        List<BasePostTag.ImagePostReq> images;
        String source;

        public ContentBuilder(String source, long ask_id, long reply_id, String content,
                              List<BasePostTag.ImagePostReq> images) {
            this.ask_id = ask_id;
            this.reply_id = reply_id;
            this.content = content;
            this.images = images;
            this.source = source;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
