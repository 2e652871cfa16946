/*
 * Builds the service URLs from the host in the gbean.api.host setting, or a built-in host when
 * that is unset. Most values are host plus path with no scheme, while the terms and privacy URLs
 * already carry Configuration's scheme.
 */
package com.zenvomex.pregnant.app;

public class Constant {
    private static  String Host = Configuration.getProperty("gbean.api.host") != null ? Configuration.getProperty("gbean.api.host") : "api.service.example";
    private static String YQBaseAPI="/yq" ;
    /**
     * Host must be declared above this line, since a static initialiser cannot read a later static
     * field by its simple name.
     */
    public static String BaseApiPath=Host + YQBaseAPI;

    public static final String URL_USER_AGREEMENT_URL = Configuration.getScheme() + Host + "/pub/material/v1/terms";
    public static final String USER_PRIVACY_URL= Configuration.getScheme() + Host + "/pub/material/v1/privacy";
    private static String OSMBaseAPI = "/pub/osm";
    public static String OsmPath = Host + OSMBaseAPI;
    // WeChat's OAuth host, a setting like Host; no scheme either.
    private static String WxHost = Configuration.getProperty("gbean.wx.host") != null ? Configuration.getProperty("gbean.wx.host") : "api.weixin.qq.com";
    public static String WxOAuthPath = WxHost + "/sns/oauth2";

    public static String SEARCH_BASE_URL = BaseApiPath + "/v2/doc/search";
    public static String DOC_VIEW_URL = BaseApiPath +"/v2/doc/view";
    public static String SHOW_BABY_URL =BaseApiPath + "/v2/showbaby";
    public static String BASE_RELATE_MINE_ANSWER_URL = BaseApiPath + "/v2/answer/related_mine_answer";

    //商城地址
    public static String SHOP_URL = BaseApiPath + "/v2/sys/shop";

}
