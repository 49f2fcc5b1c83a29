package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told of each device an OhqDeviceManager scan finds (the device, its RSSI and advertisement
 * data: "localName", "bdAddress", "parseDatas" with "MSD" and "serviceUUIDs") and of a scan that
 * ends with an error.
 */
public interface ScanListener2 {
    void onScanResult(ScanDevice device, int rssi, Bundle scanData, ErrorCode result);
}
