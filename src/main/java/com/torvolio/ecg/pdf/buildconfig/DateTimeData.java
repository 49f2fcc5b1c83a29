package com.torvolio.ecg.pdf.buildconfig;

/**
 * A Bluetooth Date Time value: year (16 bits, little-endian), month, day, hours, minutes, seconds.
 */
public class DateTimeData {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    /** Null unless there are at least 7 bytes. */
    public static DateTimeData fromBytes(final byte[] bytes) {
        if (bytes == null || bytes.length < 7) {
            return null;
        }
        final DateTimeData t = new DateTimeData();
        t.year = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
        t.month = bytes[2] & 0xFF;
        t.day = bytes[3] & 0xFF;
        t.hour = bytes[4] & 0xFF;
        t.minute = bytes[5] & 0xFF;
        t.second = bytes[6] & 0xFF;
        return t;
    }
}
