package com.torvolio.ecg.pdf.buildconfig;

/**
 * Texts for a length of time given in milliseconds.
 */
public class DurationFormatter {

    /**
     * With units: "1时2分3秒", hours and minutes left out while they are 0 ("30秒"). Without:
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String format(long millis, boolean withUnits) {
        long seconds = Math.max(millis, 0) / 1000;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (withUnits) {
            return (h > 0 ? h + "时" : "") + (h > 0 || m > 0 ? m + "分" : "") + s + "秒";
        }
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
