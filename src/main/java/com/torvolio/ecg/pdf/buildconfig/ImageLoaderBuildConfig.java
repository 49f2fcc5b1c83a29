package com.torvolio.ecg.pdf.buildconfig;

/**
 * Compile-time constants are inlined into callers, so changing them requires recompiling those
 * callers.
 */
public final class ImageLoaderBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixlevia.imageloader";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ixlevia.imageloader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
