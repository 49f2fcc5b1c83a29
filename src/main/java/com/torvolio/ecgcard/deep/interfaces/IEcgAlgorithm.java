/*
 * Declares ECG operations that take samples plus a sample rate: filtering and segment
 * classification report through listeners, while R-peak detection returns sample indices directly.
 */
package com.torvolio.ecgcard.deep.interfaces;

import com.torvolio.ecgcard.deep.callback.AlgorithmOutputListener;
import com.torvolio.ecgcard.deep.callback.AlgorithmResultListener;

import java.util.List;

/**
 * 心电算法接口
 */
public interface IEcgAlgorithm {
    //结果会返回所有数据包括滤波
    void ecgSigFilter(List<Float> list, int sample, AlgorithmResultListener algorithmResultListener);

    List<Integer> getRPecks(List<Float> list, int sample);

    /**
     * 实时心电数据分段计算，数据累积满一个窗口后才出结果
     */
    void getRealSegArrhyClassResult(List<Float> list, int sample, AlgorithmOutputListener algorithmOutputListener);

    /**
     * In DeepLearnAlgorithm this variant keeps no state between calls, unlike the real-time one.
     */
    void getSegArrhyClassResult(List<Float> list, int sample, AlgorithmOutputListener algorithmOutputListener);

}
