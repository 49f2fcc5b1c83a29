/*
 * Mutable record of a recording's context: when it was recorded, the device's serial number, MAC
 * address and battery level, the phone's model and identifier, recorder hardware and software,
 * firmware, hardware model and algorithm version, and a list of integer results. Every field is
 * set and read through a plain setter and getter.
 */
package com.torvolio.common.bean;

import java.util.List;

public class Info {
    /**
     * This is a primitive long, so an Info that is never set reads 0 here, never null.
     */
    private long dateRecorded;
    private String deviceSN;
    private String deviceMac;
    /**
     * As a primitive int, the battery value defaults to 0, which cannot be told apart from a real
     * reading of 0.
     */
    private int deviceBat;
    private String mobilePhoneModel;
    /**
     * The String fields start as null until set.
     */
    private String mobilePhoneUDID;
    private String recorderHardware;
    private String firmwareVersion;
    private String hardwareModel;
    private String recorderSoftware;
    private String algorithmVersion;
    /**
     * Stored and returned by reference: getResult gives back the very list passed to setResult, so
     * later edits to that list show through this object.
     */
    private List<Integer> result;

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public long getDateRecorded() {
        return dateRecorded;
    }

    public int getDeviceBat() {
        return deviceBat;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareModel() {
        return hardwareModel;
    }

    public String getMobilePhoneModel() {
        return mobilePhoneModel;
    }

    public String getMobilePhoneUDID() {
        return mobilePhoneUDID;
    }

    public String getRecorderHardware() {
        return recorderHardware;
    }

    public String getRecorderSoftware() {
        return recorderSoftware;
    }

    public List<Integer> getResult() {
        return result;
    }

    public void setAlgorithmVersion(String algorithmVersion) {
        this.algorithmVersion = algorithmVersion;
    }

    public void setDateRecorded(long dateRecorded) {
        this.dateRecorded = dateRecorded;
    }

    public void setDeviceBat(int deviceBat) {
        this.deviceBat = deviceBat;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareModel(String hardwareModel) {
        this.hardwareModel = hardwareModel;
    }

    public void setMobilePhoneModel(String mobilePhoneModel) {
        this.mobilePhoneModel = mobilePhoneModel;
    }

    public void setMobilePhoneUDID(String mobilePhoneUDID) {
        this.mobilePhoneUDID = mobilePhoneUDID;
    }

    public void setRecorderHardware(String recorderHardware) {
        this.recorderHardware = recorderHardware;
    }

    public void setRecorderSoftware(String recorderSoftware) {
        this.recorderSoftware = recorderSoftware;
    }

    public void setResult(List<Integer> result) {
        this.result = result;
    }

    /**
     * Every field goes into this string, including the serial number, MAC address and phone
     * identifier, so logging an Info logs those identifiers as well.
     */
    @Override
    public String toString() {
        return "Info{" +
                "dateRecorded=" + dateRecorded +
                ", deviceSN='" + deviceSN + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceBat=" + deviceBat +
                ", mobilePhoneModel='" + mobilePhoneModel + '\'' +
                ", mobilePhoneUDID='" + mobilePhoneUDID + '\'' +
                ", recorderHardware='" + recorderHardware + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareModel='" + hardwareModel + '\'' +
                ", recorderSoftware='" + recorderSoftware + '\'' +
                ", algorithmVersion='" + algorithmVersion + '\'' +
                ", result=" + result +
                '}';
    }
}
