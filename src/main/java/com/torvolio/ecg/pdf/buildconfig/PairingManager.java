package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceType;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSearch.NativeBleSearchDeviceInfoCallDTO;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * 配对设备搜索：搜索所有设备或只搜索血压设备，搜索到的设备经全局通道通知Flutter
 * (discoveredBpPairingDevice). Results reach Flutter only while the scan is a search; once the
 * scan type changes to bind, the bind's own listeners take the device.
 */
public class PairingManager {
    private static final String TAG = "PairingManager";
    private static PairingManager instance;
    /** true while a search runs; a new subscriber gets the current state first. */
    private final BehaviorSubject<Boolean> searching = BehaviorSubject.createDefault(false);
    /** null for a search of every kind. */
    private IxdadexDeviceType searchType;

    private final ScanListener3 foundListener = new ScanListener3() {
        @Override
        public void onDeviceFound(ScanDevice device, String localName, IxdadexScanManager.ScanType scanType, boolean pairingMode) {
            if (scanType != IxdadexScanManager.ScanType.Search) {
                return;
            }
            IxdadexDeviceInfo info;
            try {
                info = IxdadexDeviceInfo.getDeviceByLocalName(localName);
            } catch (Exception e) {
                AppLogger.i(TAG, "onDeviceFound", "未知设备: " + localName);
                return;
            }
            if (searchType != null && info.getIxdadexDeviceType() != searchType) {
                return;
            }
            AppLogger.i(TAG, "onDeviceFound", "搜索到配对设备: " + localName);
            BpChannelManager.getInstance().notifyBpPairingDeviceFound(new NativeBleSearchDeviceInfoCallDTO(info.getUiType(), localName, pairingMode));
        }
    };

    private final ScanErrorListener errorListener = new ScanErrorListener() {
        @Override
        public void onScanError(OgscErrorInfo errorInfo) {
            AppLogger.i(TAG, "onScanError", "搜索配对设备结束: " + errorInfo);
            removeListeners();
            searching.onNext(false);
        }
    };

    private PairingManager() {
    }

    public static synchronized PairingManager getInstance(Context context) {
        if (instance == null) {
            instance = new PairingManager();
        }
        return instance;
    }

    /** Searches for every kind of device, for at most 60 s. */
    public void startSearchAll() {
        start(null, new ArrayList<>(), OgscScanEvent.SEARCH_ALL);
    }

    /** Searches for BP monitors by their names, until stopped. */
    public void startSearchBp() {
        List<String> prefixes = new ArrayList<>();
        for (IxdadexDeviceInfo info : IxdadexDeviceInfo.values()) {
            if (info.getIxdadexDeviceType() == IxdadexDeviceType.BP && !prefixes.contains(info.getBindLocalNamePrefix())) {
                prefixes.add(info.getBindLocalNamePrefix());
            }
        }
        start(IxdadexDeviceType.BP, prefixes, OgscScanEvent.SEARCH);
    }

    private void start(IxdadexDeviceType type, List<String> prefixes, OgscScanEvent event) {
        searchType = type;
        searching.onNext(true);
        ScanManager2.getInstance().addScanListener(foundListener).addScanErrorListener(errorListener)
                .execute(new ScanRequest(prefixes, event));
    }

    /** Stops the search; Flutter hears of no device found after this. */
    public void stopSearch() {
        removeListeners();
        ScanManager2.getInstance().stopScan();
        searching.onNext(false);
    }

    /** The search's state: true while it runs, false once it stopped or ended. */
    public Observable<Boolean> stateObservable() {
        return searching;
    }

    private void removeListeners() {
        ScanManager2.getInstance().removeScanListener(foundListener);
        ScanManager2.getInstance().removeScanErrorListener(errorListener);
    }
}
