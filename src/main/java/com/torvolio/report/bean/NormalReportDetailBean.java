/*
 * Holds the figures of one ECG report entry: profile details, measurement start and duration,
 * heart-rate values and times, symptom text, the report file path, device identity, wave display
 * settings and four boolean findings. Nearly every member is a plain accessor over a private
 * field. The exceptions are the two time-string getters and getSexStr. The time-string getters
 * clamp their time to duration, write the clamped value back, and print it divided by 1000 with
 * one decimal. getSexStr picks a label key from the gender code and resolves it through
 * StringResolver. Implementing Serializable makes all these non-transient fields part of the
 * serialized form.
 */
package com.torvolio.report.bean;

import com.torvolio.common.ResourceIds;
import com.torvolio.ecg.pdf.buildconfig.StringResolver;

import java.io.Serializable;
import java.text.DecimalFormat;

public class NormalReportDetailBean implements Serializable {
    private long profileId;
    private String name;
    //头像
    private String avatar;
    /**
     * Only the value 1 gets its own label in getSexStr; every other value, including 0 and
     * negatives, resolves to the same other label.
     */
    private int gender;
    private long birthday;
    private int age;

    /**
     * The field itself carries the is prefix, so its accessors are isMain() and setMain(boolean)
     * rather than a getter and setter named after isMain.
     */
    private boolean isMain;
    //开始测量时间
    private long startTime;
    //持续测量时间
    private long duration;
    //算法结果算法返回的编码
    private int algorithmResult = -1;
    //报告分类（文字说明）
    private String classifyResult;
    //症状描述
    private String symptomDescription;
    //症状标签
    private String symptomTags;
    //异常结果
    private int isAbnormal;
    //报告保存文件路径
    private String filePath;
    //心率
    private int heartRate;
    private int peakSum;
    //最快心率
    private int highestHeartRate;
    //最慢心率
    private int lowestHeartRate;
    private long deviceId;
    private int deviceType;

    private int heartPace;

    /**
     * Read by getHeartFastTimeStr, which overwrites it with duration when it is larger, so
     * getHeartFastTime can return a different value before and after that call.
     */
    private long heartFastTime;

    private long heartSlowTime;

    /**
     * Both times are stored and exposed only through their accessors; toString leaves them out.
     */
    private long maxHRTime;
    private long minHRTime;

    private int waveSpeed;
    private int waveScale;

    /**
     * Zero short-circuits to "0" with no decimal, while any other value keeps one decimal: 2500
     * gives "2.5" and 49 gives "0.0". With duration 60000 and a stored 90000, the field becomes
     * 60000 and the result is "60.0", so duration must be set before this is called for the clamp
     * to use it. With duration 0, any positive time becomes 0 and prints "0.0".
     */
    public String getHeartFastTimeStr(){
        if (heartFastTime == 0){
            return "0";
        }
        if (heartFastTime > duration){
            heartFastTime = duration;
        }
        // A DecimalFormat built from a pattern uses the default locale's symbols, so the separator
        // can be a comma, and it rounds half-even; the pattern always keeps one integer digit and
        // exactly one fraction digit.
        DecimalFormat decimalFormat=new DecimalFormat("0.0");
        return decimalFormat.format(heartFastTime/1000f);
    }
    /**
     * Same rules as getHeartFastTimeStr, applied to heartSlowTime: "0" for zero, clamping to
     * duration written back into the field, then the value divided by 1000 with one decimal.
     */
    public String getHeartSlowTimeStr(){
        if (heartSlowTime == 0){
            return "0";
        }
        if (heartSlowTime > duration){
            heartSlowTime = duration;
        }
        DecimalFormat decimalFormat=new DecimalFormat("0.0");
        return decimalFormat.format(heartSlowTime/1000f);
    }

    /**
     * Finding flags, false until set; none of them is derived from the numeric fields in this
     * class.
     */
    private boolean atrialFibrillation;
    private boolean prematureBeat;
    private boolean heartFast;
    private boolean heartSlow;

    /**
     * Chooses the resource key from the gender code alone; the text comes from StringResolver at
     * call time, so it follows whatever string that resolver returns for the key.
     */
    public String getSexStr() {
        return StringResolver.getString(gender == 1 ? ResourceIds.GenderKeys.GENDER_ONE_LABEL : ResourceIds.GenderKeys.OTHER_GENDER_LABEL);
    }

    public int getAge() {
        return age;
    }

