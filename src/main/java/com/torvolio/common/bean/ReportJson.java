/*
 * Holds the parsed contents of a raw report JSON file: a version string, Info and Fmt objects, ECG
 * samples as a list of float lists, a list of average heart rates, and beats as a list of int
 * lists. It only stores these through getters and setters and prints them in toString.
 */
package com.torvolio.common.bean;

import java.util.List;

/**
 * 检测报告json原始文件解析对象
 */
public class ReportJson {
    /**
     * 文件版本
     */
    private String fileVersion;
    private Info info;
    private Fmt fmt;
    /**
     * The nested lists are not checked for shape or equal inner lengths, and any field stays null
     * when it was never set.
     */
    private List<List<Float>> ecg; //心电数据 二维数据
    private List<Integer> avgHeartRate;//心率平均值list
    private List<List<Integer>> beats; //心跳list 二维数据

    public List<Integer> getAvgHeartRate() {
        return avgHeartRate;
    }

    public List<List<Integer>> getBeats() {
        return beats;
    }

    public List<List<Float>> getEcg() {
        return ecg;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public Fmt getFmt() {
        return fmt;
    }

    public Info getInfo() {
        return info;
    }

    public void setAvgHeartRate(List<Integer> avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public void setBeats(List<List<Integer>> beats) {
        this.beats = beats;
    }

    public void setEcg(List<List<Float>> ecg) {
        this.ecg = ecg;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setFmt(Fmt fmt) {
        this.fmt = fmt;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // ecg and beats are printed in full, so the string grows with the length of the recording.
        return "ReportJson{" +
                "fileVersion='" + fileVersion + '\'' +
                ", info=" + info +
                ", fmt=" + fmt +
                ", ecg=" + ecg +
                ", avgHeartRate=" + avgHeartRate +
                ", beats=" + beats +
                '}';
    }
}
