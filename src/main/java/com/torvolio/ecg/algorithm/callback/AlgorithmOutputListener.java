/*
 * Callback contract that receives one AlgorithmOutput computed from a filter run.
 */
package com.torvolio.ecg.algorithm.callback;

import com.torvolio.ecg.algorithm.bean.AlgorithmOutput;

public interface AlgorithmOutputListener {

    /**
     * 算法输出结果监听器
     *
     * @param algorithmOutput
     */
    void onResult(AlgorithmOutput algorithmOutput);
}
