package com.elmeno.uhf.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.elmeno.uhf.lib";
  public static final String BUILD_TYPE = "debug";
  public static final Integer VERSION_CODE = 134;
  public static final String VERSION_NAME = "v13.4";
}
