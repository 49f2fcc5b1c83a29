/*
 * Singleton hub between the code that wants scans and the scanner. execute hands each ScanRequest
 * to the event listeners. The scanner reports found devices, errors and the end of a scan through
 * the dispatch methods, each going to its own listener list. The lists are CopyOnWriteArrayLists,
 * so a listener can remove itself during a dispatch without ConcurrentModificationException, while
 * the running loop keeps seeing the list as it was when it began. The names of the last SYNC
 * request are kept so that restartScan can repeat it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫描请求与结果的分发中心：managers add their listeners and execute requests; the scanner
 * (IxdadexScanManager) receives the requests and dispatches found devices, errors and stops.
 * Listeners may remove themselves while being called.
 */
public class ScanManager2 {
    private static final String TAG = "ScanManager2";
    private static final ScanManager2 INSTANCE = new ScanManager2();

    private final List<ScanEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<ScanListener3> scanListeners = new CopyOnWriteArrayList<>();
    private final List<ScanErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<ScanStopCallback> stopCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Starts empty, so restartScan before any SYNC request sends RESTART_SYNC with an empty name
     * list.
     */
    private List<String> syncLocalNames = new ArrayList<>();

    public static ScanManager2 getInstance() {
        return INSTANCE;
    }

    public void addScanEventListener(ScanEventListener listener) {
        // The contains check keeps a listener from being added twice, so each dispatch calls it
        // only once.
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public ScanManager2 addScanListener(ScanListener3 listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
        return this;
    }

    public void removeScanListener(ScanListener3 listener) {
        scanListeners.remove(listener);
    }

    public ScanManager2 addScanErrorListener(ScanErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
        return this;
    }

    public void removeScanErrorListener(ScanErrorListener listener) {
        errorListeners.remove(listener);
    }

    public ScanManager2 addScanStopCallback(ScanStopCallback callback) {
        if (!stopCallbacks.contains(callback)) {
            stopCallbacks.add(callback);
        }
        return this;
    }

    public void removeScanStopCallback(ScanStopCallback callback) {
        stopCallbacks.remove(callback);
    }

    /**
     * The scanner registers itself on the first request.
     */
    public void execute(ScanRequest request) {
        // The loop below reads the list after this call, so a listener added by the registration
        // receives this same request.
        if (eventListeners.isEmpty()) {
            IxdadexScanManager.getInstance().registerScanEventListener();
        }
        // Only SYNC replaces the remembered names; RESTART_SYNC does not, so repeated restarts
        // keep the names of the original sync.
        if (request.getEvent() == OgscScanEvent.SYNC) {
            syncLocalNames = request.getFilterLocalNames();
        }
        AppLogger.i(TAG, "execute", "event: " + request.getEvent() + " names: " + request.getFilterLocalNames());
        for (ScanEventListener listener : eventListeners) {
            listener.onScanEvent(request);
        }
    }

    /**
     * 错误后以上一次同步扫描的名称重新开始同步扫描
     */
    public void restartScan() {
        // The request reuses the remembered list object itself, so it shares that list with the
        // earlier SYNC request.
        execute(new ScanRequest(syncLocalNames, OgscScanEvent.RESTART_SYNC));
    }

    public void stopScan() {
        // A STOP request carries an empty name list and a default ScanRule.
        execute(new ScanRequest(OgscScanEvent.STOP));
    }

    public void dispatchScanResult(ScanDevice scanDevice, String localName, IxdadexScanManager.ScanType scanType, boolean pairingMode) {
        for (ScanListener3 listener : scanListeners) {
            listener.onDeviceFound(scanDevice, localName, scanType, pairingMode);
        }
    }

    public void dispatchScanError(OgscErrorInfo errorInfo) {
        for (ScanErrorListener listener : errorListeners) {
            listener.onScanError(errorInfo);
        }
    }

    public void dispatchScanStopped() {
        for (ScanStopCallback callback : stopCallbacks) {
            callback.onScanStopped();
        }
    }
}
