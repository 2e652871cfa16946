/*
 * POSTs a JSON body naming a user and a related item to the lock-user endpoint. The body is built
 * once in the constructor and serialised on demand through getContentParams.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;

public class LockUserReq extends BaseRequest<RetRsp> {

    private static String TAG = LockUserReq.class.getSimpleName();

    public LockUserReq(OnResponseCallback<RetRsp> rsp, long userId, String userType, String postType, long type_id) {
        super(Request.Method.POST, RequestConst.API_LOCKUSER, rsp, true);
        builder = new ContentBuilder(userId,userType,postType,type_id);
    }

    private ContentBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    private class ContentBuilder implements BaseBuilder {
        String user_id;
        String user_name;
        String source;
        long ask_id;
        /**
         * Arguments map to keys by position, not by name: userType is sent as user_name, postType
         * as source and type_id as ask_id. Only userId is turned into a string, so 42 goes out as
         * "42".
         */
        public ContentBuilder(long userId, String userType, String postType, long type_id) {
            user_id = "" + userId;
            user_name = userType;
            source = postType;
            ask_id = type_id;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
