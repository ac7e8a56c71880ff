/*
 * Static getters for the tenant, WeChat app credentials and base URL, each passing its fixed key
 * to AppUtils.getMetaData and returning the result unchanged; nothing is cached, so every call
 * repeats the lookup.
 */
package com.tordarex.muyi.util;

/**
 * 应用配置
 *
 */

public final class AppConfig {

    private static final String KEY_TENANTID = "TenantId";

    private static final String KEY_WECHATAPPID = "WechatAppId";
    /**
     * This key must match the metadata entry name exactly as spelled here.
     */
    private static final String KEY_WECHATAPPSECRET = "WechatAppSecert";

    private static final String KEY_BASEURL = "BaseUrl";

    public static String getTenantId() {
        return AppUtils.getMetaData(KEY_TENANTID);
    }

    public static String getWechatAppId() {
        return AppUtils.getMetaData(KEY_WECHATAPPID);
    }

    public static String getWechatAppSecret() {
        return AppUtils.getMetaData(KEY_WECHATAPPSECRET);
    }

    public static String getBaseUrl() {
        return AppUtils.getMetaData(KEY_BASEURL);
    }

}
