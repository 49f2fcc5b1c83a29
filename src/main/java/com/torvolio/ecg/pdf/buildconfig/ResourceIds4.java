/*
 * Holds Android resource ids as int constants, grouped by resource kind in nested final classes
 * that cannot be instantiated. Each constant's name is its value in hex: ID_7F0A000C is
 * 0x7F0A000C, which is 2131361804. Within a nested class, every id shares one type byte after the
 * 0x7F prefix, and that byte differs from class to class. Styleable adds int arrays of attribute
 * ids, along with index constants that pick positions inside those arrays.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ResourceIds4 {
    /**
     * Private constructor: the class carries only static members and is never meant to be created.
     */
    private ResourceIds4() {
    }

    /**
     * Attribute ids, all with the 0x7F04 prefix. Many of them also appear as elements of the
     * Styleable arrays, so changing a value here without changing the matching array entry puts
     * the two out of step.
     */
    public static final class AttrIds {
        /**
         * ATTR_7F0402AC to ATTR_7F0402AF are four consecutive ids, 2130969260 to 2130969263, and
         * together they end both ATTRS_7F0400A8_7F0402AF and ATTRS_7F040256_7F0402AF.
         */
        public static final int ATTR_7F0402AC = 2130969260;
        public static final int ATTR_7F0402AD = 2130969261;
        public static final int ATTR_7F0402AE = 2130969262;
        public static final int ATTR_7F0402AF = 2130969263;
        /**
         * ATTR_7F040341, 2130969409, is the largest attribute id here and the last element of
         * ATTRS_01010532_7F040341.
         */
        public static final int ATTR_7F040341 = 2130969409;
        public static final int ATTR_7F040024 = 2130968612;
        public static final int ATTR_7F040026 = 2130968614;
        public static final int ATTR_7F04002C = 2130968620;
        public static final int ATTR_7F04002E = 2130968622;
        public static final int ATTR_7F0400A8 = 2130968744;
        /**
         * ATTR_7F040145 and ATTR_7F040146 sit at indices 1 and 2 of ATTRS_7F0400A8_7F0402AF, right
         * after ATTR_7F0400A8 at index 0.
         */
        public static final int ATTR_7F040145 = 2130968901;
        public static final int ATTR_7F040146 = 2130968902;
        public static final int ATTR_7F04014B = 2130968907;
        /**
         * ATTR_7F04014D through ATTR_7F040153 make up the whole of ATTRS_7F04014D_7F040153 in the
         * same order, so ATTRS_7F04014D_7F040153_3 selects 2130968912, the value of ATTR_7F040150.
         */
        public static final int ATTR_7F04014D = 2130968909;
        public static final int ATTR_7F04014E = 2130968910;
        public static final int ATTR_7F04014F = 2130968911;
        public static final int ATTR_7F040150 = 2130968912;
        public static final int ATTR_7F040151 = 2130968913;
        public static final int ATTR_7F040152 = 2130968914;
        public static final int ATTR_7F040153 = 2130968915;
        /**
         * ATTR_7F040154 to ATTR_7F040156 are indices 6 to 8 of ATTRS_01010532_7F040341, between
         * ATTR_7F04014B at index 5 and ATTR_7F040341 at index 9.
         */
        public static final int ATTR_7F040154 = 2130968916;
        public static final int ATTR_7F040155 = 2130968917;
        public static final int ATTR_7F040156 = 2130968918;
        public static final int ATTR_7F0401A3 = 2130968995;
        public static final int ATTR_7F040239 = 2130969145;
        public static final int ATTR_7F040256 = 2130969174;
        /**
         * ATTR_7F04026C, ATTR_7F040289 and ATTR_7F04028A make up ATTRS_7F04026C_7F04028A, while
         * ATTR_7F040272 and ATTR_7F040294 make up ATTRS_7F040272_7F040294.
         */
        public static final int ATTR_7F04026C = 2130969196;
        public static final int ATTR_7F040272 = 2130969202;
        public static final int ATTR_7F040289 = 2130969225;
        public static final int ATTR_7F04028A = 2130969226;
        public static final int ATTR_7F040294 = 2130969236;

        private AttrIds() {
        }
    }

    /**
     * View ids with the 0x7F0A prefix. The run from ID_7F0A000C to ID_7F0A002C has no gaps,
     * covering 2131361804 to 2131361836, and after it the values skip ahead. The names show each
     * gap without any arithmetic.
     */
    public static final class ViewIds {
        public static final int ID_7F0A000C = 2131361804;
        public static final int ID_7F0A000D = 2131361805;
        public static final int ID_7F0A000E = 2131361806;
        public static final int ID_7F0A000F = 2131361807;
        public static final int ID_7F0A0010 = 2131361808;
        public static final int ID_7F0A0011 = 2131361809;
        public static final int ID_7F0A0012 = 2131361810;
        public static final int ID_7F0A0013 = 2131361811;
        public static final int ID_7F0A0014 = 2131361812;
        public static final int ID_7F0A0015 = 2131361813;
        public static final int ID_7F0A0016 = 2131361814;
        public static final int ID_7F0A0017 = 2131361815;
        public static final int ID_7F0A0018 = 2131361816;
        public static final int ID_7F0A0019 = 2131361817;
        public static final int ID_7F0A001A = 2131361818;
        public static final int ID_7F0A001B = 2131361819;
        public static final int ID_7F0A001C = 2131361820;
        public static final int ID_7F0A001D = 2131361821;
        public static final int ID_7F0A001E = 2131361822;
        public static final int ID_7F0A001F = 2131361823;
        public static final int ID_7F0A0020 = 2131361824;
        public static final int ID_7F0A0021 = 2131361825;
        public static final int ID_7F0A0022 = 2131361826;
        public static final int ID_7F0A0023 = 2131361827;
        public static final int ID_7F0A0024 = 2131361828;
        public static final int ID_7F0A0025 = 2131361829;
        public static final int ID_7F0A0026 = 2131361830;
        public static final int ID_7F0A0027 = 2131361831;
        public static final int ID_7F0A0028 = 2131361832;
        public static final int ID_7F0A0029 = 2131361833;
        public static final int ID_7F0A002A = 2131361834;
        public static final int ID_7F0A002B = 2131361835;
        public static final int ID_7F0A002C = 2131361836;
        /**
         * ID_7F0A0035 is 0x7F0A0035: 0x7F0A0000 is 2131361792 and 0x35 adds 53, giving 2131361845.
         */
        public static final int ID_7F0A0035 = 2131361845;
        public static final int ID_7F0A0037 = 2131361847;
        public static final int ID_7F0A0038 = 2131361848;
        public static final int ID_7F0A003E = 2131361854;
        public static final int ID_7F0A003F = 2131361855;
        public static final int ID_7F0A0048 = 2131361864;
        public static final int ID_7F0A0049 = 2131361865;
        public static final int ID_7F0A0061 = 2131361889;
        public static final int ID_7F0A008E = 2131361934;
        public static final int ID_7F0A00C3 = 2131361987;
        public static final int ID_7F0A0109 = 2131362057;
        public static final int ID_7F0A0154 = 2131362132;
        public static final int ID_7F0A0155 = 2131362133;
        public static final int ID_7F0A01C4 = 2131362244;
        public static final int ID_7F0A01C7 = 2131362247;
        public static final int ID_7F0A01DC = 2131362268;
        public static final int ID_7F0A01DD = 2131362269;
        public static final int ID_7F0A01E6 = 2131362278;
        public static final int ID_7F0A01E7 = 2131362279;
        public static final int ID_7F0A0216 = 2131362326;
        public static final int ID_7F0A0217 = 2131362327;
        public static final int ID_7F0A0218 = 2131362328;
        public static final int ID_7F0A0219 = 2131362329;
        public static final int ID_7F0A025E = 2131362398;
        public static final int ID_7F0A025F = 2131362399;
        public static final int ID_7F0A0264 = 2131362404;
        /**
         * ID_7F0A02C3 to ID_7F0A02CF are thirteen consecutive ids, 2131362499 to 2131362511.
         */
        public static final int ID_7F0A02C3 = 2131362499;
        public static final int ID_7F0A02C4 = 2131362500;
        public static final int ID_7F0A02C5 = 2131362501;
        public static final int ID_7F0A02C6 = 2131362502;
        public static final int ID_7F0A02C7 = 2131362503;
        public static final int ID_7F0A02C8 = 2131362504;
        public static final int ID_7F0A02C9 = 2131362505;
        public static final int ID_7F0A02CA = 2131362506;
        public static final int ID_7F0A02CB = 2131362507;
        public static final int ID_7F0A02CC = 2131362508;
        public static final int ID_7F0A02CD = 2131362509;
        public static final int ID_7F0A02CE = 2131362510;
        public static final int ID_7F0A02CF = 2131362511;
        public static final int ID_7F0A02D4 = 2131362516;
        public static final int ID_7F0A02D5 = 2131362517;
        public static final int ID_7F0A02E4 = 2131362532;
        public static final int ID_7F0A02EA = 2131362538;
        /**
         * ID_7F0A0319, 2131362585, is the largest view id in this class.
         */
        public static final int ID_7F0A0319 = 2131362585;

        private ViewIds() {
        }
    }

    /**
     * String ids with the 0x7F06 prefix; ID_7F060208 is 2131099648 plus 0x208, which is 520,
     * giving 2131100168.
     */
    public static final class StringIds {
        public static final int ID_7F06002C = 2131099692;
        public static final int ID_7F06002D = 2131099693;
        public static final int ID_7F060208 = 2131100168;
        public static final int ID_7F060209 = 2131100169;
        public static final int ID_7F060239 = 2131100217;
        public static final int ID_7F06023B = 2131100219;

        private StringIds() {
        }
    }

    /**
     * Style ids with the 0x7F12 prefix; the single entry is 0x7F1202B9, which is 2131886777.
     */
    public static final class StyleIds {
        public static final int ID_7F1202B9 = 2131886777;

        private StyleIds() {
        }
    }

    /**
     * Drawable ids with the 0x7F08 prefix: twelve consecutive values from 2131231121 to
     * 2131231132.
     */
    public static final class DrawableIds {
        public static final int ID_7F080191 = 2131231121;
        public static final int ID_7F080192 = 2131231122;
        public static final int ID_7F080193 = 2131231123;
        public static final int ID_7F080194 = 2131231124;
        public static final int ID_7F080195 = 2131231125;
        public static final int ID_7F080196 = 2131231126;
        public static final int ID_7F080197 = 2131231127;
        public static final int ID_7F080198 = 2131231128;
        public static final int ID_7F080199 = 2131231129;
        public static final int ID_7F08019A = 2131231130;
        public static final int ID_7F08019B = 2131231131;
        public static final int ID_7F08019C = 2131231132;

        private DrawableIds() {
        }
    }

    // Attribute arrays are named after their first and last attribute id; the int constants are indices into them.
    public static final class Styleable {
        /**
         * Each index constant is named after its array plus a position, and its value is that
         * position. ATTRS_01010532_7F040341_3 is 3 and selects 16844143 from
         * ATTRS_01010532_7F040341.
         */
        public static final int ATTRS_01010532_7F040341_3 = 3;
        public static final int ATTRS_01010532_7F040341_4 = 4;
        public static final int ATTRS_01010532_7F040341_5 = 5;
        public static final int ATTRS_01010532_7F040341_6 = 6;
        public static final int ATTRS_01010532_7F040341_7 = 7;
        public static final int ATTRS_01010532_7F040341_8 = 8;
        public static final int ATTRS_01010532_7F040341_9 = 9;
        /**
         * Indices 0 to 11 cover all twelve entries of ATTRS_0101019D_01010513; for example,
         * ATTRS_0101019D_01010513_8 picks 16844048.
         */
        public static final int ATTRS_0101019D_01010513_0 = 0;
        public static final int ATTRS_0101019D_01010513_1 = 1;
        public static final int ATTRS_0101019D_01010513_2 = 2;
        public static final int ATTRS_0101019D_01010513_3 = 3;
        public static final int ATTRS_0101019D_01010513_4 = 4;
        public static final int ATTRS_0101019D_01010513_5 = 5;
        public static final int ATTRS_0101019D_01010513_6 = 6;
        public static final int ATTRS_0101019D_01010513_7 = 7;
        public static final int ATTRS_0101019D_01010513_8 = 8;
        public static final int ATTRS_0101019D_01010513_9 = 9;
        public static final int ATTRS_0101019D_01010513_10 = 10;
        public static final int ATTRS_0101019D_01010513_11 = 11;
        /**
         * ATTRS_010101A5_01010514 has two entries, so only indices 0 and 1 exist for it.
         */
        public static final int ATTRS_010101A5_01010514_0 = 0;
        public static final int ATTRS_010101A5_01010514_1 = 1;
        public static final int ATTRS_7F04026C_7F04028A_0 = 0;
        public static final int ATTRS_7F04026C_7F04028A_1 = 1;
        public static final int ATTRS_7F04026C_7F04028A_2 = 2;
        public static final int ATTRS_7F040024_7F040026_0 = 0;
        public static final int ATTRS_7F040024_7F040026_1 = 1;
        public static final int ATTRS_7F0400A8_7F0402AF_0 = 0;
        public static final int ATTRS_7F0400A8_7F0402AF_1 = 1;
        /**
         * ATTRS_7F04002E holds a single id, so index 0 is its only valid position.
         */
        public static final int ATTRS_7F04002E_0 = 0;
        public static final int ATTRS_7F0400A8_7F0402AF_2 = 2;
        public static final int ATTRS_7F0400A8_7F0402AF_3 = 3;
        public static final int ATTRS_7F040272_7F040294_0 = 0;
        public static final int ATTRS_7F0400A8_7F0402AF_4 = 4;
        public static final int ATTRS_7F040272_7F040294_1 = 1;
        public static final int ATTRS_7F0400A8_7F0402AF_5 = 5;
        public static final int ATTRS_7F0400A8_7F0402AF_6 = 6;
        /**
         * Index constants for different arrays are interleaved here, and a value means something
         * only with the array named in its prefix. ATTRS_010101A5_7F0401A3_2 and
         * ATTRS_7F040256_7F0402AF_2 are both 2, but they pick 16844359 and 2130969261.
         */
        public static final int ATTRS_010101A5_7F0401A3_0 = 0;
        public static final int ATTRS_010101A5_7F0401A3_1 = 1;
        public static final int ATTRS_7F040256_7F0402AF_0 = 0;
        public static final int ATTRS_010101A5_7F0401A3_2 = 2;
        public static final int ATTRS_7F040256_7F0402AF_1 = 1;
        public static final int ATTRS_010101A5_7F0401A3_3 = 3;
        public static final int ATTRS_7F040256_7F0402AF_2 = 2;
        public static final int ATTRS_010101A5_7F0401A3_4 = 4;
        public static final int ATTRS_7F040256_7F0402AF_3 = 3;
        public static final int ATTRS_7F040256_7F0402AF_4 = 4;
        public static final int ATTRS_7F04014D_7F040153_0 = 0;
        public static final int ATTRS_7F04014D_7F040153_1 = 1;
        public static final int ATTRS_7F04014D_7F040153_2 = 2;
        public static final int ATTRS_7F04014D_7F040153_3 = 3;
        public static final int ATTRS_7F04014D_7F040153_4 = 4;
        public static final int ATTRS_7F04014D_7F040153_5 = 5;
        public static final int ATTRS_7F04014D_7F040153_6 = 6;
        public static final int ATTRS_01010532_7F040341_0 = 0;
        public static final int ATTRS_01010532_7F040341_1 = 1;
        public static final int ATTRS_01010532_7F040341_2 = 2;
        /**
         * Every array is in ascending order, and its name gives its first and last element.
         * Inserting an id shifts the positions after it, so the matching index constants would
         * then need new values.
         */
        public static final int[] ATTRS_7F040024_7F040026 = {2130968612, 2130968614};
        public static final int[] ATTRS_7F04002E = {2130968622};
        public static final int[] ATTRS_7F040272_7F040294 = {2130969202, 2130969236};
        /**
         * Mixes 0x0101-prefixed and 0x7F04-prefixed ids; 16843173 is 0x010101A5, and the two
         * 0x7F04 entries are ATTR_7F04002C and ATTR_7F0401A3 at indices 3 and 4.
         */
        public static final int[] ATTRS_010101A5_7F0401A3 = {16843173, 16843551, 16844359, 2130968620, 2130968995};
        public static final int[] ATTRS_7F04014D_7F040153 = {2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
                2130968915};
        /**
         * Ten entries, indices 0 to 9: five 0x0101-prefixed ids followed by five 0x7F04 ids,
         * ending with 2130969409.
         */
        public static final int[] ATTRS_01010532_7F040341 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968907, 2130968916,
                2130968917, 2130968918, 2130969409};
        /**
         * Twelve entries, all with the 0x0101 prefix, running from 16843165 (0x0101019D) to
         * 16844051 (0x01010513).
         */
        public static final int[] ATTRS_0101019D_01010513 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        /**
         * Shares its first element, 16843173, with ATTRS_010101A5_7F0401A3.
         */
        public static final int[] ATTRS_010101A5_01010514 = {16843173, 16844052};
        public static final int[] ATTRS_7F04026C_7F04028A = {2130969196, 2130969225, 2130969226};
        /**
         * Seven entries, indices 0 to 6; the last four, 2130969260 to 2130969263, are also the
         * last four of ATTRS_7F040256_7F0402AF.
         */
        public static final int[] ATTRS_7F0400A8_7F0402AF = {2130968744, 2130968901, 2130968902, 2130969260, 2130969261, 2130969262,
                2130969263};
        public static final int[] ATTRS_7F040256_7F0402AF = {2130969174, 2130969260, 2130969261, 2130969262, 2130969263};

        private Styleable() {
        }
    }

    /**
     * Dimension ids with the 0x7F07 prefix, in two consecutive runs: 0x7F070092 to 0x7F070098 and
     * 0x7F0702A2 to 0x7F0702B0, which are 2131165330 to 2131165336 and 2131165858 to 2131165872.
     */
    public static final class DimenIds {
        public static final int ID_7F070092 = 2131165330;
        public static final int ID_7F070093 = 2131165331;
        public static final int ID_7F070094 = 2131165332;
        public static final int ID_7F070095 = 2131165333;
        public static final int ID_7F070096 = 2131165334;
        public static final int ID_7F070097 = 2131165335;
        public static final int ID_7F070098 = 2131165336;
        public static final int ID_7F0702A2 = 2131165858;
        public static final int ID_7F0702A3 = 2131165859;
        public static final int ID_7F0702A4 = 2131165860;
        public static final int ID_7F0702A5 = 2131165861;
        public static final int ID_7F0702A6 = 2131165862;
        public static final int ID_7F0702A7 = 2131165863;
        public static final int ID_7F0702A8 = 2131165864;
        public static final int ID_7F0702A9 = 2131165865;
        public static final int ID_7F0702AA = 2131165866;
        public static final int ID_7F0702AB = 2131165867;
        public static final int ID_7F0702AC = 2131165868;
        public static final int ID_7F0702AD = 2131165869;
        public static final int ID_7F0702AE = 2131165870;
        public static final int ID_7F0702AF = 2131165871;
        public static final int ID_7F0702B0 = 2131165872;

        private DimenIds() {
        }
    }

    /**
     * Layout ids with the 0x7F0B prefix; 0x7F0B0016 is 2131427328 plus 22, which is 2131427350.
     */
    public static final class LayoutIds {
        public static final int ID_7F0B0016 = 2131427350;

        private LayoutIds() {
        }
    }

    /**
     * Color ids with the 0x7F0D prefix, from 2131558452 up to 2131558573.
     */
    public static final class ColorIds {
        public static final int ID_7F0D0034 = 2131558452;
        public static final int ID_7F0D009F = 2131558559;
        public static final int ID_7F0D00A0 = 2131558560;
        public static final int ID_7F0D00A7 = 2131558567;
        public static final int ID_7F0D00A8 = 2131558568;
        public static final int ID_7F0D00AC = 2131558572;
        public static final int ID_7F0D00AD = 2131558573;

        private ColorIds() {
        }
    }

    /**
     * Theme ids with the 0x7F13 prefix, one more than the 0x7F12 prefix of StyleIds.
     */
    public static final class ThemeIds {
        public static final int ID_7F13019F = 2131952031;
        public static final int ID_7F1301A0 = 2131952032;
        public static final int ID_7F1301A2 = 2131952034;
        public static final int ID_7F1301A5 = 2131952037;
        public static final int ID_7F1301A7 = 2131952039;
        public static final int ID_7F130292 = 2131952274;
        public static final int ID_7F130293 = 2131952275;

        private ThemeIds() {
        }
    }
}
