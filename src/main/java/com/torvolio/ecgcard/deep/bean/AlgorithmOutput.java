/*
 * Holds one arrhythmia classification result for an ECG segment: an error code and its enum form,
 * heartbeat count, heart-rate statistics, tachycardia and bradycardia times, and rhythm flags.
 * DeepLearnAlgorithm gets instances from DeepLearnAlgorithmHelper.getSegArrhyClassResult, fills
 * errorType from errorCode, and passes them to an AlgorithmOutputListener. It is a mutable bean
 * whose setters store values without any checks.
 */
package com.torvolio.ecgcard.deep.bean;

public class AlgorithmOutput {
    /**
     * Null until setErrorType runs; DeepLearnAlgorithm derives it from errorCode with
     * ClassifyErrorType.valuesOf right after the helper returns.
     */
    private ClassifyErrorType errorType;
    /**
     * Numeric status: 0 maps to NORMAL, -1 to -5 map to the failure constants, and any other value
     * also maps to NORMAL.
     */
    private int errorCode;
    //总心跳数
    private int totalHB = 0;

    //平均心率
    private int aveHR = -1;

    //最高心率
    private int maxHR = 0;
    //最低心率
    private int minHR = 0;
    //心动过速时间
    private int tachycardiaTime = 0;
    //心动过缓时间
    private int bradycardiaTime = 0;

    //房颤
    private boolean af;
    //其他
    private boolean other;
    private boolean ns;

    //窦性心动过速
    private boolean sinusT;

    //窦性心动过缓
    private boolean sinusB;

    /**
     * Gives -1 when never set, whereas the heartbeat count and the other rates and times start at
     * 0.
     */
    public int getAveHR() {
        return aveHR;
    }

    public int getBradycardiaTime() {
        return bradycardiaTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ClassifyErrorType getErrorType() {
        return errorType;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public int getMinHR() {
        return minHR;
    }

    public int getTachycardiaTime() {
        return tachycardiaTime;
    }

    public int getTotalHB() {
        return totalHB;
    }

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

    public void setAf(boolean af) {
        this.af = af;
    }

    public void setAveHR(int aveHR) {
        this.aveHR = aveHR;
    }

    public void setBradycardiaTime(int bradycardiaTime) {
        this.bradycardiaTime = bradycardiaTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(ClassifyErrorType errorType) {
        this.errorType = errorType;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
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

    public void setSinusB(boolean sinusB) {
        this.sinusB = sinusB;
    }

    public void setSinusT(boolean sinusT) {
        this.sinusT = sinusT;
    }

    public void setTachycardiaTime(int tachycardiaTime) {
        this.tachycardiaTime = tachycardiaTime;
    }

    public void setTotalHB(int totalHB) {
        this.totalHB = totalHB;
    }

    @Override
    public String toString() {
        // Prints every field; errorType shows as null if it was never resolved.
        return "AlgorithmOutput{" +
                "errorType=" + errorType +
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
