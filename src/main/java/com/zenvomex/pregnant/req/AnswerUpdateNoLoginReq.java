/*
 * Posts an answer or reply to the no-login update endpoint. The JSON body is built by gson from a
 * ContentBuilder and carries the ask id, reply id, text and image list. The type string travels
 * separately as a request parameter added in getParams. The base constructor receives false as its
 * last argument, whereas AnswerUpdateReq passes true.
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

public class AnswerUpdateNoLoginReq extends BaseRequest<RetRsp> {
    private static String TAG = AnswerUpdateNoLoginReq.class.getSimpleName();

    OnResponseCallback<RetRsp> rsp;
    private ContentBuilder builder;
    private String type = "";

    public AnswerUpdateNoLoginReq(OnResponseCallback<RetRsp> rsp, String type, long ask_id, long reply_id,
                                  String content, List<BasePostTag.ImagePostReq> images) {
        super(Method.POST, RequestConst.API_ANSWER_UPDATE_NOLOGIN, rsp, false);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(ask_id, reply_id, content, images);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    /**
     * Starts from the base class's parameter map and then adds "type". Because the put comes after
     * the super call, this value replaces any "type" entry the base already set.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> param = super.getParams();
        param.put("type", type);
        return param;
    }

    private class ContentBuilder implements BaseBuilder {
        /**
         * The ids stay longs here rather than being converted to text as in the read and delete
         * requests.
         */
        long ask_id;
        long reply_id;
        String content;
        List<BasePostTag.ImagePostReq> images;

        public ContentBuilder(long ask_id, long reply_id, String content,
                              List<BasePostTag.ImagePostReq> images) {
            this.ask_id = ask_id;
            this.reply_id = reply_id;
            this.content = content;
            // The caller's list is held by reference, so changes made to it before the body is
            // serialised appear in the JSON.
            this.images = images;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }

}
