/*
 * Holds public mutable static settings for ECG display, with nested classes grouping limit values
 * and scale values; any code may change them at runtime, and every reader then sees the new value.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class EcgDisplayConfig {

    public static boolean enabled = false;

    public static int defaultSpeed = 20;

    public static float displayRange = 256;
    public static float smoothFactor = 0.3f;

    public static class LimitConfig {
        public static int maxHeartRate = 120;
        public static int channelCount = 8;

    }

    public static class ScaleConfig {
        public static float baseScale = 10.0f;
        public static float stepScale = 1.0f;
    }

}
