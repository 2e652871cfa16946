/*
 * Registers a push client id for the current user by posting client_id and user_id as JSON to
 * API_PUSHARG, and the callback receives a RetRsp. Both values are fixed when the request object
 * is built, and getContentParams only serialises them.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;

public class PushArgReq extends BaseRequest<RetRsp> {

    private static String TAG = PushArgReq.class.getSimpleName();
    private CheckLoginBuilder builder;

    public PushArgReq(OnResponseCallback<RetRsp> rsp, String clientid) {
        super(Method.POST, RequestConst.API_PUSHARG, rsp, false);
        builder = new CheckLoginBuilder(clientid);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class CheckLoginBuilder implements BaseBuilder {
        String client_id;
        long user_id;

        public CheckLoginBuilder(String clientid) {
            this.client_id = clientid;
            // getUser_2() must return a non-null value here, since getId() is called on its result
            // while the request is being constructed.
            this.user_id = PregnantApp.getUser_2().getId();
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
