/*
 * Opens a push or ad link in the current main fragment's WebView through openUrl.
 */
package com.tordarex.muyi.util;

/**
 * 推送和广告的链接在主页面中打开
 */
public class Router {
    public static void handle(String url) {
        AppUtils.getMainFragment().openUrl(url);
    }
}
