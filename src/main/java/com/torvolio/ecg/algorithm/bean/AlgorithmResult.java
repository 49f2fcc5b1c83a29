package com.torvolio.ecg.algorithm.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a full analysis, and what DecryptHelper reads back from an encrypted data file: the
 * source samples, the filtered samples (also as encrypted bytes once set) and the R-peak indices.
 */
public class AlgorithmResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Float> filterDatas = new ArrayList<>();
    private byte[] filterByteDatas;
    private List<Float> sourceDatas = new ArrayList<>();
    private List<Integer> peaks = new ArrayList<>();

    public byte[] getFilterByteDatas() {
        return filterByteDatas;
    }

    public List<Float> getFilterDatas() {
        return filterDatas;
    }

    public List<Float> getSourceDatas() {
        return sourceDatas;
    }

    public List<Integer> getPeaks() {
        return peaks;
    }

    public void setFilterByteDatas(byte[] filterByteDatas) {
        this.filterByteDatas = filterByteDatas;
    }

    public void setFilterDatas(List<Float> filterDatas) {
        this.filterDatas = filterDatas;
    }

    public void setSourceDatas(List<Float> sourceDatas) {
        this.sourceDatas = sourceDatas;
    }

    public void setPeaks(List<Integer> peaks) {
        this.peaks = peaks;
    }
}
