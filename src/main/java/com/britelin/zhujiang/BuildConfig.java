package com.britelin.zhujiang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.britelin.zhujiang";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.6";
  // Field from build type: debug
  public static final boolean LOG_DEBUG = true;
}
