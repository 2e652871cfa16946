/*
 * Starts the Umeng analytics SDK and registers WeChat, Sina Weibo and QQ sharing, each with its
 * app credentials and the same file provider authority for handing files to those apps.
 */
package com.zenvomex.pregnant;

import android.content.Context;

import com.zenvomex.pregnant.app.Constants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

/**
 * 友盟分析第三方和第三方登录初始化
 *
 */
public class UmInitConfig {
    public void UMinit(Context context){
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, null);
        //微信分享配置
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.zenvomex.pregnant.fileprovider");

        //新浪微博配置key，app_id、redirectUR
        //新浪微博分享
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
                "http://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.zenvomex.pregnant.fileprovider");

        // QQ分享
        PlatformConfig.setQQZone(Constants.APP_QQ_ID, "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.zenvomex.pregnant.fileprovider");

        // Crash capture by the analytics agent is turned off, event collection in child processes
        // is turned on, and pages are collected automatically.
        MobclickAgent.setCatchUncaughtExceptions(false);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
