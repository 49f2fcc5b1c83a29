/*
 * Streams ECG samples through the filter in slices of 768 and then 512, and reports signal quality
 * and filtered data to an EcgAlgorithmListener. processEcgData decrypts byte input, keeps every
 * sample and filters one slice per call at 256. processChoiceEcgData takes floats, filters at 250,
 * processes every full slice in a loop and drops consumed samples from mSourceData, tracking how
 * many were dropped in mChoiceDataTrimOffset. reset also clears that offset, so both paths start
 * again from sample zero.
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

public class EcgPatchAlgorithm extends EcgAlgorithm {

    private final EcgAlgorithmListener algorithmListener;

    public EcgPatchAlgorithm(EcgAlgorithmListener algorithmListener) {
        this.algorithmListener = algorithmListener;
    }

    /**
     * Unlike the choice path, only the quality and the encrypted bytes reach the listener, not the
     * filtered float list.
     */
    private void filterEcgData(List<Float> ecgDatas) {
        RealECGData ecgData = FilterAlgorithmHelper.processEcgData(ecgDatas, section++, 256);
        if (algorithmListener != null) {
            algorithmListener.signalInterference(ecgData.getSignalQuality());
            algorithmListener.receiveEcgFilterData(EncryptHelper.encryptData(ecgDatas, ecgData.getEcgData(), 256));
        }
    }

    private static final int SLICE_SIZE = 512;
    private static final int FIRST_SLICE_SIZE = (SLICE_SIZE + 256);

    @Override
    public void fullAnalyse(byte[] ecgDatas, int deviceSamplingRate, AlgorithmResultListener algorithmResultListener) {
        // Always analyses at 256, whatever sampling rate the caller passes, with every switch set
        // to 1.
        fullAnalyse(ecgDatas, 256, 1, 1, 1, 1, 1, algorithmResultListener);
    }

    private void filterChoiceEcgData(List<Float> ecgDatas) {
        RealECGData ecgData = FilterAlgorithmHelper.processEcgData(ecgDatas, section++, 250);
        if (algorithmListener != null) {
            algorithmListener.signalInterference(ecgData.getSignalQuality());
            algorithmListener.receiveEcgFilterData(ecgData.getEcgData());
            algorithmListener.receiveEcgFilterData(EncryptHelper.encryptData(ecgDatas, ecgData.getEcgData(), 250));
        }
    }

    /**
     * Count of samples removed from the front of mSourceData, so absolute positions map to list
     * indexes by subtracting it.
     */
    private long mChoiceDataTrimOffset = 0;

    @Override
    public void reset() {
        super.reset();
        mChoiceDataTrimOffset = 0;
    }

    @Override
    public void processChoiceEcgData(List<Float> ecgDatas) {
        mSourceData.addAll(ecgDatas);
        // Total samples received since reset, trimmed ones included.
        long dataSize = mChoiceDataTrimOffset + mSourceData.size();
        /*
         * 获取到数据3秒钟后 0~768 做第一次解析
         **/
        if (isFirst && dataSize >= FIRST_SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(0, FIRST_SLICE_SIZE);
            filterChoiceEcgData(new ArrayList<>(srcDatas));
            isFirst = false;
            //移除已消费历史数据 释放内存
            mSourceData.subList(0, FIRST_SLICE_SIZE).clear();
            mChoiceDataTrimOffset = FIRST_SLICE_SIZE;
        }
        //帧率以512个为一帧，处理所有已满的帧
        while (!isFirst) {
            // Long arithmetic keeps section times slice size from overflowing int.
            long sliceEnd = FIRST_SLICE_SIZE + section * (long) SLICE_SIZE;
            if (dataSize <= sliceEnd) {
                break;
            }
            long sliceStart = FIRST_SLICE_SIZE + (section - 1) * (long) SLICE_SIZE;
            List<Float> srcDatas = mSourceData.subList((int) (sliceStart - mChoiceDataTrimOffset), (int) (sliceEnd - mChoiceDataTrimOffset));
            filterChoiceEcgData(new ArrayList<>(srcDatas));

            mSourceData.subList(0, (int) (sliceEnd - mChoiceDataTrimOffset)).clear();
            mChoiceDataTrimOffset = sliceEnd;
        }


    }


    @Override
    public void processEcgData(byte[] ecgDatas) {
        mSourceData.addAll(DecryptHelper.decryptFilterData(ecgDatas).getSourceDatas());
        int dataSize = mSourceData.size();
        /**
         * 获取到数据3秒钟后 0~768 做第一次解析
         */
        if (isFirst && dataSize >= FIRST_SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(0, FIRST_SLICE_SIZE);
            filterEcgData(new ArrayList<>(srcDatas));
            isFirst = false;
        }
        //帧率以512个为一帧
        else if (!isFirst && dataSize > FIRST_SLICE_SIZE + (section) * SLICE_SIZE) {
            List<Float> srcDatas = mSourceData.subList(FIRST_SLICE_SIZE + (section - 1) * SLICE_SIZE, FIRST_SLICE_SIZE + section * SLICE_SIZE);
            filterEcgData(new ArrayList<>(srcDatas));
        }
    }

}
