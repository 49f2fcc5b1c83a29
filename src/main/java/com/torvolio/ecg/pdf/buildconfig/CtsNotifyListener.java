package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told whether current-time notifications (CTS) were enabled, then of each time the device sends.
 */
public interface CtsNotifyListener {
    void onNotifyEnable(boolean success);

    void onTimeNotify(CurrentTimeInfo info, boolean success);
}
