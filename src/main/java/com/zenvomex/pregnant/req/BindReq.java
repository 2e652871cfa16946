/*
 * Sends a POST to the bind endpoint with a mobile number, code, user name and user type as a JSON
 * body. The constructor fills a BindBuilder, and getContentParams serialises it with gson when the
 * base class needs the body. The request is typed to BindRsp, the response type handed to the
 * callback.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.BindRsp;

public class BindReq extends BaseRequest<BindRsp> {
    private static String TAG = BindReq.class.getSimpleName();

    OnResponseCallback<BindRsp> rsp;
    BindBuilder builder;

    public BindReq(OnResponseCallback<BindRsp> rsp, String mobile, String code, String user_name, String user_type) {
        super(Method.POST, RequestConst.API_BIND, rsp, false);
        this.rsp = rsp;
        builder = new BindBuilder(mobile, code, user_name, user_type);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class BindBuilder implements BaseBuilder {
        String mobile;
        String code;
        String user_name;
        String user_type;

        /**
         * This constructor is package-private, so only code in this package can create a builder.
         * All four values are stored exactly as given, with no checks.
         */
        BindBuilder(String mobile, String code, String user_name, String user_type) {
            this.mobile = mobile;
            this.code = code;
            this.user_name = user_name;
            this.user_type = user_type;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }
    }
}
