/*
 * Callback that receives a found device with its address, scan type and whether it is new.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;

/**
 * 扫描设备回调
 */
public interface ScanListener3 {
    void onDeviceFound(ScanDevice context, String address, IxdadexScanManager.ScanType scanType, boolean isNewDevice);
}
