package com.torvolio.ecg.pdf.buildconfig;

/**
 * RACP filter types (Bluetooth GATT specification), as codes: 1 reserved, 2 sequence number,
 * 3 user facing time.
 */
public final class FilterTypes {
    private FilterTypes() {
    }

    public static String name(final int code) {
        switch (code) {
            case 1:
                return "Reserved";
            case 2:
                return "SequenceNumber";
            case 3:
                return "UserFacingTime";
            default:
                return "null";
        }
    }
}
