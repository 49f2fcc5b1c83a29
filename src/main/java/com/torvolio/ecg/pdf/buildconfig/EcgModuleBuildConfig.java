/*
 * Holds compile-time constants naming the library package and marking a non-debug release build.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class EcgModuleBuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.torvolio.ecg.ixdadex";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
