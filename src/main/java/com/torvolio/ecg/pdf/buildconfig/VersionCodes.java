/*
 * Integer version constants that encode major × 1,000,000 plus minor × 100,000, e.g. 4.3 is
 * 4300000. The class is never instantiated.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * <p>
 * 版本号定义
 * </p>
 *
 */
@KeepForSdk
public final class VersionCodes {

  private VersionCodes() {}

  @KeepForSdk public static final int VERSION_4_1 = 4100000;

  @KeepForSdk public static final int VERSION_4_3 = 4300000;

  @KeepForSdk public static final int VERSION_4_4 = 4400000;

  @KeepForSdk public static final int VERSION_5_0 = 5000000;

  @KeepForSdk public static final int VERSION_6_0 = 6000000;

  @KeepForSdk public static final int VERSION_7_0 = 7000000;

  @KeepForSdk public static final int VERSION_7_2 = 7200000;

  @KeepForSdk public static final int VERSION_7_5 = 7500000;

  @KeepForSdk public static final int VERSION_7_8 = 7800000;

  @KeepForSdk public static final int VERSION_8_0 = 8000000;

  @KeepForSdk
  public static boolean isAtLeast3200000(int supportApiVersion) {
    // Inclusive comparison: 3200000 returns true and 3199999 returns false.
    return supportApiVersion >= 3_200_000;
  }
}
