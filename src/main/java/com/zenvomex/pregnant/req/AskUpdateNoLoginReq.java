/*
 * Posts a new ask with text and images to the no-login update endpoint. The JSON body holds only
 * the content and images, serialised by gson from a ContentBuilder. The type string is sent
 * separately as a request parameter added in getParams. The base constructor gets false as its
 * last argument, whereas AskUpdateReq passes true.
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

public class AskUpdateNoLoginReq extends BaseRequest<RetRsp> {
    private static String TAG = AskUpdateNoLoginReq.class.getSimpleName();

    OnResponseCallback<RetRsp> rsp;
    private ContentBuilder builder;
    String type;

    public AskUpdateNoLoginReq(OnResponseCallback<RetRsp> rsp, String type, String content,
                               List<BasePostTag.ImagePostReq> images) {
        super(Method.POST, RequestConst.API_ASK_UPDATE_NOLOGIN, rsp, false);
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
        // The base class's map is fetched first, so the "type" put here overrides any existing
        // entry under that key.
        Map<String, String> param = super.getParams();
        param.put("type", type);
        return param;
    }

    private class ContentBuilder implements BaseBuilder {
        String content;
        List<BasePostTag.ImagePostReq> images;

        public ContentBuilder(String content, List<BasePostTag.ImagePostReq> images) {
            this.content = content;
            // The image list is held by reference and read only when the body is serialised, so
            // later changes by the caller can still appear in the JSON.
            this.images = images;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }

}
