/*
 * Contract for formatting a float as a non-null string, plus three mode constants with values 0, 1
 * and 2.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

public interface ValueFormatter2 {
    @NonNull
    String format(float value);

    int MODE_NONE = 0x00000000;
    int MODE_SINGLE = 0x00000001;
    int MODE_DOUBLE = 0x00000002;
}
