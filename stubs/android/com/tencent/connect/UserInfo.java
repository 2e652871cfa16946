// Stand-in for the QQ sign-in SDK, which no registry serves. No QQ app or QQ server exists
// here, so a user info request reports an error through the listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError("QQ app is not installed"));
    }
}
