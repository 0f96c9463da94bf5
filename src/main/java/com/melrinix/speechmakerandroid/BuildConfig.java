package com.melrinix.speechmakerandroid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.melrinix.speechmakerandroid.debug";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "2.0.0";
  public static final String ADMOB_PROPERTY_CODE = "speechmaker-banner";
}
