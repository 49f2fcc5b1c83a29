package com.torvolio.ecg.pdf.buildconfig;

/**
 * Compares version strings such as "V1.0.0.12" part by part as numbers. Letters are ignored, a
 * missing or empty part counts as 0, so "1.2" equals "1.2.0".
 */
public class VersionUtils {

    /**
     * @return a negative number, zero or a positive number as version1 is lower than, equal to or
     * higher than version2
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = partsOf(version1);
        String[] parts2 = partsOf(version2);
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            long part1 = i < parts1.length ? numberOf(parts1[i]) : 0;
            long part2 = i < parts2.length ? numberOf(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static String[] partsOf(String version) {
        return version == null ? new String[0] : version.trim().split("\\.");
    }

    private static long numberOf(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }
}
