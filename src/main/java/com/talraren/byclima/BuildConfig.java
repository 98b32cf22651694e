package com.talraren.byclima;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talraren.by_clima";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 24050701;
  public static final String VERSION_NAME = "2.4.8";
  public static final boolean DUMP_SMS = false;
}
