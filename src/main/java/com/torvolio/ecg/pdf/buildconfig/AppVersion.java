/*
 * Holds the app's version name as a compile-time string constant.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class AppVersion {
  public static final String VERSION_NAME = "2.8.9";

  private AppVersion() {}
}
