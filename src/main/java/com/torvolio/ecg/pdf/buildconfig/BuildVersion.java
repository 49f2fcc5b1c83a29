/*
 * Holds the build version string as one public constant.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * 当前的构建版本
 */

public class BuildVersion {
    public static final String version = "09.02.003_009_005";
}
