package com.torvolio.ecg.pdf.buildconfig;

/**
 * Error-code helpers of the BLE library.
 */
public final class CharacteristicIds {
    private CharacteristicIds() {
    }

    /** The code with the mask's bits set (the int mask is sign-extended, as ErrorCode.orCode does). */
    public static long combine(final long code, final int mask) {
        return code | mask;
    }
}
