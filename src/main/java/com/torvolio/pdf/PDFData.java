/*
 * Holds everything EcgPDFCreator needs for one report: header text, patient fields, the ECG sample
 * list, a peak list, and the sample rate, gain and paper speed that size and draw the pages.
 * Values arrive through either constructor or the setters. description can be set only through its
 * setter. Sample rate, gain and speed default to 500, 10 and 25 when the no-argument constructor
 * is used.
 */
package com.torvolio.pdf;

import java.io.Serializable;
import java.util.List;

/**
 * ECG report data bean.
 */
public class PDFData implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -2646412811952409714L;
    private String name;// 姓名
    private String sex;// 性别
    private List<Float> ecgData;// 心电曲线数据
    /**
     * EcgPDFCreator slices this per page at the same boundaries as ecgData. Null or empty is
     * accepted there and gives each page an empty list.
     */
    private List<Integer> peaks;
    /**
     * A negative age prints as "--" in the report header.
     */
    private int age;// 年龄
    /**
     * Multiplied by 1000 before formatting. A negative value leaves duration out of the header.
     */
    private int duration;// 心电记录时长
    private int heartRate;// 心率
    private String title;// 抬头
    /**
     * The creator parses this as yyyy-MM-dd HH:mm:ss to set the renderer's version flag and also
     * prints it after the title.
     */
    private String time; // 时间
    private String description; // 描述
    /**
     * 250 and 256 get their own samples-per-page counts; any other value gets 15000 per page at 25
     * mm/s.
     */
    private int sample = 500; // 采样率
    private int waveScale = 10;// 增益,默认为10
    /**
     * The creator divides this by 25 to scale samples per page: 50 halves a page and 12.5 doubles
     * it.
     */
    private float waveSpeed = 25;// 走纸速度,默认为25.0

    /**
     * Leaves ecgData null. createPdf calls size() on it, so ecgData must be set before a PDF is
     * created.
     */
    public PDFData() {

    }


    /**
     * Stores both lists as given, without copying.
     */
    public PDFData(String title, String name, String sex, int age, int duration, int heartRate, List<Float> ecgData, List<Integer> peaks, String time, int sample, int waveScale, float waveSpeed) {
        this.title = title;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.duration = duration;
        this.heartRate = heartRate;
        this.ecgData = ecgData;
        this.peaks = peaks;
        this.time = time;
        this.sample = sample;
        this.waveScale = waveScale;
        this.waveSpeed = waveSpeed;
    }

    /**
     * Fills title with a fixed default header text and delegates to the full constructor.
     */
    public PDFData(String name, String sex, int age, int duration, int heartRate, List<Float> ecgData, List<Integer> peaks,String time, int sample, int waveScale, float waveSpeed) {
        this("示例健康-心电图报告", name, sex, age, duration, heartRate, ecgData, peaks,time, sample, waveScale, waveSpeed);
    }

    public int getAge() {
        return age;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public List<Float> getEcgData() {
        return ecgData;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getPeaks() {
        return peaks;
    }


    public int getSample() {
        return sample;
    }

    public String getSex() {
        return sex;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getWaveScale() {
        return waveScale;
    }

    public float getWaveSpeed() {
        return waveSpeed;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEcgData(List<Float> ecgData) {
        this.ecgData = ecgData;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeaks(List<Integer> peaks) {
        this.peaks = peaks;
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWaveScale(int waveScale) {
        this.waveScale = waveScale;
    }

    public void setWaveSpeed(float waveSpeed) {
        this.waveSpeed = waveSpeed;
    }
}
