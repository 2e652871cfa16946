package com.zenvomex.base.config;

import android.content.Context;

/**
 * Application-wide values the base package needs: the app context and the common network error.
 */
public class GlobalConfig {
    private static Context appContext;
    private static String appCommonNetError;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppCommonNetError(String error) {
        appCommonNetError = error;
    }

    public static String getAppCommonNetError() {
        return appCommonNetError;
    }
}
