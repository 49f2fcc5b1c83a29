/*
 * Maps between ordinals 1 to 8 and their single-byte op codes, and gives each ordinal a readable
 * name.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class RecordAccessOpCodes {
    /**
     * Linear search over the eight ordinals. For example, byte 16 matches ordinal 7, while an
     * unmatched byte such as 3 falls back to ordinal 1.
     */
    public static int fromOpCode(byte opCode) {
        for (int value : new int[]{1, 2, 3, 4, 5, 6, 7, 8}) {
            if (toOpCode(value) == opCode) {
                return value;
            }
        }
        return 1;
    }

    /**
     * Codes skip 3 and jump from 6 to 16, so the mapping is not a fixed offset: ordinals 4 to 6
     * give 4 to 6, and ordinals 7 and 8 give 16 and 17.
     */
    public static byte toOpCode(int value) {
        if (value == 1) {
            return 0;
        }
        if (value == 2) {
            return 1;
        }
        if (value == 3) {
            return 2;
        }
        if (value == 4) {
            return 4;
        }
        if (value == 5) {
            return 5;
        }
        if (value == 6) {
            return 6;
        }
        if (value == 7) {
            return 16;
        }
        if (value == 8) {
            return 17;
        }
        throw null;
    }

    /**
     * Values outside 1 to 8 return the four-letter string "null", not a null reference.
     */
    public static String opCodeName(int value) {
        if (value == 1) {
            return "Reserved";
        }
        if (value == 2) {
            return "ReportStoredRecords";
        }
        if (value == 3) {
            return "DeleteStoredRecords";
        }
        if (value == 4) {
            return "ReportNumberOfStoredRecords";
        }
        if (value == 5) {
            return "NumberOfStoredRecordsResponse";
        }
        if (value == 6) {
            return "ResponseCode";
        }
        if (value == 7) {
            return "ReportSequenceNumberOfLatestRecord";
        }
        if (value == 8) {
            return "SequenceNumberOfLatestRecordResponse";
        }
        return "null";
    }
}
