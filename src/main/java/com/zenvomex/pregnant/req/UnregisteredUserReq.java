/*
 * Posts to API_USER_UNREGISTER with a JSON body that holds only an auth code, and delivers a
 * RetRsp. It passes true as the base constructor's last argument.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class UnregisteredUserReq extends BaseRequest<RetRsp> {

    private static String TAG = UnregisteredUserReq.class.getSimpleName();
    private ContentBuilder builder;

    public UnregisteredUserReq(OnResponseCallback<RetRsp> rsp) {
        super(Method.POST, RequestConst.API_USER_UNREGISTER, rsp, true);
        builder  = new ContentBuilder();
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {
        String authcode = null;

        public ContentBuilder() {
            // getAuthCode() is read once, while the request is constructed, so the body keeps that
            // value even if the code changes before sending.
            authcode = getAuthCode();
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
