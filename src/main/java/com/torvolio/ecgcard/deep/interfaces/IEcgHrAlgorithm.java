package com.torvolio.ecgcard.deep.interfaces;

import com.torvolio.ecgcard.deep.callback.AlgorithmHrResultListener;

import java.util.List;

/**
 * 心率与 R 峰计算接口
 */
public interface IEcgHrAlgorithm {
    /**
     * 依次计算均值心率和 R 峰
     */
    void fullProcessEcgValues(List<Float> values, AlgorithmHrResultListener listener);

    //返回均值心率
    int getAvrHr(List<Float> list, int sample);

    //返回 R 峰坐标
    List<Integer> getRPecks(List<Float> list, int sample);
    //返回 R 峰坐标
    List<Integer> getRealTimeRP();

    /**
     * In EcgHrAlgorithmProcessor only the heart-rate pipeline runs here; R peaks are not updated
     * from bytes.
     */
    void processEcgData(byte[] bytes, AlgorithmHrResultListener listener);

    /**
     * 处理 ECG 数据
     */
    void processEcgValues(List<Float> values, AlgorithmHrResultListener listener);


    /**
     * The long-term heart-rate buffer in EcgHrAlgorithmProcessor is not cleared here; it has its
     * own resetLongTerm.
     */
    void reset();
}
