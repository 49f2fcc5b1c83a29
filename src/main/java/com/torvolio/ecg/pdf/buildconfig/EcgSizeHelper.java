package com.torvolio.ecg.pdf.buildconfig;

/**
 * How much ECG a picture holds: {seconds drawn, pixels per second}. A thumbnail (rows 2) shows 10 s
 * at 25 mm/s on a 2 px/mm grid; a larger pixel density widens it.
 */
public final class EcgSizeHelper {
    private static final float MM_PER_SECOND = 25f;
    private static final float PX_PER_MM = 2f;

    private EcgSizeHelper() {
    }

    public static float[] getEcgSizeAndInterval(int rows, int extraPxPerMm) {
        float seconds = rows * 5f;
        return new float[]{seconds, MM_PER_SECOND * (PX_PER_MM + extraPxPerMm)};
    }
}
