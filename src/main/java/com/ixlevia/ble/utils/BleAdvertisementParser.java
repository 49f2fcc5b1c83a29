/*
 * Walks an advertisement record as a chain of fields, each a length byte, a type byte and data,
 * and returns the first local name found, complete or shortened, decoded as UTF-8 and trimmed. It
 * returns null for a null record, a blank name, a zero length byte, a field that runs past the
 * end, or a record with no name field.
 */
package com.ixlevia.ble.utils;

import java.nio.charset.Charset;

/**
 * Parses the device name from Bluetooth LE advertisement records.
 */
final class BleAdvertisementParser {
    private static final int TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private BleAdvertisementParser() {
    }

    static String parseDeviceName(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        int offset = 0;
        while (offset < scanRecord.length) {
            // The length byte counts the type byte plus the data, so a length of 3 at offset 0
            // puts the type at 1, the data at 2 and 3, and the next field at 4.
            int fieldLength = scanRecord[offset] & 0xFF;
            if (fieldLength == 0) {
                return null;
            }

            int typeOffset = offset + 1;
            int dataOffset = offset + 2;
            int dataLength = fieldLength - 1;
            if (fieldLength < 1 || typeOffset >= scanRecord.length || dataLength > scanRecord.length - dataOffset) {
                return null;
            }

            int fieldType = scanRecord[typeOffset] & 0xFF;
            if (fieldType == TYPE_COMPLETE_LOCAL_NAME || fieldType == TYPE_SHORTENED_LOCAL_NAME) {
                String name = new String(scanRecord, dataOffset, dataLength, UTF_8).trim();
                return name.isEmpty() ? null : name;
            }

            offset += fieldLength + 1;
        }

        return null;
    }
}
