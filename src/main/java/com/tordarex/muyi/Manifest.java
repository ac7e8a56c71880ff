/*
 * Declares the custom push-message permission name as a nested constant.
 */
package com.tordarex.muyi;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义极光推送权限
     */
    public static final String JPUSH_MESSAGE = "com.baiyinet.jiayoumingmu.permission.JPUSH_MESSAGE";
  }
}
