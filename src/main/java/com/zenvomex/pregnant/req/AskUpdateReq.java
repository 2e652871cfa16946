/*
 * Posts a new ask with text and images to the update endpoint, passing true as the base
 * constructor's last argument. The constructor keeps the type for getParams and builds a
 * ContentBuilder with the content and images, which getContentParams serialises with gson. Unlike
 * AnswerUpdateReq, the type is not copied into the body.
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

public class AskUpdateReq extends BaseRequest<RetRsp> {
    private static String TAG = AskUpdateReq.class.getSimpleName();

    OnResponseCallback<RetRsp> rsp;
    private ContentBuilder builder;
    String type;

    public AskUpdateReq(OnResponseCallback<RetRsp> rsp, String type, String content,
                        List<BasePostTag.ImagePostReq> images) {
        super(Method.POST, RequestConst.API_ASK_UPDATE, rsp, true);
        this.rsp = rsp;
        this.type = type;
        builder = new ContentBuilder(content, images);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The base parameters are fetched first and "type" is added last, replacing any value
        // already stored under that key.
        Map<String, String> param = super.getParams();
        param.put("type", type);
        return param;
    }

    private class ContentBuilder implements BaseBuilder {
        String content;
        List<BasePostTag.ImagePostReq> images;

        public ContentBuilder(String content, List<BasePostTag.ImagePostReq> images) {
            this.content = content;
            this.images = images;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
