package com.zenvomex.pregnant.rsp;

import com.zenvomex.base.net.BaseResponse;

import org.json.JSONObject;

/**
 * WeChat's OAuth answer: the open id and tokens, or errcode and errmsg, read as ret and reason.
 */
public class WeixinTokenRsp extends BaseResponse {
    public String openid;
    public String access_token;
    public String expires_in;
    public String refresh_token;

    @Override
    protected int parser(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            ret = jb.optLong("errcode", 0);
            reason = jb.optString("errmsg");
            openid = jb.optString("openid");
            access_token = jb.optString("access_token");
            expires_in = jb.optString("expires_in");
            refresh_token = jb.optString("refresh_token");
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
}
