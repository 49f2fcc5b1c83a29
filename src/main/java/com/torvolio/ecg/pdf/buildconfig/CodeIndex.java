package com.torvolio.ecg.pdf.buildconfig;

/**
 * The library keeps its enumerated codes (RACP op codes, operators, response values, session
 * states) as ints counted from 1; this gives the 0-based position a switch selects on.
 */
public final class CodeIndex {
    private CodeIndex() {
    }

    public static int indexOf(final int code) {
        return code - 1;
    }

    /** The codes 1..count. */
    public static int[] allCodes(final int count) {
        final int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
