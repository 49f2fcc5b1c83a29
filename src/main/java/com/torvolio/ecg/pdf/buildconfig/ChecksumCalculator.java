package com.torvolio.ecg.pdf.buildconfig;

/**
 * The 16-bit check values of the WLP memory map: the blocks of the read and write indexes end in
 * one of them (check types 1/2 the byte sum, 3/4 the CRC), and the notification-setting commands
 * are checked against the CRC of their bytes.
 */
public final class ChecksumCalculator {
    private ChecksumCalculator() {
    }

    /** The sum of the bytes, taken unsigned, in 16 bits. */
    public static int computeChecksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }

    /** CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of the bytes. */
    public static int computeAlternateChecksum(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
