package com.torvolio.ecg.pdf.buildconfig;

@KeepClass
public final class ValueMapper {

    // Maps a zero-based value to its one-based counterpart, defaulting to 1.
    static int mapValue(int value) {
        // For example, 0 maps to 1 and 2 maps to 3. Any other value, including 3 and negatives,
        // maps to 1.
        int[] values = {1,2,3};
        for (int v : values) {
            int value1 = v - 1;
            if (value1 == value) {
                return v;
            }
        }
        return 1;
    }
}
