/*
 * Pairs an integer filter value with a sampling rate. Its only constructor needs both values, so
 * there is no no-argument way to create one; the setters can change either value afterwards.
 */
package com.torvolio.common.bean;

public class Fmt {
    private int filter;
    private int samplingRate;

    public Fmt(int filter, int samplingRate) {
        super();
        this.filter = filter;
        this.samplingRate = samplingRate;
    }

    public int getFilter() {
        return filter;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    @Override
    public String toString() {
        return "Fmt{" +
                "filter=" + filter +
                ", samplingRate=" + samplingRate +
                '}';
    }
}
