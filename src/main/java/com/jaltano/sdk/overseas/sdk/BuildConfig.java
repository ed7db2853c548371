package com.jaltano.sdk.overseas.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jaltano.sdk.overseas.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_DOMAIN_NAME = "https://krm.game-sdk.example";
  public static final String SDK_TJ_DOMAIN_NAME = "https://krtj.game-sdk.example";
  public static final String SDK_TYPE = "Kr";
  public static final int SDK_UI_TYPE = 3;
  public static final int VERSION_CODE = 12900;
  public static final String VERSION_NAME = "1.2.9.0";
  public static final boolean SHOW_BN_LOGO = true;
  public static final int SDK_PLAYMENT = 1;
}
