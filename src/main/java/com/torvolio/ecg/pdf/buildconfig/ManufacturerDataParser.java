package com.torvolio.ecg.pdf.buildconfig;

/**
 * Finds the manufacturer specific data (AD type 0xFF) in a BLE advertisement record.
 */
public class ManufacturerDataParser {

    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    public static class Result {
        private final byte[] data;

        Result(byte[] data) {
            this.data = data;
        }

        /**
         * The field's bytes after the type byte (company id first), or null when the record has
         * no such field.
         */
        public byte[] getData() {
            return data;
        }
    }

    /**
     * Walks the length-type-data fields of the record; a zero length or a field running past the
     * end stops the walk.
     */
    public static Result parse(byte[] scanRecord) {
        int offset = 0;
        while (scanRecord != null && offset < scanRecord.length) {
            int fieldLength = scanRecord[offset] & 0xFF;
            if (fieldLength == 0 || offset + fieldLength >= scanRecord.length) {
                break;
            }
            if ((scanRecord[offset + 1] & 0xFF) == TYPE_MANUFACTURER_SPECIFIC_DATA) {
                byte[] data = new byte[fieldLength - 1];
                System.arraycopy(scanRecord, offset + 2, data, 0, data.length);
                return new Result(data);
            }
            offset += fieldLength + 1;
        }
        return new Result(null);
    }
}
