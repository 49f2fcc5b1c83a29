/*
 * Holds one real-time ECG chunk: a list of float samples together with heart rate, signal quality,
 * breath rate and a long section value. All of these are plain fields behind getters and setters.
 */
package com.torvolio.ecg.algorithm.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description：实时ECG数据
 *
 */
public class RealECGData {
    private int heartRate;//心率
    private int signalQuality;//信号质量
    private int breath;//呼吸率
    /**
     * Starts as an empty list, so a default-constructed instance never returns null here. The list
     * constructor and setEcgData store the caller's reference itself, so later edits to that list
     * show through here, and a null argument is kept as null.
     */
    private List<Float> ecgData =new ArrayList<>();
    private long section;

    public RealECGData(){}

    public RealECGData(List<Float> ecgData){
        this.ecgData = ecgData;
    }

    public int getBreath() {
        return breath;
    }

    public List<Float> getEcgData() {
        return ecgData;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getSection() {
        return section;
    }

    public int getSignalQuality() {
        return signalQuality;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public void setEcgData(List<Float> ecgData) {
        this.ecgData = ecgData;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setSection(long section) {
        this.section = section;
    }

    public void setSignalQuality(int signalQuality) {
        this.signalQuality = signalQuality;
    }
}
