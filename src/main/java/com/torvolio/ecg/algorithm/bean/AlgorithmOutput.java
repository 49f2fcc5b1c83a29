/*
 * Carries one analysis result as plain mutable state: an error type and a numeric error code,
 * heartbeat and heart-rate figures, tachycardia and bradycardia durations, and boolean
 * classification flags. Every field is read and written through its own getter and setter, with no
 * checks or cross-field logic. toString prints all thirteen fields in declaration order.
 */
package com.torvolio.ecg.algorithm.bean;

public class AlgorithmOutput {

    /**
     * Starts as null and is set independently of errorCode, so nothing here keeps the two in step.
     * ClassifyErrorType.valuesOf can derive the type from a code.
     */
    private ClassifyErrorType errorType;
    /**
     * 错误码
     */
    private int errorCode;

    /**
     * Defaults to 0, as do maxHR, minHR and both duration fields. aveHR instead starts at -1, so
     * an output whose average was never set reads -1 rather than 0.
     */
    private int totalHB = 0;
    //=============== ecg ==================
    /**
     * 平均心率
     */
    private int aveHR = -1;
    /**
     * 最大心率
     */
    private int maxHR = 0;
    /**
     * 最小心率
     */
    private int minHR = 0;
    /**
     * 心动过速时长
     */
    private int tachycardiaTime = 0;
    /**
     * 心脏过缓时长
     */
    private int bradycardiaTime = 0;

    //=============== model ==================
    private boolean af;
    /**
     * Like af, these flags default to false and are independent booleans, and the class does not
     * stop several of them from being true at once.
     */
    private boolean other;
    private boolean ns;//窦性心率
    private boolean sinusT;//窦性心动过速
    private boolean sinusB;//窦性心动过缓

    /**
     * Returns -1 when setAveHR was never called.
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

    /**
     * Changes only the integer code; errorType keeps whatever value it held before.
     */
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
        // A null errorType prints as "null" and a set one prints as its constant name, e.g.
        // errorType=DATA_IS_EMPTY.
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
