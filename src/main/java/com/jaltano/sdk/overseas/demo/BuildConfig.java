package com.jaltano.sdk.overseas.demo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jaltano.sdk.overseas.demo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12900;
  public static final String VERSION_NAME = "1.2.9.0";
}
