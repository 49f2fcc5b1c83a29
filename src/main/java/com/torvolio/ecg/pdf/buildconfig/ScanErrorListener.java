/*
 * Receives scan errors that ScanManager2.dispatchScanError passes to each registered listener.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;

/**
 * 扫描错误回调
 */
public interface ScanErrorListener {
    void onScanError(OgscErrorInfo errorInfo);
}
