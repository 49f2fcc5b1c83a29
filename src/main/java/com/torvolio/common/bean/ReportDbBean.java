/*
 * Holds the data for one recorded report as a plain mutable bean: recording timing and sample
 * rate, the user's name, age and gender, a label and memo, file paths for the PDF, raw JSON,
 * filtered JSON and thumbnail, heart-rate statistics, and five boolean findings. Every field is
 * read and written through its own getter and setter with no checks, and toString prints them all,
 * so the object carries whatever the last caller stored.
 */
package com.torvolio.common.bean;

public class ReportDbBean {
    /**
     * startTime and duration are longs while every other number here is an int; this class sets no
     * unit for either.
     */
    private long startTime;
    private long duration;
    private int sampleRate;
    /**
     * userName starts as an empty string, not null, so toString prints userName='' when it was
     * never set.
     */
    private String userName = "";
    /**
     * Age and gender start at -1 instead of the int default 0, so a reader sees -1 rather than 0
     * when they were never set.
     */
    private int userAge = -1;
    private int userGender = -1;
    /**
     * label and memo have no default and stay null until set; toString then prints label='null'.
     */
    private String label;
    /**
     * 一句话诊断
     */
    private String memo;

    private String pdfFilePath;
    /**
     * pdfDescription is the only path-or-text field with a non-empty default, which
     * setPdfDescription replaces.
     */
    private String pdfDescription = "示例厂商提供技术";
    /**
     * 原始数据文件的路径
     */
    private String jsonFilePath;
    /**
     * 过滤后的数据源文件路径
     */
    private String jsonFilterFilePath;
    /**
     * 缩略图文件路径
     */
    private String thumbnailFilePath;

    /**
     * errorCode defaults to 0; this class gives no meaning to any value.
     */
    private int errorCode;
    /**
     * The heart-beat figures default to 0, and no setter checks that minHR <= aveHR <= maxHR or
     * that values are non-negative.
     */
    private int totalHB;
    private int aveHR;
    private int maxHR;
    private int minHR;
    /**
     * The tachycardia and bradycardia times are plain ints with no unit enforced here.
     */
    private int tachycardiaTime;
    private int bradycardiaTime;
    /**
     * 心电数据分析结果
     */
    private boolean af;//房颤
    private boolean other; //其他异常
    private boolean ns; //非窦性心律
    private boolean sinusT; //窦性心动过速
    private boolean sinusB; //窦性心动过缓

    /**
     * Getters return the stored reference or value directly and setters assign without copying or
     * validating.
     */
    public int getAveHR() {
        return aveHR;
    }

    public int getBradycardiaTime() {
        return bradycardiaTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public String getJsonFilterFilePath() {
        return jsonFilterFilePath;
    }

    public String getLabel() {
        return label;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public String getMemo() {
        return memo;
    }

    public int getMinHR() {
        return minHR;
    }

    public String getPdfDescription() {
        return pdfDescription;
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

    public int getTachycardiaTime() {
        return tachycardiaTime;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public int getTotalHB() {
        return totalHB;
    }

    public int getUserAge() {
        return userAge;
    }

    public int getUserGender() {
        return userGender;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Boolean findings use the is-prefix getter form of the JavaBeans naming convention, which
     * property-mapping tools rely on to find them.
     */
    public boolean isAf() {
        return af;
    }

    public boolean isNs() {
        return ns;
    }

    public boolean isOther() {
        return other;
    }

    public boolean isSinusB() {
        return sinusB;
    }

    public boolean isSinusT() {
        return sinusT;
    }

    /**
     * Each finding is set on its own, so nothing stops several from being true at once, or all
     * from staying false.
     */
    public void setAf(boolean af) {
        this.af = af;
    }

    public void setAveHR(int aveHR) {
        this.aveHR = aveHR;
    }

    public void setBradycardiaTime(int bradycardiaTime) {
        this.bradycardiaTime = bradycardiaTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public void setJsonFilterFilePath(String jsonFilterFilePath) {
        this.jsonFilterFilePath = jsonFilterFilePath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMinHR(int minHR) {
        this.minHR = minHR;
    }

    public void setNs(boolean ns) {
        this.ns = ns;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public void setPdfDescription(String pdfDescription) {
        this.pdfDescription = pdfDescription;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSinusB(boolean sinusB) {
        this.sinusB = sinusB;
    }

    public void setSinusT(boolean sinusT) {
        this.sinusT = sinusT;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTachycardiaTime(int tachycardiaTime) {
        this.tachycardiaTime = tachycardiaTime;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public void setTotalHB(int totalHB) {
        this.totalHB = totalHB;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, and String fields are wrapped in single quotes,
        // so null shows as 'null' and empty as ''. The user's name and all file paths are part of
        // the output.
        return "ReportDbBean{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                ", sampleRate=" + sampleRate +
                ", userName='" + userName + '\'' +
                ", userAge=" + userAge +
                ", userGender=" + userGender +
                ", label='" + label + '\'' +
                ", memo='" + memo + '\'' +
                ", pdfFilePath='" + pdfFilePath + '\'' +
                ", pdfDescription='" + pdfDescription + '\'' +
                ", jsonFilePath='" + jsonFilePath + '\'' +
                ", jsonFilterFilePath='" + jsonFilterFilePath + '\'' +
                ", thumbnailFilePath='" + thumbnailFilePath + '\'' +
                ", errorCode=" + errorCode +
                ", totalHB=" + totalHB +
                ", aveHR=" + aveHR +
                ", maxHR=" + maxHR +
                ", minHR=" + minHR +
                ", tachycardiaTime=" + tachycardiaTime +
                ", bradycardiaTime=" + bradycardiaTime +
                ", af=" + af +
                ", other=" + other +
                ", ns=" + ns +
                ", sinusT=" + sinusT +
                ", sinusB=" + sinusB +
                '}';
    }
}
