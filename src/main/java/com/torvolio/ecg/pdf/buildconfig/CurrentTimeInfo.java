package com.torvolio.ecg.pdf.buildconfig;

import android.text.format.Time;

/**
 * A Current Time value (CTS): Date Time, Day of Week (1 Monday to 7 Sunday, 0 unknown),
 * Fractions256 and Adjust Reason, 10 bytes.
 */
public class CurrentTimeInfo {
    public DateTimeData dateTime;
    public int dayOfWeek;
    public int fractions256;
    public int adjustReason;

    /** Null unless there are at least 10 bytes. */
    public static CurrentTimeInfo parse(final byte[] data) {
        if (data == null || data.length < 10) {
            return null;
        }
        final CurrentTimeInfo info = new CurrentTimeInfo();
        info.dateTime = DateTimeData.fromBytes(data);
        info.dayOfWeek = data[7] & 0xFF;
        info.fractions256 = data[8] & 0xFF;
        info.adjustReason = data[9] & 0xFF;
        return info;
    }

    /** The value to write for the given local time (adjust reason: manual time update). */
    public static byte[] fromTime(final Time time) {
        final int dayOfWeek = time.weekDay == 0 ? 7 : time.weekDay;
        return new byte[]{
                (byte) (time.year & 0xFF), (byte) ((time.year >> 8) & 0xFF),
                (byte) (time.month + 1), (byte) time.monthDay,
                (byte) time.hour, (byte) time.minute, (byte) time.second,
                (byte) dayOfWeek, 0, 1};
    }
}
