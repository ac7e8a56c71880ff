/*
 * Builds a server address by appending path to AppConfig.getBaseUrl(), adding no separator.
 */
package com.tordarex.muyi.util;

/**
 * 服务端接口地址
 */
public class URLPath {
    public static String getURLPath(String path) {
        return AppConfig.getBaseUrl() + path;
    }
}
