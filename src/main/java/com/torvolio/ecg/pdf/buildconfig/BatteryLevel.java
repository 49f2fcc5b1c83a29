package com.torvolio.ecg.pdf.buildconfig;

/**
 * A Battery Level value (BAS): percent of full charge.
 */
public class BatteryLevel {
    public final int level;

    public BatteryLevel(final int level) {
        this.level = level;
    }

    /** Null unless one byte with a value up to 100. */
    public static BatteryLevel parse(final byte[] data) {
        if (data == null || data.length < 1 || (data[0] & 0xFF) > 100) {
            return null;
        }
        return new BatteryLevel(data[0] & 0xFF);
    }
}
