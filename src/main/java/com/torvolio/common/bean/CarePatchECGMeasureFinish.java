/*
 * Mutable holder for one finished measurement: start time, duration, sample rate, a history flag,
 * and paths to the PDF, data and thumbnail files. Fields stay 0, false or null until their setters
 * run, and toString prints every field.
 */
package com.torvolio.common.bean;

/**
 * 一次测量结束的数据
 */
public class CarePatchECGMeasureFinish {
    private long startTime;
    private int duration;
    private int sampleRate;
    /**
     * Accessed through isHistoryRecord() and setHistoryRecord(), so bean-style tools see a
     * property named historyRecord while the field is named isHistoryRecord.
     */
    private boolean isHistoryRecord;
    private String pdfFilePath;
    private String datFilePath;
    private String thumbnailFilePath;

    public String getDatFilePath() {
        return datFilePath;
    }

    public int getDuration() {
        return duration;
    }

    public String getPdfFilePath() {
        return pdfFilePath;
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

    public boolean isHistoryRecord() {
        return isHistoryRecord;
    }

    public void setDatFilePath(String datFilePath) {
        this.datFilePath = datFilePath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHistoryRecord(boolean historyRecord) {
        isHistoryRecord = historyRecord;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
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
     * String fields are printed inside single quotes, so an unset path shows as 'null'.
     */
    @Override
    public String toString() {
        return "CarePatchECGMeasureFinish{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                ", sampleRate=" + sampleRate +
                ", isHistoryRecord=" + isHistoryRecord +
                ", pdfFilePath='" + pdfFilePath + '\'' +
                ", datFilePath='" + datFilePath + '\'' +
                ", thumbnailFilePath='" + thumbnailFilePath + '\'' +
                '}';
    }
}
