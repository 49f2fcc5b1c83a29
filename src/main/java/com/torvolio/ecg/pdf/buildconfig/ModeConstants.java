/*
 * Two integer mode constants, 1 and 2, also collected in a private array.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ModeConstants {
  public static final int MODE_SINGLE = 1;
  public static final int MODE_DOUBLE = 2;

  private static final int[] MODE_VALUES = new int[]{
    MODE_SINGLE,
    MODE_DOUBLE
  };
}
