// Stand-in for the QQ sign-in SDK, which no registry serves: the keys of the login params.
package com.tencent.connect.common;

public class Constants {

    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "enable_show_download_url";
}
