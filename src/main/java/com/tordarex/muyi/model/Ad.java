/*
 * Launch ad data: display time, image address, link to open and a version, with plain getters.
 */
package com.tordarex.muyi.model;

/**
 * 启动广告
 */
public class Ad {
    public int time;
    public String image;
    public String url;
    public int version;

    public int getTime() { return time; }
    public String getImage() { return image; }
    public String getUrl() { return url; }
    public int getVersion() { return version; }
}
