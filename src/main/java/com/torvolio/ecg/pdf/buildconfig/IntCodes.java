/*
 * Holds three public int constants valued zero, one and two.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class IntCodes {
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
}
