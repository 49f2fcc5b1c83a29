package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The scan listener of one monitored device (OgscManager.startMonitoring): each advertisement it
 * sends updates the error numbers kept for the device.
 */
public final class MonitoringScanHandler implements ScanListener2 {
    public final String uid;

    public MonitoringScanHandler(String uid) {
        this.uid = uid;
    }

    @Override
    public void onScanResult(ScanDevice device, int rssi, Bundle scanData, ErrorCode result) {
        if (device == null || result == null || !result.isZero()) {
            return;
        }
        Bundle errors = OgscManager.parseErrorBundle(scanData);
        if (!errors.isEmpty()) {
            AppContextHolder.saveDeviceInfo(uid, errors);
        }
    }
}
