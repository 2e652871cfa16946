/*
 * Replaces the UserRsp parsing with a JSONObject read of ret, which defaults to -1, and authcode,
 * which is null when absent. The user is not parsed, and a malformed reply leaves both fields as
 * they were yet still returns 0.
 */
package com.zenvomex.pregnant.rsp;

import java.io.Serializable;

import org.json.JSONObject;

public class SendCodeRsp extends UserRsp implements Serializable {
    private static final String TAG = SendCodeRsp.class.getSimpleName();
    String     authcode;

    public String getAuthcode() {
        return authcode;
    }

    @Override
    public int parser(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            ret = jb.optLong("ret", -1);
            authcode = jb.optString("authcode", null);
        } catch (Exception e) {

        }
        return 0;
    }

}
