/*
 * App data: latest version, update message, whether the update is forced, the update link and the
 * host address, with plain getters.
 */
package com.tordarex.muyi.model;

/**
 * 应用信息：版本、更新与网页地址
 */
public class App {
    public int version;
    public String updateMsg;
    public boolean mustUpdate;
    public String updateUrl;
    public String host;

    public int getVersion() { return version; }
    public String getUpdateMsg() { return updateMsg; }
    public boolean isMustUpdate() { return mustUpdate; }
    public String getUpdateUrl() { return updateUrl; }
    public String getHost() { return host; }
}
