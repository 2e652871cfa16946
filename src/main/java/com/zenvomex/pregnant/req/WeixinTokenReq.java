package com.zenvomex.pregnant.req;

import android.net.Uri;

import com.android.volley.Request;
import com.zenvomex.base.net.BaseRequest;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestConst;
import com.zenvomex.pregnant.rsp.WeixinTokenRsp;

// exchanges the code of a WeChat login for the open id and token at WeChat's OAuth endpoint
public class WeixinTokenReq extends BaseRequest<WeixinTokenRsp> {

    public WeixinTokenReq(OnResponseCallback<WeixinTokenRsp> rsp, String code) {
        // The endpoint takes its values in the query of a GET; nothing of the app's own is sent.
        super(Request.Method.GET, RequestConst.WX_ACCESS_TOKEN + new Uri.Builder()
                .appendQueryParameter("appid", PregnantApp.WeXIN_APP_ID)
                .appendQueryParameter("secret", PregnantApp.WeXIN_APP_ID_SEC)
                .appendQueryParameter("code", code)
                .appendQueryParameter("grant_type", "authorization_code").build().toString(), rsp, false);
    }

    @Override
    protected String getContentParams() {
        return null;
    }
}
