/*
 * Logs a user in by POSTing JSON to an endpoint picked from the login type, and the same type
 * decides which body fields are filled. Both constructors resolve the endpoint through
 * getApiByType and fill a LoginBuilder; the shorter constructor sends an empty avatar. The base
 * request reads the body via getContentParams.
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

//用户登陆
public class LoginReq extends BaseRequest<LoginRsp> {

    private static String TAG = LoginReq.class.getSimpleName();
    OnResponseCallback<LoginRsp> rsp;

    public LoginReq(OnResponseCallback<LoginRsp> rsp, String userName, String nickName, String userType) {
        super(Request.Method.POST, getApiByType(userType), rsp, false);
        this.rsp = rsp;
        // The avatar is sent as the empty string, not null.
        builder = new LoginBuilder(userName, nickName, "", userType);
    }

    public LoginReq(OnResponseCallback<LoginRsp> rsp, String userName, String nickName, String userAvatar, String userType) {
        super(Request.Method.POST, getApiByType(userType), rsp, false);
        this.rsp = rsp;
        builder = new LoginBuilder(userName, nickName, userAvatar, userType);

    }

    /**
     * Matching is exact and case-sensitive, and any other type, such as "wechat", falls back to
     * the mobile endpoint. A null type throws NullPointerException from the switch, inside the
     * constructor's super call.
     */
    static public String getApiByType(String userType) {
        switch (userType) {
            case "qq":
                return RequestConst.API_DOLOGIN_QQ;
            case "email":
                return RequestConst.API_DOLOGIN_EMAIL;
            case "mobile":
                return RequestConst.API_DOLOGIN_MOBILE;
            default:
                return RequestConst.API_DOLOGIN_MOBILE;
        }
    }

    private LoginReq.LoginBuilder builder;

    @Override
    protected String getContentParams() {
        return builder.builder();
    }

    public class LoginBuilder implements BaseBuilder {

        String user_name;
        String nick_name;
        String user_type;
        String user_avatar;
        List<String> user_filter;
        String code;
        String mobile;
        String password;

        // the second argument carries the nick name, password or verification code depending on the type
        LoginBuilder(String userName, String nickName, String userAvatar, String userType) {
            user_type = userType;
            user_avatar = userAvatar;
            // Unlike getApiByType, these checks ignore case. A type that matches none of them sets
            // only user_type, user_avatar and user_filter, and the other fields stay null.
            if (userType.equalsIgnoreCase("qq")) {
                user_name = userName;
                nick_name = nickName;
            } else if (userType.equalsIgnoreCase("email")) {
                user_name = userName;
                password = nickName;
            } else if (userType.equalsIgnoreCase("mobile")) {
                mobile = userName;
                code = nickName;

            }
            // Every login asks for the same user field list, taken from UserRsp.REQ_LITE.
            user_filter = UserRsp.REQ_LITE;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }

}
