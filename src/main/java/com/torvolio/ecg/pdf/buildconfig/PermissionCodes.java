/*
 * Collects integer code constants in several groups, three annotation types and the channel name
 * string permissions_handler.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

final class PermissionCodes {
    /**
     * Values 18 to 37, one constant per value.
     */
    static final int CODE_18 = 18,
    CODE_19 = 19,
    CODE_20 = 20,
    CODE_21 = 21,
    CODE_22 = 22,
    CODE_23 = 23,
    CODE_24 = 24,
    CODE_25 = 25,
    CODE_26 = 26,
    CODE_27 = 27,
    CODE_28 = 28,
    CODE_29 = 29,
    CODE_30 = 30,
    CODE_31 = 31,
    CODE_32 = 32,
    CODE_33 = 33,
    CODE_34 = 34,
    CODE_35 = 35,
    CODE_36 = 36,
    CODE_37 = 37;

    /**
     * Groups A, B and C reuse small values, so CODE_0_A, CODE_0_B and CODE_0_C are all 0 and a
     * value alone does not tell which group it came from.
     */
    static final int CODE_0_A = 0,
            CODE_1_A = 1,
            CODE_2_A = 2,
            CODE_3_A = 3,
            CODE_4_A = 4;

    /**
     * Group B is not contiguous: 0, 1, 2 and 24, which also equals CODE_24.
     */
    static final int CODE_0_B = 0,

    CODE_1_B = 1,

    CODE_24_B = 24,

    CODE_2_B = 2;

    static final int CODE_209 = 209,

    CODE_210 = 210,

    CODE_211 = 211,

    CODE_212 = 212,

    CODE_213 = 213,

    CODE_214 = 214;

    static final int CODE_0_C = 0,

    CODE_1_C = 1,

    CODE_2_C = 2,

    CODE_3_C = 3,

    CODE_4_C = 4,

    CODE_5_C = 5,

    CODE_6_C = 6,

    CODE_7_C = 7,

    CODE_8_C = 8,

    CODE_9_C = 9,

    CODE_10_C = 10,

    CODE_11_C = 11,

    CODE_12_C = 12,

    CODE_13_C = 13,

    CODE_14_C = 14,

    CODE_15_C = 15,

    CODE_16_C = 16,

    CODE_17_C = 17;

    /**
     * SOURCE retention means these annotations exist only in source and cannot be read by
     * reflection at run time; TypeUseAnnotation may also be placed on type uses.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceAnnotation {

    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE_USE)
    @interface TypeUseAnnotation {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedAnnotation {
    }

    static final String CHANNEL_NAME = "permissions_handler";


}
