/*
 * Runs one wave raw data sync at a time through BpWaveRawDataConnectManager and forwards its
 * callbacks to BpChannelManager. The syncing flag is set when a sync starts and cleared on error,
 * on completion or by cancelSync. A start request while it is set gets an immediate failed result
 * and no new sync. Data chunks are forwarded as they arrive, and the end is reported as a
 * NativeBpWaveRawDataSyncResultDTO of count and success.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import cn.com.elvodor.omronplus.ble.connect.BpWaveRawDataConnectManager;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpWaveRawDataDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp.NativeBpWaveRawDataSyncResultDTO;
import io.reactivex.rxjava3.core.Observable;

public class BpWaveSyncManager {
    private final static String TAG = "td5";
    /**
     * True from startSync's check until an error, a completion or cancelSync; it is the only guard
     * against overlapping syncs.
     */
    private boolean syncing = false;

    /**
     * Holder-class singleton: INSTANCE is created when InstanceHolder is first loaded, which
     * happens on the first getInstance call.
     */
    public static BpWaveSyncManager getInstance() {
        return BpWaveSyncManager.InstanceHolder.INSTANCE;
    }

    public Observable<Boolean> cancelSync() {
        // Cleared before the disconnect is requested, so startSync accepts a new sync as soon as
        // this call returns.
        syncing = false;
        return BpWaveRawDataConnectManager.getInstance()
                .disconnectDevice();
    }

    public void startSync(Context context, String uiType, String serialNum, String moduleType, String pairingKey) {
        AppLogger.i(TAG, "sync", "sync start SyncFlag: " + syncing);
        if (!syncing) {
            syncing = true;
            AppLogger.i(TAG, "sync", "同步设备设备 :;uiType = " + uiType + ";bdAddress = " + serialNum + ";bpIndex = " + moduleType);
            BpWaveRawDataConnectManager.getInstance()
                    .startSync(context, uiType, serialNum, moduleType, pairingKey,
                            new BpWaveRawDataConnectManager.ConnectCallback() {


                                @Override
                                public void onError(OgscErrorInfo errorInfo, boolean initiative) {
                                    AppLogger.i(TAG, "syncBpWaveRawData", "sync onFail: " + errorInfo);
                                    syncing = false;
                                    BpChannelManager.getInstance().notifyBpWaveRawDataSyncResult(new NativeBpWaveRawDataSyncResultDTO(0, false));
                                }

                                @Override
                                public void onData(NativeBpWaveRawDataDTO nativeBpWaveRawDataDTO) {
                                    AppLogger.i(TAG, "syncBpWaveRawData", "sync onGetWaveRawDataResult");
                                    BpChannelManager.getInstance().notifyBpWaveRawData(nativeBpWaveRawDataDTO);
                                }

                                @Override
                                public void onComplete(int totalNum) {
                                    syncing = false;
                                    // The flag is cleared before reporting, so a listener reacting
                                    // to this result can start the next sync.
                                    BpChannelManager.getInstance().notifyBpWaveRawDataSyncResult(new NativeBpWaveRawDataSyncResultDTO(totalNum, true));
                                }
                            });
        } else {
            // Busy case reports count 0 and success false, the same result the error callback
            // sends.
            BpChannelManager.getInstance().notifyBpWaveRawDataSyncResult(new NativeBpWaveRawDataSyncResultDTO(0, false));
        }
    }

    private static class InstanceHolder {
        private static final BpWaveSyncManager INSTANCE = new BpWaveSyncManager();
    }
}
