package com.torvolio.ecg.algorithm.callback;

import java.util.List;

/**
 * Every callback is an empty no-op, so a subclass overrides only the ones it needs.
 */
public class EcgAlgorithmListener {

    /**
     * 实时（滤波后）数据
     *
     * @param signList
     */
    public void receiveEcgFilterData(List<Float> signList) {
    }

    /**
     * 实时（滤波后）数据
     *
     * @param signList
     */
    public void receiveEcgFilterData(byte[] signList) {
    }

    /**
     * 心率结果
     *
     * @param heart
     */
    public void receiverHeartRate(int heart) {
    }


    /**
     * 信号干扰强度
     *
     * @param result
     */
    public void signalInterference(int result) {

    }
}
