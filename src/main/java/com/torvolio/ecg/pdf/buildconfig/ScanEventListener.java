/*
 * ScanManager2.execute calls this with each scan request, in the order the listeners were added.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * 接收ScanManager2分发的扫描请求（IxdadexScanManager执行）
 */
public interface ScanEventListener {
    void onScanEvent(ScanRequest request);
}
