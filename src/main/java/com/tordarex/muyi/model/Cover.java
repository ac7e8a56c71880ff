/*
 * Guide data: the image addresses GuideActivity shows in order, and the version it records
 * afterwards.
 */
package com.tordarex.muyi.model;

import java.util.List;

/**
 * 引导页
 */
public class Cover {
    public List<String> images;
    public int version;

    public List<String> getImages() { return images; }
    public int getVersion() { return version; }
}
