// Stand-in for the QQ sign-in SDK, which no registry serves: the callback that a login or
// an API call reports its outcome to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
