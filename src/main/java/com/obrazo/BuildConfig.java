package com.obrazo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrazo.ping";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ping";
  public static final int VERSION_CODE = 343;
  public static final String VERSION_NAME = "1.9.1-ping";
  public static final String BASE_URL = "https://www.api.example/api/";
  public static final String PING_SDK_ORIGIN = "YOUR_PING_SDK_ORIGIN";
  public static final String SDK_ORIGIN = "YOUR_SDK_ORIGIN";
}
