package com.torvolio.ecg.pdf.buildconfig;

/**
 * RACP response code values (Bluetooth GATT specification), as codes 1 to 10.
 */
public final class ResponseValues {
    private static final String[] NAMES = {"Reserved", "Success", "OpCodeNotSupported", "InvalidOperator",
            "OperatorNotSupported", "InvalidOperand", "NoRecordsFound", "AbortUnsuccessful",
            "ProcedureNotCompleted", "OperandNotSupported"};

    private ResponseValues() {
    }

    /** Codes 1 to 10 are the response bytes 0 to 9. */
    public static byte toByte(final int code) {
        if (code < 1 || code > NAMES.length) {
            throw new IllegalArgumentException("response value " + code);
        }
        return (byte) (code - 1);
    }

    public static String name(final int code) {
        return code >= 1 && code <= NAMES.length ? NAMES[code - 1] : "null";
    }
}
