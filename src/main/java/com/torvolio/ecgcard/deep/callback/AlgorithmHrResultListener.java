/*
 * Receives the heart-rate processor's per-window average rate and absolute R-peak indices.
 */
package com.torvolio.ecgcard.deep.callback;

import java.util.List;

public interface AlgorithmHrResultListener {
    //获取均值心率
    void receiveHrResult(int avrHr);

    //获取R 峰
    void receiveRPResult(List<Integer> rpList);
}
