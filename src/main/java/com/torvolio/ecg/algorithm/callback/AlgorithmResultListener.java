package com.torvolio.ecg.algorithm.callback;

import com.torvolio.ecg.algorithm.bean.AlgorithmResult;

/**
 * Receives the result of a full analysis (EcgAlgorithm.fullAnalyse / fullSynchronize).
 */
public abstract class AlgorithmResultListener {
    public void receiveAlgorithmResult(AlgorithmResult algorithmResult) {

    }
}
