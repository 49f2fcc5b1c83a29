/*
 * Three int state codes with no behaviour: idle 0, active 1 and done 2.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class StateConstants {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
}
