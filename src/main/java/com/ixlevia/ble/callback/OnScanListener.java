/*
 * Scan callback base whose start, failure, found-device, stop and cancel handlers do nothing by
 * default, so callers override only what they need.
 */
package com.ixlevia.ble.callback;

import com.ixlevia.ble.bean.ScanResult;

public class OnScanListener {
    public static final int SCAN_FAILED_MISSING_PERMISSION = -4;

    public void onScanStart() {
    }

    public void onScanFailed(int errorCode) {
    }

    public void onDeviceFound(ScanResult scanResult) {
    }

    public void onScanStopped() {
    }

    public void onScanCanceled() {
    }
}
