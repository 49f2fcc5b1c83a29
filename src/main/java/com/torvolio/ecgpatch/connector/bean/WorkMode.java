/*
 * Integer codes for three lead modes: nine-lead is 1, twelve-lead 2, eight-lead 3.
 */
package com.torvolio.ecgpatch.connector.bean;

public class WorkMode {
    public static final int NineLeadMode = 1;

    public static final int TwelveLeadMode = 2;

    public static final int EightLeadMode = 3;

}
