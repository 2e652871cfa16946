/*
 * Logs in by POSTing JSON to the API_DOLOGIN_WEIXIN endpoint with the profile values the caller
 * passes. The body is built once in the constructor and serialised when the base asks
 * getContentParams. Unlike LoginReq, the endpoint is fixed and each argument goes to its own key
 * whatever the user type.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.LoginRsp;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class LoginWeixinReq extends BaseRequest<LoginRsp> {

    private static String TAG = LoginWeixinReq.class.getSimpleName();
    OnResponseCallback<LoginRsp> rsp;


    public LoginWeixinReq(OnResponseCallback<LoginRsp> rsp, String nickName, String sex,String userAvatar,String userName, String userType) {
        super(Request.Method.POST, RequestConst.API_DOLOGIN_WEIXIN, rsp, false);
        this.rsp = rsp;
        // Arguments pass through in the constructor's order: nick name, sex, avatar, user name,
        // type. Swapping the two name strings would silently swap their JSON keys.
        builder = new LoginBuilder(nickName, sex, userAvatar,userName,userType);

    }

    private LoginWeixinReq.LoginBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class LoginBuilder implements BaseBuilder {

        String nick_name;
        String sex;
        String user_type;
        String user_avatar;
        List<String> user_filter;
        String user_name;


        LoginBuilder(String nickName, String sex,String userAvatar,String userName, String userType) {
            user_type = userType;
            this.sex=sex;
            user_avatar = userAvatar;

            user_name = userName;
            nick_name = nickName;

            // This uses the same user field list as LoginReq.
            user_filter = UserRsp.REQ_LITE;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
