package com.torvolio.ecg.pdf.buildconfig;

/**
 * The GATT result IDs that BigQueryLogger reports as they are: the GATT base ID 0x1000000000 with
 * the status codes of android.bluetooth.BluetoothGatt in its low bits (others are reported as
 * 0x10FFFFFFFF).
 */
public final class BigQueryErrorInfo {
    private BigQueryErrorInfo() {
    }

    public static final long GATT_BASE_ID = 0x1000000000L;
    /** GATT_SUCCESS */
    public static final long FIRST_SUPPORTED_ID = GATT_BASE_ID;
    /** GATT_READ_NOT_PERMITTED */
    public static final long SECOND_SUPPORTED_ID = GATT_BASE_ID | 0x2;
    /** GATT_WRITE_NOT_PERMITTED */
    public static final long THIRD_SUPPORTED_ID = GATT_BASE_ID | 0x3;
    /** GATT_INSUFFICIENT_AUTHENTICATION */
    public static final long FOURTH_SUPPORTED_ID = GATT_BASE_ID | 0x5;
    /** GATT_REQUEST_NOT_SUPPORTED */
    public static final long FIFTH_SUPPORTED_ID = GATT_BASE_ID | 0x6;
    /** GATT_INVALID_OFFSET */
    public static final long SIXTH_SUPPORTED_ID = GATT_BASE_ID | 0x7;
    /** GATT_INVALID_ATTRIBUTE_LENGTH */
    public static final long SEVENTH_SUPPORTED_ID = GATT_BASE_ID | 0xD;
    /** GATT_INSUFFICIENT_ENCRYPTION */
    public static final long EIGHTH_SUPPORTED_ID = GATT_BASE_ID | 0xF;
    /** GATT_CONNECTION_CONGESTED */
    public static final long NINTH_SUPPORTED_ID = GATT_BASE_ID | 0x8F;
    /** GATT_FAILURE */
    public static final long TENTH_SUPPORTED_ID = GATT_BASE_ID | 0x101;
}
