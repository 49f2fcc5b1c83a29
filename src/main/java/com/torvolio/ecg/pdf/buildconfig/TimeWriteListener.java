package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told whether writing the current time to the device (CTS) succeeded.
 */
public interface TimeWriteListener {
    void onTimeWritten(boolean success);
}
