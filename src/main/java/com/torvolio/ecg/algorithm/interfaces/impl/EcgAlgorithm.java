/*
 * Base implementation holding the streaming state that the subclasses share: mSourceData
 * accumulates samples, section counts slices already filtered, and isFirst marks whether the
 * first, larger slice is still pending. reset puts all three back to their start. The
 * full-analysis path decrypts a byte record, converts it to doubles and hands it to
 * FilterAlgorithmHelper. It then encrypts the filtered output and passes the result to a listener,
 * either on the calling thread or from a worker thread via the main looper.
 */
package com.torvolio.ecg.algorithm.interfaces.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.algorithm.bean.AlgorithmOutput;
import com.torvolio.ecg.algorithm.bean.AlgorithmResult;
import com.torvolio.ecg.algorithm.callback.AlgorithmOutputListener;
import com.torvolio.ecg.algorithm.callback.AlgorithmResultListener;
import com.torvolio.ecg.algorithm.callback.RemoteAlgorithmResultListener;
import com.torvolio.ecg.algorithm.interfaces.IEcgAlgorithm;
import com.torvolio.ecg.algorithm.utils.FilterAlgorithmHelper;
import com.torvolio.encrypt.EncryptHelper;
import com.ixlevia.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 可用于上传和处理算法工作
 */
public abstract class EcgAlgorithm implements IEcgAlgorithm {

    public static final String TAG = "EcgAlgorithm---";

    /**
     * Bound to the main looper, so results of the threaded fullAnalyse reach the listener on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RemoteAlgorithmResultListener remoteAlgorithmResultListener;
    /**
     * Number of slices already handed to the filter; subclasses pass its current value, then
     * increment it, and use it to locate the next slice.
     */
    public int section;
    private Timer mCheckTimer;
    /**
     * Received samples in arrival order; subclasses read slices from this list by position, and
     * one path also trims consumed samples from its front.
     */
    public final List<Float> mSourceData = new ArrayList<>();
    public boolean isFirst = true;
    private int deviceType = 0;

    @Override
    public void fetchAlgorithmOutputResult(List<Float> srcData, int deviceSamplingRate, int fz50, int highPass, AlgorithmOutputListener algorithmOutputListener) {
        AlgorithmOutput algorithmOutput = FilterAlgorithmHelper.getAlgorithmOutputResult(srcData, deviceSamplingRate, fz50, highPass);
        if (algorithmOutputListener != null) {
            algorithmOutputListener.onResult(algorithmOutput);
        }
    }

    /**
     * Convenience form passing fz50 = 50 and highPass = 101 to the full overload.
     */
    public void fetchAlgorithmOutputResult(List<Float> srcData, int deviceSamplingRate, AlgorithmOutputListener algorithmOutputListener) {
        fetchAlgorithmOutputResult(srcData, deviceSamplingRate, 50, 101, algorithmOutputListener);
    }

    @Override
    public byte[] fetchSourceEcgData(int deviceSamplingRate) {
        // An empty buffer yields null instead of an encrypted payload.
        if (mSourceData != null && mSourceData.size() != 0) {
            Log.d(TAG, "EcgAlgorithm " + "fetchSourceEcgData 原始数据大小: " + mSourceData.size());
            Logger.R("EcgAlgorithm " + "fetchSourceEcgData 原始数据大小:", mSourceData.size());
            return EncryptHelper.encryptData(mSourceData, deviceSamplingRate);
        }
        return null;
    }

    @Override
    public AlgorithmResult fullAnalyse(byte[] ecgDatas, int sample, int band50Switch, int band100Switch, int lowPassSwitch, int highPassSwitch, int smoothSwitch) {
        // Copies the decrypted samples into a local list, then widens them into a double array for
        // the helper.
        List<Float> echDatas = new ArrayList<>(DecryptHelper.decryptFilterData(ecgDatas).getSourceDatas());
        double[] datas = new double[echDatas.size()];
        for (int i = 0, len = echDatas.size(); i < len; i++) {
            datas[i] = echDatas.get(i);
        }
        AlgorithmResult result = FilterAlgorithmHelper.fullAnalyse(datas, sample, band50Switch, band100Switch, lowPassSwitch, highPassSwitch, smoothSwitch);
        echDatas.clear();
        return result;
    }

    @Override
    public void fullAnalyse(byte[] ecgDatas, int sample, int band50Switch, int band100Switch, int lowPassSwitch, int highPassSwitch, int smoothSwitch, AlgorithmResultListener algorithmResultListener) {
        // Runs the analysis on a new thread for each call; encrypting the filtered data and
        // calling the listener happen on the main thread, and nothing is reported when the result
        // is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlgorithmResult result = fullAnalyse(ecgDatas, sample, band50Switch, band100Switch, lowPassSwitch, highPassSwitch, smoothSwitch);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && algorithmResultListener != null) {
                            result.setFilterByteDatas(EncryptHelper.encryptData(result.getFilterDatas(), sample));
                            algorithmResultListener.receiveAlgorithmResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void fullSynchronize(byte[] ecgDatas, int sample, int band50Switch, int band100Switch, int lowPassSwitch, int highPassSwitch, int smoothSwitch, AlgorithmResultListener algorithmResultListener) {
        // Same as the threaded form, but everything, including the listener call, runs on the
        // caller's thread.
        AlgorithmResult result = fullAnalyse(ecgDatas, sample, band50Switch, band100Switch, lowPassSwitch, highPassSwitch, smoothSwitch);
        if (result != null && algorithmResultListener != null) {
            result.setFilterByteDatas(EncryptHelper.encryptData(result.getFilterDatas(), sample));
            algorithmResultListener.receiveAlgorithmResult(result);
        }
    }

    @Override
    public void reset() {
        mSourceData.clear();
        section = 0;
        isFirst = true;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
