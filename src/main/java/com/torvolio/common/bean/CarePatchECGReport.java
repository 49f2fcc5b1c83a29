/*
 * Mutable holder for one ECG measurement's outcome: timing and sample rate, a memo and label, an
 * AlgorithmOutput result, and paths to the PDF, raw data, filtered data and thumbnail files. It
 * repeats the start time, duration, sample rate and PDF, data and thumbnail paths of
 * CarePatchECGMeasureFinish, but nothing here copies values between the two. Every field is set
 * and read through a plain setter and getter.
 */
package com.torvolio.common.bean;

import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;

/**
 * 一次心电测量的结果
 */
public class CarePatchECGReport {
    private long startTime;
    private int duration;
    private String memo;
    private String label;
    private int sampleRate;
    /**
     * Held by reference: getResult returns the same AlgorithmOutput object that was passed to
     * setResult, so changes to it show through this report.
     */
    private AlgorithmOutput result;
    private String pdfFilePath;
    private String datFilePath;
    /**
     * This is set independently of datFilePath; nothing here keeps the two paths related or checks
     * that either file exists.
     */
    private String datFilterFilePath;
    private String thumbnailFilePath;

    public String getDatFilePath() {
        return datFilePath;
    }

    public String getDatFilterFilePath() {
        return datFilterFilePath;
    }

    public int getDuration() {
        return duration;
    }

    public String getLabel() {
        return label;
    }

    public String getMemo() {
        return memo;
    }

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    public AlgorithmOutput getResult() {
        return result;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setDatFilePath(String datFilePath) {
        this.datFilePath = datFilePath;
    }

    public void setDatFilterFilePath(String datFilterFilePath) {
        this.datFilterFilePath = datFilterFilePath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public void setResult(AlgorithmOutput result) {
        this.result = result;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    /**
     * The result part is produced by AlgorithmOutput's own toString, and an unset result prints as
     * null.
     */
    @Override
    public String toString() {
        return "CarePatchECGReport{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                ", memo='" + memo + '\'' +
                ", label='" + label + '\'' +
                ", sampleRate=" + sampleRate +
                ", result=" + result +
                ", pdfFilePath='" + pdfFilePath + '\'' +
                ", datFilePath='" + datFilePath + '\'' +
                ", datFilterFilePath='" + datFilterFilePath + '\'' +
                ", thumbnailFilePath='" + thumbnailFilePath + '\'' +
                '}';
    }
}
