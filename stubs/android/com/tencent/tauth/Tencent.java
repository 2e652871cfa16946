// Stand-in for the QQ sign-in SDK, which no registry serves. No QQ app exists here, so login
// reports an error through the listener; the token and open id set on it are kept.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;

public class Tencent {

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken.getAccessToken()) && !TextUtils.isEmpty(mToken.getOpenId());
    }

    public void login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        listener.onError(new UiError("QQ app is not installed"));
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, null);
        mToken.setOpenId(null);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
