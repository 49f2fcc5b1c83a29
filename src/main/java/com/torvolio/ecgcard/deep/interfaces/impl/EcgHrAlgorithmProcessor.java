/*
 * Computes average heart rate and R-peak positions from a stream of ECG samples with
 * Hr10sAlgorithmHelper over sliding windows, 10 s long with a 2 s step by default. Three pipelines
 * keep their own buffer and section counter: processEcgValues for per-window heart rate,
 * processRPecksVales for R peaks mapped to positions in the whole stream, and
 * processLongEcgValues, which also trims consumed samples. The first two keep every sample, so
 * window k starts at k * step in the stored list. reset clears the first two, resetLongTerm the
 * third; getRealTimeRP flushes the R-peak tail.
 */
package com.torvolio.ecgcard.deep.interfaces.impl;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecgcard.deep.callback.AlgorithmHrResultListener;
import com.torvolio.ecgcard.deep.interfaces.IEcgHrAlgorithm;
import com.torvolio.ecgcard.deep.utils.Hr10sAlgorithmHelper;
import com.ixlevia.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class EcgHrAlgorithmProcessor implements IEcgHrAlgorithm {
    /**
     * Window and step are sample counts: the one-argument constructor gives 2500 and 500 at 250
     * Hz.
     */
    private int mWindowSize = 0;
    private int mStepSize = 0;
    private int mSample = 0;

    /**
     * Number of heart-rate windows already processed; the next one starts at sectionHeartRate *
     * mStepSize in mSourceHeartRateData.
     */
    public int sectionHeartRate;

    public final List<Float> mSourceHeartRateData = new ArrayList<>();
    public boolean isHeartRateFirst = true;

    /**
     * Same role as sectionHeartRate, for mSourceRPData.
     */
    public int sectionRP;

    public final List<Float> mSourceRPData = new ArrayList<>();
    public boolean isRPFirst = true;

    /**
     * Every accepted R peak so far; its last entry is the lower bound for new peaks in
     * getAbsoluteRP.
     */
    private List<Integer> mAbsoluteRP = new ArrayList<>();//绝对 R 峰位置指的是在整段数据中的位置

    // 用于计算长时均值心率的单独缓存
    private final List<Float> mLongTermHRBuffer = new ArrayList<>();
    /**
     * Absolute stream position of mLongTermHRBuffer's first element, which equals the number of
     * samples trimmed from its front.
     */
    private long mLongTermHRTrimOffset = 0;
    private int mLongTermHRSection = 0;

    public EcgHrAlgorithmProcessor() {
        this(250);
    }

    public EcgHrAlgorithmProcessor(int sampleRate) {
        // A 10 s window and 2 s step, in samples.
        this(sampleRate, sampleRate * 10, sampleRate * 2);
    }

    public EcgHrAlgorithmProcessor(int sample, int windowSize, int stepSize) {
        mSample = sample;
        mStepSize = stepSize;
        mWindowSize = windowSize;
    }

    /**
     * 获取原始数据坐标
     *
     * @param rPecks      当前片段内的 R 峰相对坐标
     * @param startNumber 开始位置
     */
    private List<Integer> getAbsoluteRP(List<Integer> rPecks, int startNumber) {
        List<Integer> list = new ArrayList<>();
        boolean first = true;
        for (int i = 0; i < rPecks.size(); i++) {
            int rPeck = rPecks.get(i);
            int r = startNumber + rPeck;
            // Stays -1 when nothing is recorded, so every non-negative position passes; it is the
            // same for the whole loop because only the callers extend mAbsoluteRP, after this
            // returns.
            int lastRPecks = -1;
            if (!mAbsoluteRP.isEmpty()) {
                lastRPecks = mAbsoluteRP.get(mAbsoluteRP.size() - 1);
            }
            if (r > lastRPecks) {//过滤不合理
                //R 峰在当前片段的最后 0.5 秒内不记录
                if (rPeck < mWindowSize - mSample * 0.5) {
                    list.add(r);
                    // Only the first accepted peak is checked against the previous one; 150 ms at
                    // 250 Hz is 37.5 samples, so a gap of 37 (148 ms) removes it and 38 (152 ms)
                    // keeps it.
                    if (!mAbsoluteRP.isEmpty() & first) {
                        float differTime = ((float) (r - lastRPecks) / mSample) * 1000;
                        if ((int) differTime < 150) {
                            Logger.c("ecgAlgorithm10s 移除 R 峰：" + r);
                            list.remove(list.size() - 1);
                        }
                        first = false;
                    }
                } else {
                    Logger.c("ecgAlgorithm10s R 峰 在当前片段的最后0.5秒，则该点不计入 R 峰：" + rPeck);
                }
            }
        }
        return list;
    }

    /**
     * Processes at most one window per call; at defaults, section 3 needs 1500 + 2500 = 4000
     * samples buffered.
     */
    private void processRPecksVales(List<Float> values, AlgorithmHrResultListener listener) {
        mSourceRPData.addAll(values);
        int startNumber = sectionRP * mStepSize;
        int endNumber = startNumber + mWindowSize;
        if (mSourceRPData.size() >= endNumber) {
            // Copied so detection works on a fixed list rather than a view of the growing buffer.
            List<Float> subList = new ArrayList<>(mSourceRPData.subList(startNumber, endNumber));
            List<Integer> rpeaks = getRPecks(subList, mSample);
            Logger.c("ecgAlgorithm10s R 相对峰：开始位置：" + startNumber + " 结束位置：endIndex" + endNumber + "R 峰:" + rpeaks.toString());
            List<Integer> rpeaks2 = new ArrayList<>();
            for (int i = 0; i < rpeaks.size(); i++) {
                rpeaks2.add(rpeaks.get(i) + startNumber);
            }
            Logger.c("ecgAlgorithm10s R 绝对峰：开始位置：" + startNumber + " 结束位置：endIndex" + endNumber + "R 峰:" + rpeaks2.toString());
            List<Integer> absoluteRP = getAbsoluteRP(rpeaks, startNumber);
            if (listener != null) {
                Logger.c("ecgAlgorithm10s 绝对 R 峰：" + absoluteRP.toString());
                listener.receiveRPResult(absoluteRP);
            }
            // Recorded after the listener call, so the next window is filtered against these
            // peaks.
            mAbsoluteRP.addAll(absoluteRP);
            sectionRP++;
            isRPFirst = false;
        }
    }

    @Override
    public void fullProcessEcgValues(List<Float> values, AlgorithmHrResultListener listener) {
        // Feeds the same samples to both buffers, heart rate first, each advancing at most one
        // window per call.
        processEcgValues(values, listener);
        processRPecksVales(values, listener);
    }

    @Override
    public int getAvrHr(List<Float> list, int sample) {
        float[] floatDatas = list2array(list);
        int avrHr = Hr10sAlgorithmHelper.getMeanHeartRate(floatDatas, floatDatas.length, sample);
        return avrHr;
    }

    @Override
    public List<Integer> getRPecks(List<Float> list, int sample) {
        float[] floatDatas = list2array(list);
        int[] rpeaks = Hr10sAlgorithmHelper.getRpeaks(floatDatas, floatDatas.length, sample);
        List<Integer> rpValue = new ArrayList<>();
        for (int i = 0; i < rpeaks.length; i++) {
            rpValue.add(rpeaks[i]);
        }
        return rpValue;
    }

    @Override
    public List<Integer> getRealTimeRP() {
        int startNumber = sectionRP * mStepSize;
        int endNumber = mSourceRPData.size();
        Logger.c("ecgAlgorithm10s R 峰 最后剩余数据输出：开始位置：" + startNumber + " 结束位置：endIndex" + endNumber);
        // A view rather than a copy; getRPecks converts it to an array before anything changes the
        // buffer.
        List<Float> subList = mSourceRPData.subList(startNumber, endNumber);
        List<Integer> rpeaks = getRPecks(subList, mSample);
        Logger.c("ecgAlgorithm10s R 峰 最后剩余数据输出：" + rpeaks.toString());
        List<Integer> absoluteRP = getAbsoluteRP(rpeaks, startNumber);
        mAbsoluteRP.addAll(absoluteRP);
        return mAbsoluteRP;
    }

    public float[] list2array(List<Float> list) {
        float[] res = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            res[i] = list.get(i);
        }
        return res;
    }

    @Override
    public void processEcgData(byte[] bytes, AlgorithmHrResultListener listener) {
        // Only the heart-rate pipeline gets these samples; the R-peak buffer is not fed.
        processEcgValues(DecryptHelper.decryptFilterData(bytes).getSourceDatas(), listener);
    }

    @Override
    public void processEcgValues(List<Float> values, AlgorithmHrResultListener listener) {
        mSourceHeartRateData.addAll(values);
        int startNumber = sectionHeartRate * mStepSize;
        int endNumber = startNumber + mWindowSize;
        if (mSourceHeartRateData.size() >= endNumber) {
            List<Float> subList = new ArrayList<>(mSourceHeartRateData.subList(startNumber, endNumber));
            float[] floatDatas = list2array(subList);
            Logger.c("ecgAlgorithm10s 开始位置：" + startNumber + " 结束位置：" + endNumber + " 步长：" + mStepSize);
            Logger.c("ecgAlgorithm10s 数据大小：" + floatDatas.length + " sectionHeartRate: " + sectionHeartRate);
            int avrHr = Hr10sAlgorithmHelper.getMeanHeartRate(floatDatas, floatDatas.length, mSample);
            if (listener != null) {
                listener.receiveHrResult(avrHr);
            }
            sectionHeartRate++;
        }
    }

    /**
     * 长时数据的均值心率计算，按窗口和步长循环处理，并清理已处理的缓存数据
     */
    public void processLongEcgValues(List<Float> values, AlgorithmHrResultListener listener) {
        mLongTermHRBuffer.addAll(values);
        // Computed once per call; it stays valid through the loop because each trim raises the
        // offset by exactly the count removed.
        long totalRecvCount = mLongTermHRTrimOffset + mLongTermHRBuffer.size();
        long startNumber;
        long endNumber;
        while (true) {
            startNumber = (long) mLongTermHRSection * mStepSize;
            endNumber = startNumber + mWindowSize;
            if (totalRecvCount < endNumber) {
                return;
            }
            // Subtracting the offset maps absolute positions to buffer indices: start 3500 with
            // offset 3000 reads indices 500 to 3000.
            List<Float> subList = mLongTermHRBuffer.subList((int) (startNumber - mLongTermHRTrimOffset), (int) (endNumber - mLongTermHRTrimOffset));
            float[] floatDatas = list2array(new ArrayList<>(subList));
            Logger.c("ecgAlgorithm10s LongTerm 开始位置：" + startNumber + " 结束位置：" + endNumber + " 步长：" + mStepSize);
            int avrHr = Hr10sAlgorithmHelper.getMeanHeartRate(floatDatas, floatDatas.length, mSample);
            if (listener != null) {
                listener.receiveHrResult(avrHr);
            }
            mLongTermHRSection++;
            startNumber = (long) mLongTermHRSection * mStepSize;
            // Trims so the buffer begins at the next window start; after each window this equals
            // one step, since the offset trails the start by one step.
            int needClearCount = (int) (startNumber - mLongTermHRTrimOffset);
            if (needClearCount > 0 && needClearCount <= mLongTermHRBuffer.size()) {
                mLongTermHRBuffer.subList(0, needClearCount).clear();
                mLongTermHRTrimOffset = startNumber;
            }
        }
    }


    @Override
    public void reset() {
        mSourceHeartRateData.clear();
        sectionHeartRate = 0;
        isHeartRateFirst = true;

        mAbsoluteRP.clear();
        mSourceRPData.clear();
        isRPFirst = true;
        sectionRP = 0;
    }

    /**
     * Offset and section must return to zero with the buffer, or the next call would index it from
     * an old absolute position.
     */
    public void resetLongTerm() {
        // 清理长时心率方法的数据缓存
        mLongTermHRBuffer.clear();
        mLongTermHRTrimOffset = 0;
        mLongTermHRSection = 0;
    }
}
