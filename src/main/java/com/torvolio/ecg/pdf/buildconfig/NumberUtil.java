/*
 * Normalizes decimal text by parsing it as a BigDecimal and printing it back without trailing
 * zeros.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.math.BigDecimal;

/**
 * Writes a number without trailing zeros: "25.0" gives "25", "10.50" gives "10.5".
 */
public final class NumberUtil {
    private NumberUtil() {
    }

    public static String format(String number) {
        try {
            // toPlainString keeps "100" as "100", where stripping alone gives 1E+2.
            return new BigDecimal(number).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc", comes back unchanged.
            return number;
        }
    }
}
