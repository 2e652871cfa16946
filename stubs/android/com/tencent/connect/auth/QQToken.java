// Stand-in for the QQ sign-in SDK, which no registry serves: holds the access token and open
// id of a QQ session.
package com.tencent.connect.auth;

public class QQToken {

    private String mAccessToken;
    private String mExpiresIn;
    private String mOpenId;

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
