/*
 * Asks API_SENT_CODE to send a code, passing a mobile number and an action string as form
 * parameters, and receives a SendCodeRsp.
 */
package com.zenvomex.pregnant.req;

import com.android.volley.AuthFailureError;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.SendCodeRsp;

import java.util.HashMap;
import java.util.Map;

public class SendCodeReq extends BaseRequest<SendCodeRsp> {

    private static String TAG = SendCodeReq.class.getSimpleName();
    OnResponseCallback<SendCodeRsp> rsp;

    String mobile;
    String action;

    public SendCodeReq(OnResponseCallback<SendCodeRsp> rsp, String mobile, String action) {
        super(Method.POST, RequestConst.API_SENT_CODE, rsp, false);
        this.rsp = rsp;
        this.mobile = mobile;
        this.action = action;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A fresh map is built instead of extending super.getParams(), so the result holds just
        // these two entries.
        Map<String, String> params = new HashMap<String, String>();

        params.put("mobile", mobile);
        params.put("action", action);
        return params;
    }

    @Override
    protected String getContentParams() {
        // No JSON body is built; the data travels through getParams instead.
        return null;
    }
    
}
