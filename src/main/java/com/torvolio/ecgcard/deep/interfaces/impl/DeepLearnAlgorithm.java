/*
 * Runs ECG filtering, R-peak detection and arrhythmia classification by unboxing sample lists into
 * float arrays and passing them to DeepLearnAlgorithmHelper. Filtering runs on a new background
 * thread and reports on the Android main thread; the other calls run on the caller's thread. For
 * live data, getRealSegArrhyClassResult accumulates samples in mSourceData, classifies one window
 * once enough have arrived, then drops one step, so consecutive windows overlap by window minus
 * step. initNet and freeNet are static and pass straight to the helper.
 */
package com.torvolio.ecgcard.deep.interfaces.impl;

import android.os.Handler;
import android.os.Looper;

import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;
import com.torvolio.ecgcard.deep.bean.AlgorithmResult;
import com.torvolio.ecgcard.deep.bean.ClassifyErrorType;
import com.torvolio.ecgcard.deep.callback.AlgorithmOutputListener;
import com.torvolio.ecgcard.deep.callback.AlgorithmResultListener;
import com.torvolio.ecgcard.deep.interfaces.IEcgAlgorithm;
import com.torvolio.ecgcard.deep.utils.DeepLearnAlgorithmHelper;
import com.torvolio.encrypt.EncryptHelper;

import java.util.ArrayList;
import java.util.List;

public class DeepLearnAlgorithm implements IEcgAlgorithm {

    /**
     * Rolling buffer of live samples; grows by each incoming list and shrinks by one step after
     * each classified window.
     */
    private List<Float> mSourceData = new ArrayList<>();
    /**
     * Step in samples, not seconds: 25 s at 250 Hz gives 6250.
     */
    private int mStepTimeLength;
    private int mSampleRate = 250;
    /**
     * Window in samples: 30 s at 250 Hz gives 7500.
     */
    private int mFilterWindowTimeLength;

    /**
     * Bound to the main looper so filter results reach the listener on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Defaults to 250 Hz, a 30 s window and a 25 s step.
     */
    public DeepLearnAlgorithm() {
        this(250);
    }

    public DeepLearnAlgorithm(int sampleRate) {
        this(sampleRate, 30, 25);
    }

    /**
     * 构建 ECG Processor
     *
     * @param sampleRate 采样率
     * @param windowSize 滤波器滤波窗口（秒）
     * @param stepSize   滤波器执行步长（秒）
     *                   windowSize 不能小于 stepSize
     */
    public DeepLearnAlgorithm(int sampleRate, int windowSize, int stepSize) {
        // Zero or negative sizes are rejected first; a window equal to the step is allowed and
        // gives windows that do not overlap.
        if (windowSize <= 0 || stepSize <= 0) {
            throw new IllegalArgumentException("windowSize and stepSize must be greater than 0");
        } else if (windowSize < stepSize) {
            throw new IllegalArgumentException("windowSize must be greater than stepSize");
        }
        mStepTimeLength = stepSize * sampleRate;
        mFilterWindowTimeLength = windowSize * sampleRate;
        mSampleRate = sampleRate;
    }

    public static void freeNet() {
        DeepLearnAlgorithmHelper.freeNet();
    }

    public static void initNet() {
        DeepLearnAlgorithmHelper.initNet();
    }

    /**
     * Drops the oldest step of samples so the next window starts one step later; with 7500
     * buffered and a 6250 step, 1250 remain and 6250 more are needed for the next window.
     */
    private void removeProcessedData() {
        //移除一个步长的已处理数据
        if (mStepTimeLength > 0 && mSourceData.size() >= mStepTimeLength) {
            // Clearing the subList view removes that range from mSourceData in place.
            mSourceData.subList(0, mStepTimeLength).clear();
        }
    }

    @Override
    public void ecgSigFilter(List<Float> list, int sample, AlgorithmResultListener algorithmResultListener) {

        // Each call starts its own thread, so concurrent calls may finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is read on the worker thread, so the caller should leave it unchanged
                // until the callback arrives.
                final AlgorithmResult result = DeepLearnAlgorithmHelper.ecgSigFilter(list2array(list), list.size(), 1, sample, 1, 1);
                result.setSourceDatas(list);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the filter still runs but the byte form is never
                        // built.
                        if (algorithmResultListener != null) {
                            result.setFilterByteDatas(EncryptHelper.encryptData(result.getFilterDatas(), sample));
                            algorithmResultListener.receiveAlgorithmResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public List<Integer> getRPecks(List<Float> list, int sample) {
        // Copies the helper's int array into a new list of indices.
        int[] rPecks = DeepLearnAlgorithmHelper.getRPecks(list2array(list), list.size(), sample, 1);
        List<Integer> rpValue = new ArrayList<>();
        for (int i = 0; i < rPecks.length; i++) {
            rpValue.add(rPecks[i]);
        }
        return rpValue;
    }

    @Override
    public synchronized void getRealSegArrhyClassResult(List<Float> list, int sample, AlgorithmOutputListener algorithmOutputListener) {
        mSourceData.addAll(list);
        // 仅当容纳的滤波窗口数据大于等于滤波窗口的时候才进行计算，其他时候不计算
        if (mSourceData.size() >= mFilterWindowTimeLength) {
            List<Float> res = new ArrayList<>();
            if (!mSourceData.isEmpty()) {
                if (mSourceData.size() >= mFilterWindowTimeLength) {
                    // This is a view of mSourceData, so it is turned into an array before
                    // removeProcessedData shortens the buffer.
                    res = mSourceData.subList(0, mFilterWindowTimeLength);//提取一个窗口的数据
                }
            }
            AlgorithmOutput segArrhyClassResult = DeepLearnAlgorithmHelper.getSegArrhyClassResult(list2array(res), res.size(), sample, 1);
            segArrhyClassResult.setErrorType(ClassifyErrorType.valuesOf(segArrhyClassResult.getErrorCode()));
            if (algorithmOutputListener != null) {
                algorithmOutputListener.onResult(segArrhyClassResult);
            }
            // Runs only after a window was classified, so a partial window stays buffered for the
            // next call.
            removeProcessedData();
        }
    }

    @Override
    public void getSegArrhyClassResult(List<Float> list, int sample, AlgorithmOutputListener algorithmOutputListener) {
        AlgorithmOutput segArrhyClassResult = DeepLearnAlgorithmHelper.getSegArrhyClassResult(list2array(list), list.size(), sample, 1);
        segArrhyClassResult.setErrorType(ClassifyErrorType.valuesOf(segArrhyClassResult.getErrorCode()));
        if (algorithmOutputListener != null) {
            algorithmOutputListener.onResult(segArrhyClassResult);
        }
    }

    /**
     * Unboxes into a primitive array; a null element throws NullPointerException.
     */
    public float[] list2array(List<Float> list) {
        float[] res = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            res[i] = list.get(i);
        }
        return res;
    }

    /**
     * Clear cached data
     */
    public void reset() {
        // Only the buffered samples are dropped; the window and step sizes set in the constructor
        // stay.
        mSourceData.clear();
    }
}
