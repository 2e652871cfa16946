// Stand-in for the QQ sign-in SDK, which no registry serves. No QQ app exists here, so login
// signs in one local QQ user: the listener gets an open id made from the app id and the device,
// with a new access token and its lifetime; the token and open id set on it are kept.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class Tencent {

    private final QQToken mToken = new QQToken();
    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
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
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject values = new JSONObject();
        try {
            values.put("openid", hex(UUID.nameUUIDFromBytes((mAppId + "/" + device).getBytes())));
            values.put("access_token", hex(UUID.randomUUID()));
            values.put("expires_in", "7776000");
        } catch (JSONException e) {
            listener.onError(new UiError(e.toString()));
            return;
        }
        listener.onComplete(values);
    }

    private static String hex(UUID id) {
        return id.toString().replace("-", "").toUpperCase();
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, null);
        mToken.setOpenId(null);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
