/*
 * Static native bindings for R-peak detection and mean heart rate, backed by the same native
 * library that the deep-learning helper loads.
 */
package com.torvolio.ecgcard.deep.utils;

public class Hr10sAlgorithmHelper
{

    static
    {
        System.loadLibrary("ecgAlgorithmDeepLearn");
    }

    public static native int[] getRpeaks(float[] data, int dataLength,
                                         int srate);

    public static native int getMeanHeartRate(float[] data, int dataLength,
                                              int srate);
}