    public int getAlgorithmResult() {
        return algorithmResult;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getClassifyResult() {
        return classifyResult;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getGender() {
        return gender;
    }

    public long getHeartFastTime() {
        return heartFastTime;
    }

    public int getHeartPace() {
        return heartPace;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getHeartSlowTime() {
        return heartSlowTime;
    }

    public int getHighestHeartRate() {
        return highestHeartRate;
    }

    /**
     * Returns the same int as isAbnormal(); both names read one field.
     */
    public int getIsAbnormal() {
        return isAbnormal;
    }

    public int getLowestHeartRate() {
        return lowestHeartRate;
    }

    public long getMaxHRTime() {
        return maxHRTime;
    }

    public long getMinHRTime() {
        return minHRTime;
    }

    public String getName() {
        return name;
    }

    public int getPeakSum() {
        return peakSum;
    }

    public long getProfileId() {
        return profileId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSymptomDescription() {
        return symptomDescription;
    }

    public String getSymptomTags() {
        return symptomTags;
    }

    public int getWaveScale() {
        return waveScale;
    }

    public int getWaveSpeed() {
        return waveSpeed;
    }

    public int isAbnormal() {
        return isAbnormal;
    }

    public boolean isAtrialFibrillation() {
        return atrialFibrillation;
    }

    public boolean isHeartFast() {
        return heartFast;
    }

    public boolean isHeartSlow() {
        return heartSlow;
    }

    public boolean isMain() {
        return isMain;
    }

    public boolean isPrematureBeat() {
        return prematureBeat;
    }

    /**
     * Writes the same field as setIsAbnormal, so either setter may be paired with either getter.
     */
    public void setAbnormal(int abnormal) {
        isAbnormal = abnormal;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAlgorithmResult(int algorithmResult) {
        this.algorithmResult = algorithmResult;
    }

    public void setAtrialFibrillation(boolean atrialFibrillation) {
        this.atrialFibrillation = atrialFibrillation;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setClassifyResult(String classifyResult) {
        this.classifyResult = classifyResult;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeartFast(boolean heartFast) {
        this.heartFast = heartFast;
    }

    public void setHeartFastTime(long heartFastTime) {
        this.heartFastTime = heartFastTime;
    }

    public void setHeartPace(int heartPace) {
        this.heartPace = heartPace;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setHeartSlow(boolean heartSlow) {
        this.heartSlow = heartSlow;
    }

    public void setHeartSlowTime(long heartSlowTime) {
        this.heartSlowTime = heartSlowTime;
    }

    public void setHighestHeartRate(int highestHeartRate) {
        this.highestHeartRate = highestHeartRate;
    }

    public void setIsAbnormal(int isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public void setLowestHeartRate(int lowestHeartRate) {
        this.lowestHeartRate = lowestHeartRate;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public void setMaxHRTime(long maxHRTime) {
        this.maxHRTime = maxHRTime;
    }

    public void setMinHRTime(long minHRTime) {
        this.minHRTime = minHRTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeakSum(int peakSum) {
        this.peakSum = peakSum;
    }

    public void setPrematureBeat(boolean prematureBeat) {
        this.prematureBeat = prematureBeat;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSymptomDescription(String symptomDescription) {
        this.symptomDescription = symptomDescription;
    }

    public void setSymptomTags(String symptomTags) {
        this.symptomTags = symptomTags;
    }

    public void setWaveScale(int waveScale) {
        this.waveScale = waveScale;
    }

    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    /**
     * Lists most fields; age, maxHRTime and minHRTime are not included, and classifyResult is
     * printed without the quotes the other string fields get.
     */
    @Override
    public String toString() {
        return "NormalReportDetailBean{" +
                "profileId=" + profileId +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", isMain=" + isMain +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", algorithmResult=" + algorithmResult +
                ", classifyResult=" + classifyResult +
                ", symptomDescription='" + symptomDescription + '\'' +
                ", symptomTags='" + symptomTags + '\'' +
                ", isAbnormal=" + isAbnormal +
                ", filePath='" + filePath + '\'' +
                ", heartRate=" + heartRate +
                ", peakSum=" + peakSum +
                ", highestHeartRate=" + highestHeartRate +
                ", lowestHeartRate=" + lowestHeartRate +
                ", deviceId=" + deviceId +
                ", deviceType=" + deviceType +
                ", heartPace=" + heartPace +
                ", heartFastTime=" + heartFastTime +
                ", heartSlowTime=" + heartSlowTime +
                ", waveSpeed=" + waveSpeed +
                ", waveScale=" + waveScale +
                ", atrialFibrillation=" + atrialFibrillation +
                ", prematureBeat=" + prematureBeat +
                ", heartFast=" + heartFast +
                ", heartSlow=" + heartSlow +
                '}';
    }
}
