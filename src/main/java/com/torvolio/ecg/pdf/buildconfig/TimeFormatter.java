package com.torvolio.ecg.pdf.buildconfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Texts of the report conclusion: a length of time and a moment, both in milliseconds.
 */
public class TimeFormatter {

    public static String formatDuration(float millis) {
        return DurationFormatter.format((long) millis, true);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
    }
}
