// Stand-in for the QQ sign-in SDK, which no registry serves: the error handed to
// IUiListener.onError.
package com.tencent.tauth;

public class UiError {

    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
