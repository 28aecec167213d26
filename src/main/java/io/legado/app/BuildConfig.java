package io.legado.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.legado.app.Archive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 29782314;
  public static final String VERSION_NAME = "3.26.08172114";
  public static final String Cronet_Main_Version = "128.0.0.0";
  public static final String Cronet_Version = "128.0.6613.40";
}
