// Stand-in for the QQ sign-in SDK, which no registry serves. No QQ server exists here, so a user
// info request answers for the local QQ user that Tencent.login signs in: a nickname and a
// picture, which it draws and saves on the device (figureurl_qq_2 is its file URI).
package com.tencent.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public class UserInfo {

    private final Context mContext;
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mContext = context;
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        File picture = new File(mContext.getCacheDir(), "qq_" + mToken.getOpenId() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(18, 150, 219));
        JSONObject values = new JSONObject();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("nickname", "QQ用户" + mToken.getOpenId().substring(0, 4));
            values.put("figureurl_qq_2", Uri.fromFile(picture).toString());
        } catch (Exception e) {
            listener.onError(new UiError(e.toString()));
            return;
        }
        listener.onComplete(values);
    }
}
