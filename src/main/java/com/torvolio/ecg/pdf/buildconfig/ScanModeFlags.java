/*
 * Source-only annotation holding two int scan-mode constants: passive is 0 and active is 1.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScanModeFlags {

  public static final int MODE_PASSIVE = 0;

  public static final int MODE_ACTIVE = 1;
}
