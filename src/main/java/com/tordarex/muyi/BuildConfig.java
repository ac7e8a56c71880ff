package com.tordarex.muyi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.baiyinet.jiayoumingmu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "JiaYouMingMu";
  public static final int VERSION_CODE = 500;
  public static final String VERSION_NAME = "2.0";
}
