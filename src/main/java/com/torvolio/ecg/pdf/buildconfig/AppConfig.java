/*
 * A process-wide singleton holding the settings of one ECG measurement and the callbacks its
 * results go to. Values persist from one measurement to the next until overwritten, so a field
 * left unset keeps the previous measurement's value. No field is volatile or guarded by a lock.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.torvolio.common.bean.BindType;
import com.torvolio.common.bean.CarePatchECGMeasureFinish;
import com.torvolio.common.bean.CarePatchECGReport;

import cn.com.elvodor.omronplus.App;

/**
 * The ECG measurement's configuration: which device is measured (type, MAC, sample rate, mode),
 * who is measured (name, gender, age), what the PDF says, and whom the result goes to. Set by
 * CarePatchManager before the measuring screen opens; read by the screen and its view model.
 */
public final class AppConfig {
    /**
     * Created eagerly when the class loads; every getInstance call returns this same object.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    /** Told when a measurement (or a synced history record) ends with its files. */
    public interface MeasureFinishCallback {
        /**
         * Receives the finished measurement; whether an implementation is set also decides
         * useMeasureFinishCallback.
         */
        void onMeasureFinish(CarePatchECGMeasureFinish finish);
    }

    /** Given a synced history record's report. */
    public interface ReportCallback {
        void onReport(CarePatchECGReport report);
    }

    /**
     * Defaults to the ECG card until setDeviceType is given another type.
     */
    private BindType deviceType = BindType.ECG_CARD;
    private String macAddress;
    /**
     * Stays 250 until setSampleRate is called.
     */
    private int sampleRate = 250;
    private boolean carePatch;
    private boolean simplified;
    private String userName;
    private int userGender;
    private int userAge;
    private String pdfDescription;
    private String softwareVersion = "";
    /**
     * Both timestamps stay 0 until set; this class neither checks nor converts their unit.
     */
    private long lastDisconnectTime;
    private long lastMeasureStartTime;
    /**
     * The singleton holds both callbacks strongly until they are replaced or set to null, so
     * whatever they reference stays reachable.
     */
    private MeasureFinishCallback measureFinishCallback;
    /**
     * Null until setReportCallback is given one, and getReportCallback returns null until then.
     */
    private ReportCallback reportCallback;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Not stored here: each call asks App for its application context.
     */
    public Context getContext() {
        return App.getAppContext();
    }

    public BindType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(BindType deviceType) {
        this.deviceType = deviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isCarePatch() {
        return carePatch;
    }

    public void setCarePatch(boolean carePatch) {
        this.carePatch = carePatch;
    }

    public boolean isSimplified() {
        return simplified;
    }

    public void setSimplified(boolean simplified) {
        this.simplified = simplified;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserGender() {
        return userGender;
    }

    public int getUserAge() {
        return userAge;
    }

    /** gender: 1 male, 2 female, 0 unknown. */
    public void setUser(String userName, int userGender, int userAge) {
        // Name, gender and age can only be set together through this method; there are no separate
        // setters for them.
        this.userName = userName;
        this.userGender = userGender;
        this.userAge = userAge;
    }

    public String getPdfDescription() {
        return pdfDescription;
    }

    public void setPdfDescription(String pdfDescription) {
        this.pdfDescription = pdfDescription;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public long getLastDisconnectTime() {
        return lastDisconnectTime;
    }

    public void setLastDisconnectTime(long lastDisconnectTime) {
        this.lastDisconnectTime = lastDisconnectTime;
    }

    public long getLastMeasureStartTime() {
        return lastMeasureStartTime;
    }

    public void setLastMeasureStartTime(long lastMeasureStartTime) {
        this.lastMeasureStartTime = lastMeasureStartTime;
    }

    public MeasureFinishCallback getMeasureFinishCallback() {
        return measureFinishCallback;
    }

    public void setMeasureFinishCallback(MeasureFinishCallback measureFinishCallback) {
        this.measureFinishCallback = measureFinishCallback;
    }

    /**
     * True only when a finish callback is set; with a null callback, results are not handed on
     * through it.
     */
    public boolean useMeasureFinishCallback() {
        return measureFinishCallback != null;
    }

    public ReportCallback getReportCallback() {
        return reportCallback;
    }

    public void setReportCallback(ReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }
}
