package com.dradalor.lutronhomeplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradalor.lutronhomeplusST";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "salesTool";
  public static final int VERSION_CODE = 679;
  public static final String VERSION_NAME = "";
}
