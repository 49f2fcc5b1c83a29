/*
 * A single-method callback, called when stopping a scan has finished.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * 扫描停止完成回调
 */
public interface ScanStopCallback {
    void onScanStopped();
}
