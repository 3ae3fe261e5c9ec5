package com.pelrotro.wfpshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pelrotro.wfpshop";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.34";
  public static final String BASE_API_URL = "https://store.example/api/v2/";
  public static final String BASE_ASSETS_URL = "https://store.example/res/";
  public static final String TOOLBAR_COL = "PRIMARY";
}
