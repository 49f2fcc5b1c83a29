/*
 * Exposes native ECG routines from the ecgAlgorithmDeepLearn library as static methods, and loads
 * the library once when the class initializes.
 */
package com.torvolio.ecgcard.deep.utils;

import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;
import com.torvolio.ecgcard.deep.bean.AlgorithmResult;

public class DeepLearnAlgorithmHelper {

    static {
        // If this load fails, class initialization fails, and none of the native methods here can
        // be called.
        System.loadLibrary("ecgAlgorithmDeepLearn");
    }

    public static native void initNet();

    public static native void freeNet();

    public static native AlgorithmOutput getSegArrhyClassResult(float[] data, int dataLength, int srate, int dataSource);

    public static native int[] getRPecks(float[] data, int dataLength, int srate, int dataSource);

    public static native AlgorithmResult ecgSigFilter(float[] in,int Len,int lead , int srate, int dataSource, int amp);

}
