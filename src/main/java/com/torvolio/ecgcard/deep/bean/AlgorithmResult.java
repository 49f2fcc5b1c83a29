/*
 * Carries the output of one filter run: the filtered samples, a byte form of them and the samples
 * the filter was given.
 */
package com.torvolio.ecgcard.deep.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlgorithmResult implements Serializable {
    private static final long serialVersionUID = -914848075974817897L;
    private List<Float> filterDatas = new ArrayList<>();
    /**
     * Null until set; DeepLearnAlgorithm fills it on the main thread from
     * EncryptHelper.encryptData of the filtered list and the sample rate.
     */
    private byte[] filterByteDatas;
    /**
     * DeepLearnAlgorithm stores the caller's own input list here, not a copy.
     */
    private List<Float> sourceDatas = new ArrayList<>();

    public byte[] getFilterByteDatas() {
        return filterByteDatas;
    }

    public List<Float> getFilterDatas() {
        return filterDatas;
    }

    public List<Float> getSourceDatas() {
        return sourceDatas;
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

    @Override
    public String toString() {
        // Arrays.toString is needed for the byte array, since plain concatenation prints only its
        // type and hash.
        return "AlgorithmResult{" +
                "filterDatas=" + filterDatas +
                ", filterByteDatas=" + Arrays.toString(filterByteDatas) +
                ", sourceDatas=" + sourceDatas +
                '}';
    }
}
