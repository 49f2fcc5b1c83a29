/*
 * Maps the query modes 1, 2 and 3 to byte codes 0, 1 and 3, and to names.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class QueryMode {
    public static byte codeOf(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 3;
        }
        throw null;
    }

    public static String nameOf(int value) {
        switch (value) {
            case 1:
                return "Null";
            case 2:
                return "AllRecords";
            case 3:
                return "GreaterThanOrEqualTo";
            default:
                // Any value outside 1 to 3 gives the string "null".
                return "null";
        }
    }
}
