/*
 * Holds an integer sample value, a list of float source values and a list of integer peak values,
 * and prints all three in toString.
 */
package com.torvolio.common.bean;

import java.util.ArrayList;
import java.util.List;

public class EcgJsonBean {
    private int sample;
    private List<Float> sourceData;
    private List<Integer> peaks;

    /**
     * Both lists start empty, so a new bean never returns null from its getters. The setters still
     * accept null, and the getters return the live lists, so adding to a returned list changes the
     * bean.
     */
    public EcgJsonBean() {
        sourceData = new ArrayList<>();
        peaks = new ArrayList<>();
    }

    public List<Integer> getPeaks() {
        return peaks;
    }

    public int getSample() {
        return sample;
    }

    public List<Float> getSourceData() {
        return sourceData;
    }

    public void setPeaks(List<Integer> peaks) {
        this.peaks = peaks;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public void setSourceData(List<Float> sourceData) {
        this.sourceData = sourceData;
    }

    @Override
    public String toString() {
        return "EcgJsonBean{" +
                "sample=" + sample +
                ", sourceData=" + sourceData +
                ", peaks=" + peaks +
                '}';
    }
}
