/*
 * Drives one sync session with a BF device through BfDeviceConnectManager and reports its outcome
 * through BpChannelManager. startSync reads the user's stored SyncBFDevice, copies its uiType,
 * sqNo and userIndex into fields, and starts the connection with a listener. Once settings load,
 * the listener asks for body data; when data arrives, it writes the new seat id back into the
 * stored device and reports success. Errors, connection state changes and a stopped bind are
 * forwarded too, and a final error or a disconnect restarts ScanManager2 scanning. The syncing
 * flag makes a second startSync a no-op until it is cleared.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;

import cn.com.elvodor.omronplus.ble.connect.BfDeviceConnectManager;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceCategory;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBfSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleSyncFailCallDTO;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBFDevice;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;

public class BfSyncManager {

    private static final String TAG = "qd5";
    /**
     * Set when a sync starts and cleared by stopSync, by a DISCONNECT state or by onBindStopped;
     * onError and onDisconnected leave it as it is.
     */
    private boolean syncing = false;
    /**
     * These hold defaults until startSync overwrites them with the stored device's values; sqNo is
     * replaced again by each seat id that onVitalDataLoaded reports.
     */
    private String uiType = "";
    private String sqNo = "0";
    private String userIndex = "1";

    /**
     * Clears the flag before asking for the disconnect, and returns the manager's Observable
     * unchanged.
     */
    public Observable<Boolean> stopSync() {
        syncing = false;
        return BfDeviceConnectManager.getInstance().disconnectDevice();
    }

    public void startSync(Context context, ScanDevice device, String userId, String messages, String pair, String activation, String vitalReading) {
        AppLogger.i(TAG, "sync", "sync start SyncFlag: " + syncing);

        if (!syncing) {
            syncing = true;
            // getBfDevice must return a device for userId, because its fields are read at once;
            // syncing is already true by this point.
            SyncBFDevice dataBf = SyncDeviceManager.getInstance().getBfDevice(userId);
            String deviceNo = dataBf.getBindLocalName();
            uiType = dataBf.getUiType();
            userIndex = dataBf.getUserIndex();
            sqNo = dataBf.getSqNo();
            BfDeviceConnectManager.getInstance().startSync(context, messages, uiType, sqNo, deviceNo, device, new BfDeviceConnectManager.DeviceListener() {
                // One-shot guard: finish restarts scanning only for a non-retry outcome, and at
                // most once per listener.
                boolean isFinish = false;
                private void finish(boolean reTry) {
                    if (!reTry && !isFinish) {
                        isFinish = true;
                        ScanManager2.getInstance().restartScan();
                    }
                }

                @Override
                public void onDeviceBound(String pairingFileName) {
                }

                @Override
                public void onDeviceSettingLoaded(Bundle bundle) {
                    // userIndex must hold a decimal integer, or Integer.parseInt throws; the outer
                    // strings are passed in the order vitalReading, activation, pair.
                    BfDeviceConnectManager.getInstance().readBodyOgscData(Integer.parseInt(userIndex), vitalReading, activation, pair);
                }

                @Override
                public void onVitalDataLoaded(ArrayList<HashMap<String, String>> vitalReading, String roomNoShow, String userHeightShow, String otherMessages, String currentSeatId) {
                    // Here vitalReading is the list of readings and hides the outer String
                    // parameter; the seat id is kept both in the field and in the stored device.
                    sqNo = currentSeatId;
                    dataBf.setSqNo(currentSeatId);
                    if (vitalReading.size() > 0) {
                        NativeBleBfSyncSuccessCallDTO nativeBleBfSyncSuccessCallDTO = new NativeBleBfSyncSuccessCallDTO(vitalReading, roomNoShow, userHeightShow, otherMessages, deviceNo, uiType, userIndex);
                        BpChannelManager.getInstance().notifyBfSyncSuccess(nativeBleBfSyncSuccessCallDTO);
                        return;
                    }
                    // Empty results are reported at most once per 10 minutes (600000 ms), tracked
                    // by the bfTime preference, with the current time passed as the fallback; a
                    // report at 12:00 blocks empty results until after 12:10, and a blocked result
                    // leaves bfTime unchanged.
                    long currentTime = System.currentTimeMillis();
                    long bfCurrentTime = (long) PreferenceStore.get(context, "bfTime", currentTime);
                    if (currentTime == bfCurrentTime || currentTime > bfCurrentTime + 1000 * 60 * 10) {
                        PreferenceStore.put(context, "bfTime", currentTime);
                        // 告其成功
                        NativeBleBfSyncSuccessCallDTO nativeBleBfSyncSuccessCallDTO = new NativeBleBfSyncSuccessCallDTO(vitalReading, roomNoShow, userHeightShow, otherMessages, deviceNo, uiType, userIndex);
                        BpChannelManager.getInstance().notifyBfSyncSuccess(nativeBleBfSyncSuccessCallDTO);
                    }
                }

                @Override
                public void onConnectionStateChanged(OgscConnectionState oldState, OgscConnectionState newState) {
                    // Only DISCONNECT clears the flag, but every transition is still forwarded
                    // along with uiType.
                    if (newState == OgscConnectionState.OHQLIB_DRIVER_CON_STATE_DISCONNECT){
                        syncing = false;
                    }
                    BpChannelManager.getInstance().notifyConnectStateChange(oldState,newState,uiType);
                }

                @Override
                public void onError(OgscErrorInfo errorType, boolean reTry, String functionName) {
                    AppLogger.i(getTag(), "sync", "sync onFail: " + errorType);
                    BpChannelManager.getInstance().notifySyncFailed(new NativeBleSyncFailCallDTO(errorType.getFlutterBleError().getType(), uiType, IxdadexDeviceCategory.BF.getType(), deviceNo));
                    // The failure is reported even when reTry is true, but in that case finish
                    // does not restart the scan.
                    finish(reTry);

                }

                @Override
                public void onDisconnected() {
                    AppLogger.i(getTag(), "sync", "onProcessCompleted");
                    finish(false);
                }

                @Override
                public void onBindStopped() {
                    // A stopped bind ends the session without restarting the scan.
                    syncing = false;
                    BpChannelManager.getInstance().notifySyncCancelled();
                }
            });
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * The instance is created once, when InstanceHolder is first loaded by this call.
     */
    public static BfSyncManager getInstance() {
        return BfSyncManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final BfSyncManager instance = new BfSyncManager();
    }
}
