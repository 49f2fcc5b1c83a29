/*
 * Streams ECG samples through the filter in fixed-size slices and reports each slice's signal
 * quality and filtered data to an EcgAlgorithmListener. processEcgData takes encrypted bytes,
 * decrypts them and filters at 500 using a 1536-sample first slice, then 1024-sample slices.
 * processChoiceEcgData takes float samples and filters at 250 using 768, then 512. Both keep every
 * received sample in mSourceData and read slices by absolute index, with section from the base
 * class locating the next one.
 */
package com.torvolio.ecg.algorithm.interfaces.impl;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.algorithm.bean.RealECGData;
import com.torvolio.ecg.algorithm.callback.AlgorithmResultListener;
import com.torvolio.ecg.algorithm.callback.EcgAlgorithmListener;
import com.torvolio.ecg.algorithm.utils.FilterAlgorithmHelper;
import com.torvolio.encrypt.EncryptHelper;

import java.util.ArrayList;
import java.util.List;

public class EcgCardAlgorithm extends EcgAlgorithm {

    private final EcgAlgorithmListener algorithmListener;

    public EcgCardAlgorithm(EcgAlgorithmListener algorithmListener) {
        this.algorithmListener = algorithmListener;
    }

    /**
     * Passes section, then increments it; the listener gets the quality, the filtered floats and
     * an encrypted form built from both the raw and filtered slices.
     */
    private void filterEcgData(List<Float> ecgDatas) {
        RealECGData ecgData = FilterAlgorithmHelper.processEcgData(ecgDatas, section++, 500);
        if (algorithmListener != null) {
            algorithmListener.signalInterference(ecgData.getSignalQuality());
            algorithmListener.receiveEcgFilterData(ecgData.getEcgData());
            algorithmListener.receiveEcgFilterData(EncryptHelper.encryptData(ecgDatas, ecgData.getEcgData(), 500));
        }
    }

    private void filterChoiceEcgData(List<Float> ecgDatas) {
        RealECGData ecgData = FilterAlgorithmHelper.processEcgData(ecgDatas, section++, 250);
        if (algorithmListener != null) {
            algorithmListener.signalInterference(ecgData.getSignalQuality());
            algorithmListener.receiveEcgFilterData(ecgData.getEcgData());
            algorithmListener.receiveEcgFilterData(EncryptHelper.encryptData(ecgDatas, ecgData.getEcgData(), 250));
        }
    }

    private static final int SLICE_SIZE = 1024;
    /**
     * The first slice is 1536 samples, one slice plus half a slice.
     */
    private static final int FIRST_SLICE_SIZE = (SLICE_SIZE + 512);

    @Override
    public void processEcgData(byte[] ecgDatas) {
        mSourceData.addAll(DecryptHelper.decryptFilterData(ecgDatas).getSourceDatas());
        int dataSize = mSourceData.size();
        /**
         * 获取到数据3秒钟后 0~1536 做第一次解析
         */
        if (isFirst && dataSize >= FIRST_SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(0, FIRST_SLICE_SIZE);
            filterEcgData(new ArrayList<>(srcDatas));
            isFirst = false;
        }
        //帧率以1024个为一帧
        else if (!isFirst && dataSize > FIRST_SLICE_SIZE + (section) * SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(FIRST_SLICE_SIZE + (section - 1) * SLICE_SIZE, FIRST_SLICE_SIZE + section * SLICE_SIZE);
            filterEcgData(new ArrayList<>(srcDatas));
        }
    }

    private static final int CHOICE_SLICE_SIZE = 512;
    private static final int CHOICE_FIRST_SLICE_SIZE = (CHOICE_SLICE_SIZE + 256);

    @Override
    public void fullAnalyse(byte[] ecgDatas, int deviceSamplingRate, AlgorithmResultListener algorithmResultListener) {
        // Runs the threaded analysis with every switch set to 1 and the given sampling rate.
        fullAnalyse(ecgDatas, deviceSamplingRate, 1, 1, 1, 1, 1, algorithmResultListener);
    }

    @Override
    public void processChoiceEcgData(List<Float> ecgDatas) {
        mSourceData.addAll(ecgDatas);
        int dataSize = mSourceData.size();
        /**
         * 获取到数据3秒钟后 0~768 做第一次解析
         */
        if (isFirst && dataSize >= CHOICE_FIRST_SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(0, CHOICE_FIRST_SLICE_SIZE);
            filterChoiceEcgData(new ArrayList<>(srcDatas));
            isFirst = false;
        }
        //帧率以512个为一帧
        else if (!isFirst && dataSize > CHOICE_FIRST_SLICE_SIZE + (section) * CHOICE_SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(CHOICE_FIRST_SLICE_SIZE + (section - 1) * CHOICE_SLICE_SIZE, CHOICE_FIRST_SLICE_SIZE + section * CHOICE_SLICE_SIZE);
            filterChoiceEcgData(new ArrayList<>(srcDatas));
        }


    }

}
