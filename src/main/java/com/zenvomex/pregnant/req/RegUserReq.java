/*
 * Posts a registration to API_REGEUSER and delivers a UserRsp to the callback. Unlike the sync and
 * update requests beside it, it passes true as the base constructor's last argument. The inner
 * builder's fields form the JSON body.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class RegUserReq extends BaseRequest<UserRsp> {

    private static String TAG = RegUserReq.class.getSimpleName();
    LoginBuilder builder;
    OnResponseCallback<UserRsp> rsp;

    public RegUserReq(OnResponseCallback<UserRsp> rsp, String mobile,String password,String code) {
        super(Method.POST, RequestConst.API_REGEUSER, rsp, true);
        this.rsp = rsp;
        builder = new LoginBuilder(mobile,password,code);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class LoginBuilder implements BaseBuilder {
        String user_type = "email";
        String user_email;
        String password;
        String nick_name;
        List<String> user_filter;

        /**
         * The mobile argument is stored as user_email and code as nick_name, so those are the keys
         * these values go out under. user_type is always "email".
         */
        LoginBuilder(String mobile,String password,String code) {
            this.user_email = mobile;
            this.nick_name = code;
            this.password = password;
            // The filter is the shared UserRsp.REQ_LITE list, so every registration asks for the
            // same user fields.
            user_filter = UserRsp.REQ_LITE;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }
}
