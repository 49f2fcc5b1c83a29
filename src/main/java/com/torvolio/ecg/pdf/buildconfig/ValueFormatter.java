package com.torvolio.ecg.pdf.buildconfig;

/**
 * Number texts of the ECG report.
 */
public class ValueFormatter {

    /** "--" for a rate that is not positive. */
    public static String formatHeartRate(int heartRate) {
        return heartRate > 0 ? String.valueOf(heartRate) : "--";
    }

    /** Without a trailing ".0": 25f gives "25", 12.5f gives "12.5". */
    public static String formatWaveSpeed(float waveSpeed) {
        return waveSpeed == (int) waveSpeed ? String.valueOf((int) waveSpeed) : String.valueOf(waveSpeed);
    }
}
