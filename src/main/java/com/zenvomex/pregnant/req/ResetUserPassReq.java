/*
 * Posts a password reset to API_RESET_USERPASS with the nickname, email and new password in a JSON
 * body, and delivers a RetRsp to the callback. The private builder is filled once in the
 * constructor. getContentParams serialises it again on every call.
 */
package com.zenvomex.pregnant.req;

import com.zenvomex.base.net.BaseBuilder;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.UserRsp;

import java.util.List;

public class ResetUserPassReq extends BaseRequest<RetRsp> {

    private static String TAG = ResetUserPassReq.class.getSimpleName();
    OnResponseCallback<RetRsp> rsp;
 
    private ContentBuilder builder;

    public ResetUserPassReq(OnResponseCallback<RetRsp> rsp,String nick_name,String user_email,String password) {
        super(Method.POST, RequestConst.API_RESET_USERPASS, rsp, false);
        this.rsp = rsp;
       
        builder = new ContentBuilder(nick_name,user_email,password);
    }

    @Override
    protected String getContentParams() {
        return builder.builder();
    }
    
    private class ContentBuilder implements BaseBuilder {
        
        /**
         * user_type is fixed to "email" and user_filter to UserRsp.REQ_LITE, so only the three
         * constructor arguments vary between requests.
         */
        String user_type = "email";
        String nick_name;
        String user_email;
        String password;
        List<String> user_filter;

        public ContentBuilder(String nick_name,
        		String user_email,String password) {
            this.nick_name = nick_name;
            this.user_email = user_email;
            this.password = password;
            user_filter = UserRsp.REQ_LITE;
        }

        @Override
        public String builder() {
            return gson.toJson(this);
        }

    }
}
