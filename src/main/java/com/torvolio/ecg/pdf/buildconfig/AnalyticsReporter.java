/*
 * Holds one process-wide ObserverListener and passes calibration times, user-profile values and
 * event messages on to it. Every report method does nothing while no observer is set. setObserver
 * sends the user id from CommonUtils under an empty key as soon as an observer is installed, so
 * the observer gets that value before any later report.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.analysys.ObserverListener;
import com.analysys.utils.AnalysysUtil;
import com.analysys.utils.CommonUtils;

public class AnalyticsReporter {
    private static AnalyticsReporter instance;
    private ObserverListener observer;

    private AnalyticsReporter() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check keeps two
     * threads that both saw null from creating two instances.
     */
    public static AnalyticsReporter getInstance() {
        if (instance == null) {
            synchronized (AnalyticsReporter.class) {
                if (instance == null) {
                    instance = new AnalyticsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The long is sent as its decimal text under the calibration_time key, so 1500 becomes "1500".
     */
    public void reportCalibrationTime(long calibrationTime) {
        if (observer != null) {
            observer.onUserProfile("calibration_time", String.valueOf(calibrationTime));
        }
    }

    public void setObserver(ObserverListener observer) {
        this.observer = observer;
        if (observer != null) {
            observer.onUserProfile("", CommonUtils.getUserId(AnalysysUtil.getContext()));
        }
    }

    public void reportUserProfile(String value) {
        if (observer != null) {
            observer.onUserProfile("", value);
        }
    }

    public void reportEventMessage(String message) {
        if (observer != null) {
            observer.onEventMessage(message);
        }
    }
}
