/*
 * Contract for ECG processing: streaming samples go in through processEcgData or
 * processChoiceEcgData, reset returns the streaming state to its start, and fetchSourceEcgData
 * returns the buffered samples as bytes. Full-record analysis comes in several fullAnalyse forms,
 * one returning the result directly and others delivering it to an AlgorithmResultListener.
 * fetchAlgorithmOutputResult re-filters given samples and reports through an
 * AlgorithmOutputListener.
 */
package com.torvolio.ecg.algorithm.interfaces;

import com.torvolio.ecg.algorithm.bean.AlgorithmResult;
import com.torvolio.ecg.algorithm.callback.AlgorithmOutputListener;
import com.torvolio.ecg.algorithm.callback.AlgorithmResultListener;

import java.util.List;

/**
 * Implemented by EcgAlgorithm, whose subclasses choose the slice sizes and sampling rates for the
 * streaming calls.
 */
public interface IEcgAlgorithm {

    /**
     * 获取原始数据给对应的设备去上传
     */
    byte[] fetchSourceEcgData(int deviceSamplingRate);

    /**
     * 根据原始的数据再次获取滤波输出数据
     */
    void fetchAlgorithmOutputResult(
            List<Float> srcData,
            int deviceSamplingRate,
            int fz50,
            int highPass,
            AlgorithmOutputListener algorithmOutputListener);

    /**
     * 数据实时重置
     */
    void reset();

    /**
     * 实时解析ECG数据
     */
    void processEcgData(byte[] ecgDatas);

    /**
     * 实时解析ECG数据
     */
    void processChoiceEcgData(List<Float> ecgDatas);

    /**
     * 全量解析ECG数据
     */
    void fullAnalyse(byte[] ecgDatas, int sample, int band50Switch, int band100Switch, int lowPassSwitch, int highPassSwitch, int smoothSwitch, AlgorithmResultListener algorithmResultListener);

    /* 全量解析ECG数据*/
    AlgorithmResult fullAnalyse(byte[] ecgDatas, int sample, int band50Switch, int band100Switch, int lowPassSwitch, int highPassSwitch, int smoothSwitch);

    /**
     * 全量解析ECG数据
     */
    void fullAnalyse(byte[] ecgDatas, int deviceSamplingRate, AlgorithmResultListener algorithmResultListener);

    /**
     * 同步 全量解析ECG数据
     */
    void fullSynchronize(byte[] ecgDatas, int sample, int band50Switch, int band100Switch, int lowPassSwitch, int highPassSwitch, int smoothSwitch, AlgorithmResultListener algorithmResultListener);

}
