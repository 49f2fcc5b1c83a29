package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told of each advertisement a BleManager scan finds (device, RSSI, advertisement data) and of
 * the scan's end (with its result).
 */
public interface ScanListener {
    void onScanResult(BleDevice device, int rssi, Bundle advertisement, ErrorCode result);
}
