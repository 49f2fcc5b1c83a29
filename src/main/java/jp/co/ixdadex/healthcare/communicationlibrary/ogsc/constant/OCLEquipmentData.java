/*
 * Groups integer constants for equipment data: a nested class of option flag values, an enum that
 * names the access authority of equipment data (common or one of four IDs), and a flat list of
 * equipment codes. Each equipment code constant is named after the decimal form of its hexadecimal
 * value, so equipmentCode4097 holds 0x1001. The codes fall into blocks that share their upper
 * digits: single-byte values, 0x1001 to 0x1021, 0x10000001 onward, 0x10001001 onward, 0x10002001
 * onward, and two 0x21808xxx values. As interface members, the code constants are implicitly
 * public, static and final.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

/**
 * Codes of the equipment data.
 */
public interface OCLEquipmentData {

    /**
     * Flag in Equipment parameter
     */
    static class ParameterFlags {
        /**
         * option0 sets no bit, while option1 and option2 each use a bit of their own, so OR-ing
         * the two gives 0x0003.
         */
        public static final int option0 = 0x0000;
        public static final int option1 = 0x0001;
        public static final int option2 = 0x0002;
    }

    /** Specify the access authority of the equipment data.  */
    public static enum EquipmentDataUser {
        /** Common */
        COMMON,
        /** ID1 */
        ID1,
        /** ID2 */
        ID2,
        /** ID3 */
        ID3,
        /** ID4 */
        ID4
    }

    /**
     * Single-byte codes whose name suffix is the decimal of the value, for example equipmentCode36
     * is 0x24 = 2*16 + 4. Only the listed values are defined: after 0x0D the run continues at
     * 0x0F, 0x1B, 0x1D, 0x1E and 0x24, so the codes cannot be treated as one unbroken range.
     */
    static final int equipmentCode0 = 0x00;
    static final int equipmentCode1 = 0x01;
    static final int equipmentCode2 = 0x02;
    static final int equipmentCode3 = 0x03;
    static final int equipmentCode4 = 0x04;
    static final int equipmentCode5 = 0x05;
    static final int equipmentCode6 = 0x06;
    static final int equipmentCode7 = 0x07;
    static final int equipmentCode8 = 0x08;
    static final int equipmentCode9 = 0x09;
    static final int equipmentCode10 = 0x0A;
    static final int equipmentCode11 = 0x0B;
    static final int equipmentCode12 = 0x0C;
    static final int equipmentCode13 = 0x0D;
    static final int equipmentCode15 = 0x0F;
    static final int equipmentCode27 = 0x1B;
    static final int equipmentCode29 = 0x1D;
    static final int equipmentCode30 = 0x1E;
    static final int equipmentCode36 = 0x24;

    /**
     * Block starting at 0x1001 = 4096 + 1 = 4097, which matches the name. It runs through 0x100F
     * and then continues only with 0x1011, 0x1013 and 0x1021.
     */
    static final int equipmentCode4097 = 0x1001;
    static final int equipmentCode4098 = 0x1002;
    static final int equipmentCode4099 = 0x1003;
    static final int equipmentCode4100 = 0x1004;
    static final int equipmentCode4101 = 0x1005;
    static final int equipmentCode4102 = 0x1006;
    static final int equipmentCode4103 = 0x1007;
    static final int equipmentCode4104 = 0x1008;
    static final int equipmentCode4105 = 0x1009;
    static final int equipmentCode4106 = 0x100A;
    static final int equipmentCode4107 = 0x100B;
    static final int equipmentCode4108 = 0x100C;
    static final int equipmentCode4109 = 0x100D;
    static final int equipmentCode4110 = 0x100E;
    static final int equipmentCode4111 = 0x100F;
    static final int equipmentCode4113 = 0x1011;
    static final int equipmentCode4115 = 0x1013;
    static final int equipmentCode4129 = 0x1021;

    /**
     * 0x10000001 = 268435456 + 1 = 268435457. These codes and all later blocks still fit in a
     * positive int.
     */
    static final int equipmentCode268435457 = 0x10000001;
    static final int equipmentCode268435458 = 0x10000002;
    static final int equipmentCode268435459 = 0x10000003;
    static final int equipmentCode268435460 = 0x10000004;
    static final int equipmentCode268435461 = 0x10000005;

    /**
     * 0x10001001 = 268435456 + 4096 + 1 = 268439553. The block runs without gaps through
     * 0x1000100F.
     */
    static final int equipmentCode268439553 = 0x10001001;
    static final int equipmentCode268439554 = 0x10001002;
    static final int equipmentCode268439555 = 0x10001003;
    static final int equipmentCode268439556 = 0x10001004;
    static final int equipmentCode268439557 = 0x10001005;
    static final int equipmentCode268439558 = 0x10001006;
    static final int equipmentCode268439559 = 0x10001007;
    static final int equipmentCode268439560 = 0x10001008;
    static final int equipmentCode268439561 = 0x10001009;
    static final int equipmentCode268439562 = 0x1000100A;
    static final int equipmentCode268439563 = 0x1000100B;
    static final int equipmentCode268439564 = 0x1000100C;
    static final int equipmentCode268439565 = 0x1000100D;
    static final int equipmentCode268439566 = 0x1000100E;
    static final int equipmentCode268439567 = 0x1000100F;

    /**
     * 0x10002001 = 268435456 + 8192 + 1 = 268443649. The block runs to 0x1000200D and then
     * continues with 0x1000200F.
     */
    static final int equipmentCode268443649 = 0x10002001;
    static final int equipmentCode268443650 = 0x10002002;
    static final int equipmentCode268443651 = 0x10002003;
    static final int equipmentCode268443652 = 0x10002004;
    static final int equipmentCode268443653 = 0x10002005;
    static final int equipmentCode268443654 = 0x10002006;
    static final int equipmentCode268443655 = 0x10002007;
    static final int equipmentCode268443656 = 0x10002008;
    static final int equipmentCode268443657 = 0x10002009;
    static final int equipmentCode268443658 = 0x1000200A;
    static final int equipmentCode268443659 = 0x1000200B;
    static final int equipmentCode268443660 = 0x1000200C;
    static final int equipmentCode268443661 = 0x1000200D;
    static final int equipmentCode268443663 = 0x1000200F;

    /**
     * 0x21808001 = 0x21800000 (562036736) + 0x8001 (32769) = 562069505. This is still below 2^31,
     * so it fits in an int.
     */
    static final int equipmentCode562069505 = 0x21808001;
    static final int equipmentCode562069506 = 0x21808002;

}
